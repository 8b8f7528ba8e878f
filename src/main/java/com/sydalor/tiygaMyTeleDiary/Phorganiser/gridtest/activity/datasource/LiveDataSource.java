/*
 * Drives a login, then category, then events sequence of network requests and turns each response
 * into grid objects for the GridDataSource notifications. mState records how far the sequence has
 * got, and start() re-enters at that step, so calling it again repeats only the pending request.
 * Each request is given one of the three RequestStateObserver fields, and each observer acts only
 * on REQUEST_COMPLETE. On success it advances mState; on an error it passes the result through
 * handleError to notifyOnError. getEvents does nothing until the category response has set
 * STATE_REQ_READY, and the listener from setLiveDataSourceListener is called when a login
 * completes while a EULA is still pending.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity.datasource;

import android.content.Context;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.LoginRequest;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity.EulaActivity;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.Category;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.Subcategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests.ActivityRequest;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests.CategoryRequest;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.ActivityResponse;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.CategoryResponse;
import com.sydalor.tiygaMyTeleDiary.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveDataSource extends GridDataSource
{
	/**
	 * Only stores the context and credentials; no request is sent until start() is called.
	 */
	public LiveDataSource(Context context, String username, String password)
	{
		super();
		mContext = context;
		mUsername = username;
		mPassword = password;
	}
	
	/**
	 * The states are compared with == only, and mState moves forward from STATE_NONE through
	 * STATE_LOGGING_IN and STATE_REQ_CAT to STATE_REQ_READY without ever going back.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_LOGGING_IN = 1;
	private static final int STATE_REQ_CAT =  2;
	private static final int STATE_REQ_READY = 4;
	
	private Context mContext;
	private String mUsername = "";
	private String mPassword = "";
	private LiveDataSourceListener mListener = null;
	private int mState = STATE_NONE;
	/**
	 * Start of the last range passed to getEvents, in milliseconds; start() replays an events
	 * request from it, and it holds 0 until getEvents has run once.
	 */
	long mLastEventsRequestTime = 0;
	
	//--------------------------------------------------------------------------
	//-------------------------------------------------------- Public methods --
	
	public void start()
	{
		//If we just started, or we are already performing login...
		if ( mState == STATE_NONE || mState == STATE_LOGGING_IN )
		{
			// A login already in flight is not tracked, so calling start() again in this state
			// sends another LoginRequest.
			doLogin();
		}
		else if ( mState == STATE_REQ_CAT )
		{
			doCategoryRequest();
		}
		else if ( mState == STATE_REQ_READY )
		{
			doEventsRequest(new Date(mLastEventsRequestTime));
		}
	}
	
	public void setLiveDataSourceListener(LiveDataSourceListener listener)
	{
		mListener = listener;
	}
	
	//--------------------------------------------------------------------------
	//------------------------------------------------------------- Login --
	private void doLogin()
	{
		// Set before the request starts so that needsToLogIn() reports true while the response is
		// pending.
		mState = STATE_LOGGING_IN;
		LoginRequest request = new LoginRequest(mUsername, mPassword, mLoginListener);
		request.start();
	}
	
	RequestStateObserver mLoginListener = new RequestStateObserver() {
		
		// Only REQUEST_COMPLETE is handled; every other request state is ignored.
		public void requestStateChanged(int state, int error, Object object) {
			if ( state == TiygaConstants.REQUEST_COMPLETE )
			{
				if ( error  == TiygaConstants.RESPONSE_OK )
				{
					if ( EulaActivity.hasEula(mContext) && !Settings.getInstance().isEulaAccepted() )
					{
						// The EULA comes first; once accepted, start() logs in again
						mListener.showEulaRequired();
						return;
					}
					// Moving to STATE_REQ_CAT before requesting means a later start() asks for
					// categories again rather than logging in again.
					mState = STATE_REQ_CAT;
					doCategoryRequest();
				}
				else
				{
					handleError(error, object);
				}
			}
		}
	};
	
	public boolean needsToLogIn()
	{
		return (mState == STATE_NONE || mState == STATE_LOGGING_IN );
	}
		
	
	//--------------------------------------------------------------------------
	//------------------------------------------------------- Get Categories --
	private void doCategoryRequest()
	{
		CategoryRequest request = new CategoryRequest(mCategoryListener);
		request.start();
	}
	
	RequestStateObserver mCategoryListener = new RequestStateObserver() {
		
		public void requestStateChanged(int state, int error, Object object) {
			if ( state == TiygaConstants.REQUEST_COMPLETE )
			{
				if ( error  == TiygaConstants.RESPONSE_OK )
				{
					// A successful completion whose object is not a CategoryResponse is dropped
					// without notice, leaving the state at STATE_REQ_CAT so start() repeats the
					// category request.
					if ( object instanceof CategoryResponse )
					{
						CategoryResponse response = (CategoryResponse)object;
						List<Category> categories = response.getCategoryList();
						//Convert the data to GridView data objects and notify
						ArrayList<GridCategory> list = new ArrayList<GridCategory>();
						
						for ( Category cat : categories )
						{
							list.add(catToGridCat(cat));
						}
						// The state changes before notifying, so a getEvents call made in reaction
						// to the categories already passes the STATE_REQ_READY check.
						mState = STATE_REQ_READY;
						notifyOnCategories(list);
					}
				}
				else
				{
					handleError(error, object);
				}
			}
		}
	};
	
	//--------------------------------------------------------------------------
	//---------------------------------------------------------- Get Events --
	
	private void doEventsRequest(Date date)
	{
		ActivityRequest request = new ActivityRequest(date, mActivitiesListener);
		request.start();
	}
	
	RequestStateObserver mActivitiesListener = new RequestStateObserver() {
		
		public void requestStateChanged(int state, int error, Object object) {
			if ( state == TiygaConstants.REQUEST_COMPLETE )
			{
				if ( error == TiygaConstants.RESPONSE_OK )
				{
					// Event responses never change mState; an object of any other type is ignored.
					if ( object instanceof ActivityResponse )
					{
						//Convert the data to GridEvent data objects and notify
						ActivityResponse response = (ActivityResponse)object;
						ArrayList<ActivityData> events = response.getActivities();
						ArrayList<GridEvent> list = new ArrayList<GridEvent>();
						for ( ActivityData activity : events )
						{
							list.add(actToEvent(activity));
						}
						// The date passed on comes from the response, not from the Date this
						// request was started with.
						notifyOnEvents(response.getDate(), list);
						
					}
				}
				else
				{
					handleError(error, object);
				}
			}
		}
	};

	@Override
	public void getEvents(Date start, Date end)
	{
		// Calls made before the categories have arrived are dropped, not queued; only start is
		// sent to the server and end is not used.
		if (mState == STATE_REQ_READY)
		{
			mLastEventsRequestTime = start.getTime();
			doEventsRequest(start);
		}
	}
	
	//--------------------------------------------------------------------------
	//----------------------------------------------------------- Data mapper --
	
	private GridEvent actToEvent(ActivityData act)
	{
		// Only the start, end, category id, note and id are carried into the new GridEvent.
		GridEvent event = new GridEvent(act.getStartDate(), act.getEndDate(), act.getCatId());
		event.setNote(act.getNote());
		event.setId(act.getId());
		
		return event;
	}
		
	private GridCategory catToGridCat(Category cat)
	{
		// The category description becomes the grid title and each subcategory mnemonic becomes
		// that subcategory's grid title; subcategories keep the order they have in the Category.
		GridCategory gridCat = new GridCategory(true);
		gridCat.setColor(cat.getColor());
		gridCat.setTitle(cat.description());
		gridCat.setDescription("Test category description.");
		gridCat.setId(cat.id());
		for (int i = 0; i < cat.getSubcatCount(); ++i)
		{
			Subcategory sub = cat.getSubcat(i);
			GridSubcategory gridSub = new GridSubcategory(sub.title());
			gridSub.setColor(sub.getColor());
			gridSub.setDescription(sub.description());
			gridSub.setTitle(sub.getMnemonic());
			gridSub.setId(sub.id());
			// Each grid subcategory gets a reference back to its parent grid category before it is
			// added.
			gridSub.setCategory(gridCat);
			gridCat.addSubCategory(gridSub);
		}
		
		return gridCat;
	}
	
	private void handleError(int error, Object data)
	{
		// The message stays empty unless the object is a SoapRequestBase with a non-empty error
		// description; the error code is passed on unchanged.
		String message = "";
		if (data != null && data instanceof SoapRequestBase)
		{
			SoapRequestBase request = (SoapRequestBase)data;
			if (request.errorDescription().length() > 0) 
			{
				message = request.errorDescription();
			}
		}
		notifyOnError(error, message);
	}
	
	/**
	 * Receives showEulaRequired when a successful login is held back because the EULA has not been
	 * accepted.
	 */
	public interface LiveDataSourceListener
	{
		public void showEulaRequired();
	}
}
