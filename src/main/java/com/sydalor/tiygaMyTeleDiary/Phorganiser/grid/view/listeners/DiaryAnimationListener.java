package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomHorizScrollView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.DiaryPaneGrid;

/**
 * Drives a swap between two screens. Only the new screen's animation reports to this listener, so
 * start and end follow it.
 */
public class DiaryAnimationListener implements Animation.AnimationListener
{
	private boolean mIsRunning = false;

	private FrameLayout mOldScreen;

	private FrameLayout mNewScreen;
	
	private LinearLayout mOverlay;

	private RelativeLayout mContainer;

	private int mStartOffsetX;
	
	Animation mAnimOld = null;
	
	Animation mAnimNew = null;
	
	Context mContext;
	
	public DiaryAnimationListener(Context context)
	{
		mContext = context;
	}
	

	/**
	 * Request animation
	 */
	public void requestAnim(CustomHorizScrollView oldScreen, CustomHorizScrollView newScreen, 
			LinearLayout overlay, RelativeLayout container, int startOffSetX, int animIdOld, int animIdNew)
	{
		// A swap still in progress is finished at once, removing its old screen and showing its
		// new one before the fields are overwritten.
		if(mIsRunning)
		{
			container.clearAnimation();
			onAnimationEnd(mAnimNew);
		}
		
		//init animations
		mAnimOld = AnimationUtils.loadAnimation(mContext, animIdOld);
		
		oldScreen.setAnimation(mAnimOld);
		
		// Only this animation gets the listener. The old screen's animation runs without
		// callbacks.
		mAnimNew = AnimationUtils.loadAnimation(mContext, animIdNew);
		
		newScreen.setAnimation(mAnimNew);
		
		//add animation listener
		mAnimNew.setAnimationListener(this);

		//store arguments
		mOldScreen = oldScreen;
		mNewScreen = newScreen;
		mOverlay = overlay;
		mContainer = container;
		mStartOffsetX = startOffSetX;

		//set running state (to avoid double animation)
		mIsRunning = true;
	}
	
	/**
	 * At animation start, init the new screen from which the user
	 * was previously on.
	 **/
	@Override
	public void onAnimationStart(Animation animation)
	{
		//move to correct screen and set proper state
		mNewScreen.scrollTo(mStartOffsetX, 0);
		((DiaryPaneGrid)mOldScreen.getChildAt(0)).showOverlay(false);
		
		//hand the overlay to the new grid and refresh its categories
		DiaryPaneGrid newGrid = ((DiaryPaneGrid)mNewScreen.getChildAt(0));
		// The same overlay moves from the old grid, hidden just above, to the new grid.
		newGrid.setOverlay(mOverlay);
		newGrid.categoriesChanged();
	}

	/** At animation end, remove the old screen and show the new one ***/
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The null check lets this run twice, once forced from requestAnim and once from the real
		// callback, without removing the old screen twice.
		if(mOldScreen != null)
		{
			((DiaryPaneGrid)mOldScreen.getChildAt(0)).animOutComplete();
			
			//remove old screen
			mOldScreen.removeAllViews();
			mContainer.removeView(mOldScreen);
			mOldScreen = null;
		}

		//now init new screen
		if(mNewScreen != null)
		{
			//show new overlay
			DiaryPaneGrid newGrid = ((DiaryPaneGrid)mNewScreen.getChildAt(0));
			newGrid.showOverlay(true);
			mNewScreen.scrollTo(mStartOffsetX, 0);
		}

		// When reached from requestAnim, this flag is set true again once the new animations are
		// in place.
		mIsRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * @return the mIsRunning
	 */
	public boolean isRunning()
	{
		return mIsRunning;
	}
}
