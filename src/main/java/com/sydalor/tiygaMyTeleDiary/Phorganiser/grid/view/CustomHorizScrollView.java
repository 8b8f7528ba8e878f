/*
 * Horizontal scroll view that follows another pane's horizontal offset through scrollChanged, and
 * lets a GestureDetector and a second view take part in touch handling. Touches go to the detector
 * when one is set, otherwise to normal HorizontalScrollView handling. They may also be copied to
 * the additional view, and whole dispatches are handed to that view when the grid config disallows
 * scrolling on touch.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;

public class CustomHorizScrollView extends HorizontalScrollView implements DiaryPaneCategory.HorizScrollListener {
   private GestureDetector mGestureDetector = null;
   private View mAdditionalTouchListener = null;

   /**
    * Reference to grid model, which is the main control class
    */
   protected GridModel mGridModel = null;

   public CustomHorizScrollView(Context context, GridModel model) {
      super(context);
      mGridModel = model;
   }

   public void setGestureDetector(GestureDetector gd) {
      mGestureDetector = gd;
   }

   public void setAdditionalTouchListener(View listener) {
      mAdditionalTouchListener = listener;
   }

   public boolean customOnTouchEvent(MotionEvent event) {
      return doOnTouchEvent(event, false);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return doOnTouchEvent(event, true);
   }

   private boolean doOnTouchEvent(MotionEvent event, boolean forwardToAdditionalListener) {
      // A set detector replaces the built-in scroll handling rather than adding to it, and the
      // additional view's own return value is ignored.
      boolean result = (mGestureDetector != null) ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
      if (mAdditionalTouchListener != null && forwardToAdditionalListener) mAdditionalTouchListener.onTouchEvent(event);
      return result;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      // Redirects only when an additional view exists; without one, events dispatch normally even
      // when touch scrolling is disabled.
      if (!mGridModel.config().allowScrollGridOnTouch() && mAdditionalTouchListener != null) {
         return mAdditionalTouchListener.dispatchTouchEvent(event);
      }
      return super.dispatchTouchEvent(event);
   }

   @Override
   public void scrollChanged(int x, int y) {
      // Takes only the x offset and keeps this view's own vertical position.
      scrollTo(x, getScrollY());
   }
}
