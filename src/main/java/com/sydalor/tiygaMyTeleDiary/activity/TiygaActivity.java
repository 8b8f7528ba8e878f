/*
 * Runs the splash and login screen: it checks stored or typed credentials, logs in to the backend,
 * shows login progress, and then opens either the EULA or the sliders screen. With credentials
 * held by Settings it starts the login at once; otherwise the login dialog saves what the user
 * types to the "userSession" preferences and asks the portal's login-status call whether the
 * account is locked before starting the login. The TiygaRequest started by startLogin reports each
 * step back through requestStateChanged, which moves the progress bar and label. After a
 * successful login it sends a second status report and registers the device for push messages. The
 * fields pd, userEdit/pwdEdit, mShowEulaOnLogin and regId are shared by these steps.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.RuntimeConfiguration;
import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.TiygaRequest;
import com.sydalor.tiygaMyTeleDiary.Utils;
import com.sydalor.tiygaMyTeleDiary.common.PermissionUtils;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class TiygaActivity extends BaseActivity implements
		RequestStateObserver {

	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private static final int DIALOG_CREDENTIALS = 100;
	private static final int DIALOG_BAD_CREDENTIALS = 101;
	private ProgressBar mProgressBar = null;
	/**
	 * Set when there are no stored credentials, or when a EULA exists that is not yet accepted;
	 * when set, a completed login opens the EULA instead of the sliders.
	 */
	private boolean mShowEulaOnLogin = false;
	/**
	 * Only set once the login dialog is confirmed; when it is null, the login used the credentials
	 * from Settings, and this picks the branch taken on LOGIN_SUCCEEDED.
	 */
	EditText userEdit;
	EditText pwdEdit;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EMAIL_ID = "eMailId";
	public static final String REG_ID = "regId";
	AsyncTask<Void, Void, String> createRegIdTask;
	/**
	 * Progress dialog shown by startLogin; it is dismissed when the request completes or reports
	 * an error, and again when the push registration upload succeeds.
	 */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden only when the phone-state permission is granted; any exception
		// from this, such as when there is no action bar, is ignored so the screen still loads.
		if (PermissionUtils.isPhoneStatePermissionGranted(this)) {
			try {
				getActionBar().hide();
			} catch (Exception e) {
			}
		}
		// Kept for the background push task and the HTTP callbacks, which create toasts and
		// register with it.
		applicationContext = getApplicationContext();
		Crashlytics.start(this);

		setContentView(R.layout.main);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		TextView version_details = (TextView) findViewById(R.id.splash_version_details);
		ImageView splash_image=(ImageView)findViewById(R.id.splash_image);
		splash_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			// Shows the version prefix, a space and the package's versionName; if the package is
			// not found, a fixed fallback string is shown instead.
			version_details.setText(getString(R.string.splash_version_prefix)
					+ " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version_details.setText(R.string.splash_version_not_found);

			e.printStackTrace();
		}

		TextView update_lim_text_feedback = (TextView) findViewById(R.id.splash_text_feedback);
		update_lim_text_feedback.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);

		// Do we have the username and password?
		if (Settings.getInstance().email() != null
				&& Settings.getInstance().password() != null) {
			// The EULA is forced only when EulaActivity reports that one exists and Settings says
			// it has not been accepted.
			if (EulaActivity.hasEula(this)) {
				if (!Settings.getInstance().isEulaAccepted())
					mShowEulaOnLogin = true;
			}
			startLogin(Settings.getInstance().email(), Settings.getInstance()
					.password());
		} else {
			// With no stored credentials, the user must log in through the dialog, and the
			// completed login always leads to the EULA.
			mShowEulaOnLogin = true;
			showDialog(DIALOG_CREDENTIALS);
		}
		
	}

	/**
	 * Builds a dialog on the same layout as the login dialog; both buttons only close it, and the
	 * entered text is never read.
	 */
	public void showChangeLangDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(
				R.layout.password_dialog_layout, null);
		dialogBuilder.setView(dialogView);

		dialogBuilder.setTitle("Custom dialog");
		dialogBuilder.setMessage("Enter text below");
		dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Swaps the splash image for the transition drawable and runs a 2000 ms cross-fade; the scale
	 * type changes from the CENTER_CROP set in onCreate to FIT_CENTER.
	 */
	private void animateSplashScreen() {
		TransitionDrawable transition = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.splash_transition);
		ImageView splash = (ImageView) findViewById(R.id.splash_image);
		splash.setImageBitmap(null);
		splash.setImageDrawable(transition);
		splash.setScaleType(ImageView.ScaleType.FIT_CENTER);

		transition.startTransition(2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		auditLog("View has appeared for the loading screen (Android version "
				+ Utils.appVersion(this) + ")");
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle extras) {
		switch (id) {
		case DIALOG_CREDENTIALS:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.password_dialog_layout, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_login).setView(
							textEntryView).setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The typed fields are kept in userEdit/pwdEdit so that
									// LOGIN_SUCCEEDED can report the same email and password
									// again.
									userEdit = (EditText) textEntryView
											.findViewById(R.id.dialog_username);
									pwdEdit = (EditText) textEntryView
											.findViewById(R.id.dialog_password);
									// The typed credentials are saved before the status check;
									// storeRegIdinServer later reads "email" from these same
									// preferences.
									SharedPreferences.Editor editor = getSharedPreferences(
											"userSession", Context.MODE_PRIVATE)
											.edit();
									editor.putString("email",
											userEdit.getEditableText()
													.toString());
									editor.putString("password",
											pwdEdit.getEditableText()
													.toString());
									editor.commit();
									// Count "0" with isLogin true makes the status reply decide
									// whether startLogin runs: it does not run if the account is
									// locked or the reply cannot be read.
									callApiisValidAttempt(userEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(),"0",true);
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling the login dialog closes the screen, because there
									// is no other way to go on without credentials.
									finish();
								}
							}).create();
		case DIALOG_BAD_CREDENTIALS:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.error_title)
					.setMessage(R.string.error_bad_username_password)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming the bad-credentials message reopens the login
									// dialog, so the user can try again.
									showDialog(DIALOG_CREDENTIALS);
								}
							}).create();
		default:
			return super.onCreateDialog(id, extras);
		}
	}

	@Override
	protected DialogInterface.OnClickListener getNoConnectivityRetryListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The no-connectivity dialog is removed rather than dismissed, so a fresh one is
				// built if the retry fails again; the retry uses the credentials from Settings.
				removeDialog(R.id.DIALOG_NO_CONNECTIVITY);
				startLogin(Settings.getInstance().email(), Settings
						.getInstance().password());
			}
		};
	}

	@Override
	protected DialogInterface.OnClickListener getNoConnectivityCancelListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialog(R.id.DIALOG_NO_CONNECTIVITY);
				finish();
			}
		};
	}

	/**
	 * Login into the backend. This function shows a progress dialog and sends
	 * the username/password to the backend.
	 */
	private void startLogin(String email, String pwd) {
		// The progress dialog is indeterminate and cannot be cancelled; the request reports its
		// states back to this activity through requestStateChanged.
		TiygaRequest request = new TiygaRequest();
		pd=ProgressDialog.show(this, "Loading Data...",
				"Please Wait", true, false, null);
		request.startLogin(email, pwd,
				TiygaActivity.this);
		animateSplashScreen();
	}

	/**
	 * Update one of the labels displaying the status for the init process
	 * 
	 * @param label
	 *            the text label used for displaying the status
	 * @param text
	 *            string id to be applied on the label
	 */
	private void updateLabel(int label, int text) {
		// The label argument is not used; the text always goes to the splash feedback view, which
		// is the id every caller passes.
		TextView tv = (TextView) findViewById(R.id.splash_text_feedback);
		tv.setText(text);
	}

	/**
	 * Callback function triggered when the request state changes. Necessary to
	 * implement the RequestStateObserver
	 */
	@Override
	public void requestStateChanged(final int aState, final int aErrCode,
			final Object aRequest) {
		// Since the results of the state changes are usually manipulation of UI
		// elements, run everything in the GUI thread
		runOnUiThread(new Runnable() {
			public void run() {
				// The login is over once it completes or fails
				if ((aState == TiygaConstants.REQUEST_COMPLETE || aErrCode != TiygaConstants.RESPONSE_OK) && pd != null) {
					pd.dismiss();
				}
				if (aErrCode == TiygaConstants.RESPONSE_OK) {
					// The progress goes 10, 20, 30, 50 and 75 through the login and category
					// steps; cached categories also jump to 75.
					switch (aState) {
					case TiygaConstants.LOGIN_STARTED:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_preparing);
						auditLog("Request login");
						mProgressBar
								.setProgress(10);

						break;

					case TiygaConstants.LOGIN_RESP_RX:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_login_resp_rx);
						auditLog("Login response received");
						mProgressBar
								.setProgress(20);

						break;

					case TiygaConstants.LOGIN_SUCCEEDED:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_login_succeeded);
						auditLog("Login successful");
						// Count "1" with isLogin false reports the successful login; the reply can
						// only show the lockout message and never starts another login.
						if(userEdit != null)
							callApiisValidAttempt(userEdit.getText().toString(), pwdEdit.getText().toString(),"1",false);
						else
							callApiisValidAttempt(Settings.getInstance().email(), "","1",false);
						mProgressBar
								.setProgress(30);
						// Push registration runs after every successful login, using the email
						// held by Settings.
						registerForPush(Settings.getInstance().email());

						break;

					case TiygaConstants.CATEGORY_REQUESTED:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_cat_requested);
						auditLog("Request categories");
						mProgressBar
								.setProgress(50);

						break;

					case TiygaConstants.CATEGORY_RECEIVED:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_cat_resp_rx);
						auditLog("Received categories");
						mProgressBar
								.setProgress(75);

						break;

					case TiygaConstants.REQUEST_COMPLETE:
						// The first completed login goes to the EULA, later ones straight to the sliders
						// unless the EULA is still to be accepted
						boolean isLoginIn = getSharedPreferences("userSession", Context.MODE_PRIVATE).getBoolean("isLoginIN",true);
						if (!isLoginIn && !mShowEulaOnLogin) {
							Intent slidersActivity = new Intent(
									TiygaActivity.this, SlidersActivity.class);
							// CLEAR_TOP together with finish() keeps this splash screen from
							// staying on the back stack.
							slidersActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(slidersActivity);
							finish();
						} else {
							SharedPreferences.Editor editor = getSharedPreferences(
									"userSession", Context.MODE_PRIVATE)
									.edit();
							editor.putBoolean("isLoginIN", false);
							editor.commit();
							showEula();
						}
						break;

					case TiygaConstants.CATEGORY_CACHED:
						updateLabel(R.id.splash_text_feedback,
								R.string.splash_text_cat_cache);
						mProgressBar
								.setProgress(75);
						break;
					}
				} else if (aErrCode < 0) { // Error when making request
					// Reset the progress bar to 0% as we failed
					mProgressBar.setProgress(0);

					// Bad credentials get the login dialog again
					if (aErrCode == TiygaConstants.ERROR_BAD_CREDENTIALS) {
						// Bad credentials get their own message, whose OK button reopens the login
						// dialog; other errors go to showDialogForError.
						showDialog(DIALOG_BAD_CREDENTIALS);
					} else {
						showDialogForError(aErrCode);
					}

					updateLabel(R.id.splash_text_feedback,
							R.string.splash_text_login_failed);

					auditLog("Login failed (errCode " + aErrCode + ", state "
							+ aState + ")");
				}
			}
		});
	}

	/**
	 * Starts the EULA activity and closes this activity
	 */
	private void showEula() {
		// The same CLEAR_TOP and finish() pattern as the sliders route, so going back does not
		// return to this screen.
		Intent eulaActivity = new Intent(this, EulaActivity.class);
		eulaActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(eulaActivity);
		finish();
	}

	/**
	 * The registration id and email are stored under "UserDetails" before they are sent to the
	 * portal.
	 */
	private void storeRegIdinSharedPref(Context context, String regId,
			String emailID) {
		SharedPreferences prefs = getSharedPreferences("UserDetails",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putString(EMAIL_ID, emailID);
		editor.commit();
		storeRegIdinServer();
	}

	/**
	 * Gets this install's registration id from the push service in the background and hands it
	 * on, with the account's email, to be stored and sent to the portal.
	 */
	private void registerForPush(final String emailID) {
		// Registration runs off the UI thread because the register call blocks; an IOException is
		// logged, and null is returned so that nothing is stored.
		createRegIdTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(applicationContext).register(
							RuntimeConfiguration.getPushSenderId());
				} catch (IOException e) {
					auditLog("Push registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String id) {
				if (id != null) {
					// regId is assigned first because storeRegIdinServer reads the field, not the
					// argument.
					regId = id;
					storeRegIdinSharedPref(applicationContext, regId, emailID);
				}
			}
		};
		createRegIdTask.execute(null, null, null);
	}

	Context applicationContext;
	RequestParams params = new RequestParams();
	ProgressDialog prgDialog;
	String regId="";

	private void storeRegIdinServer() {
		// The email comes from the "userSession" preferences, which in this class only the login
		// dialog writes; otherwise the fallback text "No email defined" is sent.
		String emailId=getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("email", "No email defined");
		// Instantiate Http Request Param Object
		params.put("email", emailId);
		params.put("device_id", regId);
		params.put("device_type", "Android");
		// Send the registration to the server as query parameters
		String url = "http://www.diary-backend.example:8383/portal/activity/updateUserForPN?email="+ Uri.encode(emailId)+ "&device_id="+ regId+ "&device_type=android";
		new AsyncHttpClient().get(url,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								pd.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									Throwable error, String content) {
								// 404 and 500 each get their own toast; any other status,
								// including a failure with no HTTP response, gets the general
								// connection message.
								if (statusCode == 404) {
									Toast.makeText(
											applicationContext,
											"Requested resource not found",
											Toast.LENGTH_LONG).show();
								} else if (statusCode == 500) {
									Toast.makeText(applicationContext,
											"Something went wrong at server end",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											applicationContext,
											"Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running], check for other errors as well",
											Toast.LENGTH_LONG).show();
								}
							}
						});
	}
	
	/**
	 * Asks the portal for the account's failed-attempt count and passes count "0" before a login
	 * from the dialog or "1" after a successful one. A reply count above 4 locks the login: with
	 * 5, the lockout toast and the bad-credentials dialog are shown and no login starts; with 4
	 * and isLogin true, startLogin runs.
	 */
	private void callApiisValidAttempt(final String aEmail, final String aPasswprd , String count, final boolean isLogin){
		Ion.with(this)
		.load("https://www.diary-backend.example/portal/activity/patient_login_status?email="+Uri.encode(aEmail)+"&count="+count)
		.asString()
		.setCallback(new FutureCallback<String>() {
		@Override
		public void onCompleted(Exception e, String result) {
			try {
				// No reply at all (no network, a cut connection) fails like a reply that is not JSON
				if (result == null) {
					// A null result means the request itself failed, so it is turned into a
					// JSONException and handled like a reply that cannot be parsed.
					throw new JSONException("No reply: " + e);
				}
				JSONObject jsonObject=new JSONObject(result);
				if (jsonObject!=null) {
					// The count arrives as a JSON field read as a string, then parsed to an int.
					int count=Integer.parseInt(jsonObject.optString("count"));
					if (count>4) {
						Toast.makeText(TiygaActivity.this, "Account is locked please consult your login provider.", Toast.LENGTH_SHORT).show();
						 showDialog(DIALOG_BAD_CREDENTIALS);
						
					}else if(isLogin){
						startLogin(aEmail, aPasswprd);
					}
				}else {
				    Toast.makeText(TiygaActivity.this, jsonObject.optString("JSon result is null"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e1) {
				Toast.makeText(TiygaActivity.this, "Request Failure", Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
				// Typed credentials get the login dialog again, to try once more
				if (isLogin) {
					showDialog(DIALOG_CREDENTIALS);
				}
			}
			
			}
		});
	}
	
	
}
