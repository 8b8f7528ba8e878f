package com.sydalor.tiygaMyTeleDiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with a comment box. Submitting sends the text with the email stored in the "userSession"
 * preferences, then closes the dialog.
 */
public class DeveloperFeedbackDialog extends Dialog {
	
	//region Members
	public Activity activity;
	/**
	 * Static, so it holds only the most recent dialog opened through showDialog; each call
	 * replaces it, and dismissing it lets it go.
	 */
	private static Dialog dialog;
	private TextView tvSubmit;
	private EditText etComments;
	private String title;
	private boolean isDismissed = false ;
	//endregion

	//region Constructors
	public DeveloperFeedbackDialog(Activity a, Boolean cancellable) {
		super(a);
		this.activity = a;
		this.setCancelable(cancellable);
		
	}
	
	/**
	 * Leaves activity null. The submit handler reads preferences through activity, so build a
	 * dialog that will be submitted with the Activity constructor.
	 */
	public DeveloperFeedbackDialog(@NonNull Context context) {
		super(context);
	}
	//endregion
	
	//region Public Methods

	/**
	 * Creates and displays a dialog
	 * @param activity
	 * @param cancellable
	 */
	public static void showDialog(Activity activity, boolean cancellable){
		dialog = new DeveloperFeedbackDialog(activity, cancellable);
		dialog.show();
	}

	@Override
	public void dismiss() {
		// The flag makes repeated dismiss calls do nothing. An IllegalArgumentException from the
		// superclass is swallowed and the dialog still counts as dismissed.
		if (isDismissed) return;
		try{super.dismiss();} catch (IllegalArgumentException e){}
		isDismissed = true;
		if (dialog == this) dialog = null;
	}
	//endregion
	
	//region Override
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, since window features must be requested before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.layout_developer_feedback);

        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		etComments = (EditText) findViewById(R.id.etComments);
		
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        SharedPreferences sharedPref = activity.getSharedPreferences("userSession", Context.MODE_PRIVATE);
				try {
					// The email defaults to an empty string when none is stored; the upload is
					// skipped silently if either the email or the comments are empty.
					callAPIForPostingDeveloperFeedback(etComments.getText().toString(), sharedPref.getString("email", ""));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Closes as soon as the request is queued, whatever its outcome; the result toast
				// uses the activity, not the dialog.
				dismiss();
			}
		});
	}
	
	//endregion
	
	//region Private Methods
	
	/**
	 * Upload developer feedback to the server
	 * @param comments
	 * @param email
	 * @throws UnsupportedEncodingException
	 */
	private void callAPIForPostingDeveloperFeedback(String comments, String email) throws UnsupportedEncodingException{
		if(activity != null &&
				!TextUtils.isEmpty(comments)
				&& !TextUtils.isEmpty(email)){
			if(Utils.isNetworkConnectionAvailable(activity)){
				// Both values are URL-encoded as UTF-8 into the query string of a GET request.
				Ion.with(activity)
						.load("GET",
								"https://api.diary-service.example/activity/save_patinet_feedback?email="
										+ URLEncoder.encode(email,"UTF-8")
										+ "&feedback="
										+ URLEncoder.encode(comments,"UTF-8"))
						.asString()
						.withResponse()
						.setCallback(new FutureCallback<Response<String>>() {
							@Override
							public void onCompleted(Exception e, Response<String> result) {
								try {
									JSONObject jsonObject;
									// A failed request, a reply with no body or one whose "success"
									// is false shows nothing; malformed JSON is only printed.
									if (result != null && result.getResult() != null) {
										jsonObject = new JSONObject(result.getResult());
										if(jsonObject.getBoolean("success")){
											Toast.makeText(activity,
													R.string.successfully_submitted,
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						});
			}else {
				// When offline, a long toast is shown and nothing is queued for later.
				Toast.makeText(activity, R.string.please_make_sure_that_internet_, Toast.LENGTH_LONG).show();
			}
		}
	}
	//endregion

}
