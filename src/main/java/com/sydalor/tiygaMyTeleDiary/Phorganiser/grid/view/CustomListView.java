/*
 * List view that runs an optional GestureDetector alongside its normal list touch handling and
 * copies each touch to an optional second view.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {
   private GestureDetector mGestureDetector = null;
   private View mAdditionalTouchListener = null;

   public CustomListView(Context context) {
      super(context);
   }

   public CustomListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CustomListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public void setGestureDetector(GestureDetector gd) {
      mGestureDetector = gd;
   }

   public void setAdditionalTouchListener(View listener) {
      mAdditionalTouchListener = listener;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean result = false;
      // Both the detector and the ListView handling always run, because |= does not short-circuit.
      // The event counts as consumed if either consumes it, and the second view's result is
      // ignored.
      if (mGestureDetector != null) result |= mGestureDetector.onTouchEvent(event);
      result |= super.onTouchEvent(event);
      if (mAdditionalTouchListener != null) mAdditionalTouchListener.onTouchEvent(event);
      return result;
   }
}
