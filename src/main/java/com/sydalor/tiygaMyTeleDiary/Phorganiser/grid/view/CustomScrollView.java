/*
 * Vertical scroll view whose touch handling can be replaced by a GestureDetector.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
   private GestureDetector mGestureDetector = null;

   public CustomScrollView(Context context) {
      super(context);
      commonInit(context);
   }

   public CustomScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      commonInit(context);
   }

   public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      commonInit(context);
   }

   public void setGestureDetector(GestureDetector gd) {
      mGestureDetector = gd;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // With a detector set, ScrollView's own onTouchEvent is skipped entirely and the detector's
      // return value decides whether the event is consumed; setting null restores normal
      // scrolling.
      return (mGestureDetector != null) ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
   }

   private void commonInit(Context context) {

   }
}
