/*
 * Runs a diary grid screen that logs in through a live data source, shows its events, and uploads
 * new events or edits existing ones. On creation it sets up the DiaryView, then either logs in
 * with stored credentials or asks for them in a dialog. startLogin builds a LiveDataSource,
 * registers this activity as its error and live listener, attaches it to the view and starts it.
 * Added events go out as upload requests whose completion arrives in requestStateChanged. That
 * either refreshes the source for the event's date range or reaches onError. onError keeps the
 * error code and mLastRequest so that the error dialog's buttons can retry the login, restart the
 * request or cancel the add.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.sydalor.tiygaMyTeleDiary.common.PermissionUtils;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity.FlurryActivity;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.DiaryView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity.datasource.LiveDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests.ActivityUploadRequest;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;

import java.util.Date;

import uk.co.obvetia.RavLog;

public class GridActivity extends FlurryActivity implements DiaryView.DiaryEventListener, 
                                                            RequestStateObserver, GridDataSource.GridDataSourceErrorListener, LiveDataSource.LiveDataSourceListener
{
    private static final String TAG = "AventuraGridActivity";

    /**
     * Request code for NotesActivity; onActivityResult tells it apart from EVENT_EULA.
     */
    private static final int EVENT_EDIT = 1;
    
    private static final int EVENT_EULA = 2;

    
    DiaryView mDiaryView;

    Date mDiaryDate;
    
    /**
     * Code of the most recent error passed to onError. showLoginDialog and both error-dialog
     * listeners read it, and either listener resets it to 0.
     */
    private int mLastError = 0;
    
    /**
     * Credentials given to the latest startLogin call. They are fallbacks when Settings has no
     * email or password at retry time.
     */
    private String mAttemptedLoginUser = "";
    
    private String mAttemptedLoginPwd = "";

    /**
     * Most recent upload request. It is set to null on success, so a non-null value after an error
     * marks a request that OK can restart or Cancel can withdraw.
     */
    SoapRequestBase mLastRequest = null;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
    	
    //  This method is called once by Android when the Activity is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        
        PermissionUtils.isPhoneStatePermissionGranted(this);
        
        mDiaryView = (DiaryView)findViewById(R.id.main_diary_view);
        mDiaryView.setColumnDrawables(R.drawable.columndetail_top, 
                                      R.drawable.columndetail_middle,
                                      R.drawable.columndetail_bottom, 
                                      R.drawable.columndetail_single);
        mDiaryView.addEventListener(this);
        
        mDiaryView.setDateLimit(new Date());
        
        // This must come after mDiaryView is assigned, because startLogin adds the new data source
        // to the view.
        if(Settings.getInstance().hasCredentials()) {
            startLogin(Settings.getInstance().email(), Settings.getInstance().password());
        } else {
            showLoginDialog();
        }

        mDiaryDate = new Date();
        mDiaryView.setDateNow(mDiaryDate);

        mDiaryView.setOverlayFadePeriodMillis(0);
        mDiaryView.setOverlayHideAfter(0);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Logs in when credentials were stored while the grid had none, e.g. by the sliders app;
        // a grid that has its data source keeps it.
        if(mDataSource == null && Settings.getInstance().hasCredentials()) {
            startLogin(Settings.getInstance().email(), Settings.getInstance().password());
        } 
    }

    /**
     * Null until the first startLogin call; onResume treats null as no login attempted yet.
     */
    LiveDataSource mDataSource;

    /**
     * The attempted credentials are recorded first so error retries can reuse them. Both listeners
     * are set before start() so failures during start reach this activity.
     */
    private void startLogin(String aEmail, String aPsw)
    {
        mAttemptedLoginUser = aEmail;
        mAttemptedLoginPwd  = aPsw;

        mDataSource = new LiveDataSource(this, aEmail, aPsw);
        mDataSource.setErrorListener(this);
        mDataSource.setLiveDataSourceListener(this);
        mDiaryView.addDataSource(mDataSource);
        
        mDataSource.start();
    }
    
    /**
     * Fields are prefilled from Settings. After ERROR_BAD_CREDENTIALS with no stored email, the
     * user field shows the last attempted name and the password field is emptied. The dialog is
     * not cancelable, so it closes only through OK (log in with the typed values) or Cancel
     * (finish the activity).
     */
    private void showLoginDialog()
    {
        String user = Settings.getInstance().email();
        String pass = Settings.getInstance().password();

        // after a failed login keep the attempted user name but clear the password
        if(mLastError == TiygaConstants.ERROR_BAD_CREDENTIALS) {
            if(user == null || user.length() == 0) {
                user = mAttemptedLoginUser;
            }
            pass = null;
        }
        
        final View textEntryView = LayoutInflater.from(GridActivity.this).inflate(R.layout.password_dialog_layout, null);
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(GridActivity.this) 
        .setTitle("Login")  
        .setView(textEntryView)  
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        EditText u = (EditText)textEntryView.findViewById(R.id.dialog_username);
                        EditText p = (EditText)textEntryView.findViewById(R.id.dialog_password);
                        // The typed values go straight to startLogin; nothing here writes them to
                        // Settings.
                        startLogin(u.getEditableText().toString(), 
                                   p.getEditableText().toString());
                    }
                })
        .setNegativeButton("Cancel", 
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                    	
                    	finish();
                    }

                })
             .create();
        
        ((EditText)textEntryView.findViewById(R.id.dialog_username)).setText(user);
        ((EditText)textEntryView.findViewById(R.id.dialog_password)).setText(pass);
        dialog.show();
    }

    /**
     * Converts the grid event and uploads it, with this activity as the observer, so the outcome
     * arrives in requestStateChanged. Each call replaces mLastRequest, so only the newest upload
     * can be retried or cancelled from the error dialog.
     */
    public void onAddEvent(GridEvent event)
    {
        RavLog.logD(TAG, "onAddEvent " + event.toString());
        ActivityData aData = ActivityData.fromEvent(event);

        mLastRequest = new ActivityUploadRequest(aData, this);
        mLastRequest.start();
    }
    /**
     * Opens NotesActivity with the event as an extra; the edited event returns under the same key
     * in onActivityResult.
     */
    public void onEditEvent(GridEvent event)
    {
        RavLog.logD(TAG, "onEditEvent " + event.toString());
        
        Intent i = new Intent();
        i.putExtra(NotesActivity.INTENT_EVENT, event);
        i.setClass(this, NotesActivity.class);
        startActivityForResult(i, EVENT_EDIT);
    }

    /**
     * Called when an activity launched exits, giving you the requestCode 
     * you started it with, the resultCode it returned, and any additional data from it.
     * The resultCode will be RESULT_CANCELED if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * 
     * You will receive this call immediately before onResume() when your activity is re-starting.
     * This method is never invoked if your activity sets noHistory to true in the manifest.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) 
        {
        case EVENT_EDIT:
            if(resultCode == RESULT_OK) 
            {
                // The edited event is pushed to the view first, then the data source reloads
                // events between its start and end dates. A cancelled edit changes nothing.
                GridEvent returnedEvent = (GridEvent)data.getSerializableExtra(NotesActivity.INTENT_EVENT);

                mDiaryView.eventUpdated(returnedEvent);
                
                mDataSource.getEvents(returnedEvent.getStartDate(), returnedEvent.getEndDate());
            }
            break;
            
        // OK after the EULA restarts the existing data source to retry the login. Cancel finishes
        // the screen, and any other result code is ignored.
        case EVENT_EULA:
        		
        	if(resultCode == RESULT_OK)
        	{
        	
        		//attempt a login with the last credentials
        		mDataSource.start();
        		
        	}
        	else if(resultCode == RESULT_CANCELED)
        	{
        	
        		this.finish();
        	}
        	}    
        }

    /**
     * Only REQUEST_COMPLETE is handled. RESPONSE_OK with ActivityData as the payload counts as
     * success, and every other combination goes to onError.
     */
    public void requestStateChanged(int requestState, int status, Object data) {
        
        // Other request states are ignored here.
        if(requestState == TiygaConstants.REQUEST_COMPLETE) {
            if(status == TiygaConstants.RESPONSE_OK && data != null && data instanceof ActivityData) {
                ActivityData d = (ActivityData) data;
				
				mDataSource.getEvents(d.getStartDate(), d.getEndDate()); //refresh diary

              //clear the request.
               
                mLastRequest = null;
            
            } else {
                
                // This default is kept unless the payload is a SoapRequestBase with a non-empty
                // error description. For example, RESPONSE_OK with a null payload ends up as
                // onError(RESPONSE_OK, "Bad server response"). The message passed on is therefore
                // never empty.
                String errMsg = "Bad server response";
                
                if(data != null && (data instanceof SoapRequestBase)) {
                    SoapRequestBase req = (SoapRequestBase)data;
                    
                    if(req.errorDescription().length() > 0) {
                        errMsg = req.errorDescription();
                    }
                }
                
                onError(status, errMsg);
            }
        }
    }

    /**
     * Keeps the code for the click listeners to branch on and shows the message in an error
     * dialog whose OK and Cancel use those listeners. The message is not stored.
     */
    public void onError(int aErr, String aErrMsg)
    {
        mLastError = aErr;
        String message = aErrMsg;
        if(message == null || message.length() == 0) {
            // The fallback applies only when the caller gives no message, as requestStateChanged
            // never does. It picks bad credentials, no network, or unexpected response from the
            // code.
            message = getString(aErr == TiygaConstants.ERROR_BAD_CREDENTIALS ? R.string.error_bad_username_password
                    : aErr == TiygaConstants.ERROR_NO_NETWORK_CONNECTIVITY ? R.string.error_no_network
                    : R.string.error_unexpected_response);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, mOnErrOkClickListener)
                .setNegativeButton(R.string.dialog_cancel, mOnErrCancelClickListener)
                .show();
    }

    /**
     * The EULA result is handled under EVENT_EULA in onActivityResult.
     */
    @Override
    public void showEulaRequired()
    {
        startActivityForResult(new Intent(this, EulaActivity.class), EVENT_EULA);
    }
    
    /**
     * After an error, OK retries according to mLastError and then resets it to 0. While the data
     * source still needs a login, only no connectivity and bad credentials trigger anything.
     * Otherwise the last pending request is restarted, or the data source is restarted if there is
     * none.
     */
    private DialogInterface.OnClickListener mOnErrOkClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface arg0, int arg1)
        {
            // While the source still needs a login, no connectivity retries with the stored
            // credentials, using the attempted ones for any empty field. For example, with no
            // email in Settings, mAttemptedLoginUser is used. Bad credentials reopens the login
            // dialog, and any other error does nothing before the reset.
            if(GridActivity.this.mDataSource.needsToLogIn())
            {
                if(GridActivity.this.mLastError == TiygaConstants.ERROR_NO_NETWORK_CONNECTIVITY)
                {
                    String user = Settings.getInstance().email();
                    if(user == null || user.length() == 0)
                    {
                        user = mAttemptedLoginUser;
                    }
                    String pwd = Settings.getInstance().password();
                    if(pwd == null || pwd.length() == 0)
                    {
                        pwd = mAttemptedLoginPwd;
                    }
                    startLogin(user, pwd);
                }
                else if(GridActivity.this.mLastError == TiygaConstants.ERROR_BAD_CREDENTIALS)
                {
                    showLoginDialog();
                }
            }
            else
            {
                if(mLastRequest != null)
                {
                    // The same request object is started again, so the upload is repeated with its
                    // original data.
                    mLastRequest.start();
                }
                else
                {
                    GridActivity.this.mDataSource.start();
                }
            }
            
            GridActivity.this.mLastError = 0;
        }
    };

    /**
     * Cancel finishes the activity if the login never succeeded. Otherwise, a pending upload is
     * withdrawn from the data source by its activity data. mLastRequest itself stays set.
     */
    private DialogInterface.OnClickListener mOnErrCancelClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface arg0, int arg1) 
        {
            if(GridActivity.this.mDataSource.needsToLogIn())
            {
                GridActivity.this.finish();
            }
            else if(mLastRequest != null)
            {
                if(mLastRequest instanceof ActivityUploadRequest)
                {
                    ActivityUploadRequest req = (ActivityUploadRequest)mLastRequest;
                    GridActivity.this.mDataSource.cancelActivityAdd(req.getActivityData());
                }
            }
            
            mLastError = 0;
        }
    };
        
    
    /*
     * UI stuff
     * 
     */


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the inflated grid menu visible.
        getMenuInflater().inflate(R.menu.grid_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The about item is shown each time the menu is prepared.
        setMenuItemVisibility(menu, R.id.menu_about,    true);
        
        return true;
    }

    /**
     * Returns 1 when asked to show the item and 0 otherwise, whether or not the item exists in the
     * menu.
     */
    protected int setMenuItemVisibility(Menu aMenu, int aId, boolean aVisible)
    {
        MenuItem item = aMenu.findItem(aId);
        if(item != null) {
            item.setVisible(aVisible);
        }
        
        return aVisible ? 1 : 0;
    }
    
    /**
     * An id that is not in the menu is silently ignored.
     */
    protected void setMenuItemEnabled(Menu aMenu, int aId, boolean aEnabled) {
        MenuItem item = aMenu.findItem(aId);
        if(item != null) {
            item.setEnabled(aEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // About opens AboutActivity; every other item is left to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
