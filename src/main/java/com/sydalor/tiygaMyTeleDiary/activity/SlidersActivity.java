/*
 * onCreate builds one SeekBar per subcategory of the category held in settings, and each slider's
 * listener writes its value straight into its Subcategory. submit turns the set values and any
 * visible free text into UploadData, sends each as a diary entry with this activity as observer,
 * and counts the replies in mPendingUploads. When every reply of a round is OK, the thank-you, the
 * reminder and the question chain follow. Questions run one dialog at a time, and an answered one
 * advances only when QuestionLogger calls questionLogComplete.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.tiygaMyTeleDiary.CustomDialog;
import com.sydalor.tiygaMyTeleDiary.DeveloperFeedbackDialog;
import com.sydalor.tiygaMyTeleDiary.QuestionLogger;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.TiygaRequest;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.data.Category;
import com.sydalor.tiygaMyTeleDiary.data.Subcategory;
import com.sydalor.tiygaMyTeleDiary.data.UploadData;
import com.sydalor.tiygaMyTeleDiary.notification.ReminderNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The diary screen: one slider per subcategory of the morning or evening category, an optional
 * free-text note, and the health questions asked after each submission.
 */
public class SlidersActivity extends BaseActivity implements RequestStateObserver,
		QuestionLogger.QuestionLoggerObserver {

	private Category mCategory = null;
	/**
	 * Kept in the same order as the category's subcategories, so slider 0 belongs to getSubcat(0),
	 * which submit relies on.
	 */
	private final List<SeekBar> mSliders = new ArrayList<SeekBar>();
	private EditText mFreeText;
	/**
	 * Replies still due from the current submission; zero means no round is running.
	 */
	private int mPendingUploads = 0;
	/**
	 * Set by the first failed reply of a round, so later failures show no second dialog and no
	 * thank-you follows.
	 */
	private boolean mUploadFailed = false;

	private QuestionLogger mQuestionLogger;
	private List<Subcategory> mQuestions = new ArrayList<Subcategory>();
	private int mQuestionIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sliders);
		mQuestionLogger = new QuestionLogger(this);

		mCategory = mSettings.getSliderCategory();
		mFreeText = (EditText) findViewById(R.id.sliders_free_text);
		if (mSettings.hasFreeTextField()) {
			mFreeText.setVisibility(View.VISIBLE);
		}
		if (mCategory != null) {
			((TextView) findViewById(R.id.sliders_category)).setText(mCategory.description());
			addSliders((LinearLayout) findViewById(R.id.sliders_container));
		}
		findViewById(R.id.sliders_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		auditLog("View has appeared for the sliders screen");
	}

	private void addSliders(LinearLayout container) {
		for (int i = 0; i < mCategory.getSubcatCount(); i++) {
			final Subcategory subcat = mCategory.getSubcat(i);
			final int min = Integer.parseInt(subcat.min().trim());
			int max = Integer.parseInt(subcat.max().trim());
			subcat.setValue(Subcategory.DEFAULT_VALUE);

			TextView label = new TextView(this);
			label.setText(getString(R.string.slider_label, subcat.title(), subcat.min(), subcat.max()));
			container.addView(label);

			SeekBar slider = new SeekBar(this);
			// The bar runs from 0 to max minus min and the value is min plus progress; for min 1
			// and max 5 the bar runs 0 to 4, and progress 2 gives 3.
			slider.setMax(max - min);
			// Only the first slider is restored, matching the one value that submit stores.
			if (i == 0 && mSettings.hasLastPainValue()) {
				slider.setProgress(mSettings.lastPainValue() - min);
				// The value is set directly because the listener is attached after setProgress and
				// does not see this change.
				subcat.setValue(mSettings.lastPainValue());
			}
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					subcat.setValue(min + progress);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			container.addView(slider);
			mSliders.add(slider);
		}
	}

	/**
	 * Keeps the first slider's value as the last pain value, then uploads each slider that was set
	 * and the free text, if any.
	 */
	private void submit() {
		List<UploadData> uploads = new ArrayList<UploadData>();
		if (mCategory != null) {
			if (!mSliders.isEmpty()) {
				// Stores min plus the first bar's progress, the value the restore in addSliders
				// turns back into progress; with min 1 and progress 3 it stores 4.
				mSettings.setLastPainValue(Integer.parseInt(mCategory.getSubcat(0).min().trim())
						+ mSliders.get(0).getProgress());
			}
			for (Subcategory subcat : mCategory.getSubcatList()) {
				// Only subcategories for which hasBeenSet returns true are sent.
				if (subcat.hasBeenSet()) {
					uploads.add(UploadData.forSlider(mCategory, subcat));
				}
			}
		}
		String text = mFreeText.getText().toString().trim();
		if (mFreeText.getVisibility() == View.VISIBLE && text.length() > 0) {
			UploadData freeText = mSettings.createUploadDataForFreeText(text);
			if (freeText != null) {
				uploads.add(freeText);
			}
		}
		// Nothing to send: no request starts and the counter keeps its value.
		if (uploads.isEmpty()) {
			return;
		}
		// Set before the first request starts, so every reply finds its count in place; the
		// failure flag is cleared for the new round.
		mPendingUploads = uploads.size();
		mUploadFailed = false;
		auditLog("Submitting " + uploads.size() + " diary values");
		for (UploadData data : uploads) {
			upload(data, this);
		}
	}

	/** Sends one value as a diary entry from now to the minimum submission interval later. */
	private void upload(UploadData data, RequestStateObserver observer) {
		// Only hours and minutes are sent, so an end past midnight wraps: at 23:55, with an
		// interval of 10 minutes, the entry would read 23:55 to 00:05.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar now = Calendar.getInstance();
		String start = format.format(now.getTime());
		now.add(Calendar.MINUTE, TiygaConstants.MIN_SUBMISSION_TIME_INTERVAL);
		new TiygaRequest().postFeedback(start, format.format(now.getTime()), data.subcategoryId(),
				data.getNote(), null, observer);
	}

	/** Result of one slider or free-text upload. */
	@Override
	public void requestStateChanged(int requestType, int resultCode, Object data) {
		// Intermediate states are skipped, and a completion arriving with nothing pending is
		// ignored, so the counter never goes below zero.
		if (requestType != TiygaConstants.REQUEST_COMPLETE || mPendingUploads == 0) {
			return;
		}
		mPendingUploads--;
		if (resultCode != TiygaConstants.RESPONSE_OK) {
			auditLog("Diary upload failed (errCode " + resultCode + ")");
			if (!mUploadFailed) {
				mUploadFailed = true;
				showDialogForError(resultCode);
			}
		} else if (mPendingUploads == 0 && !mUploadFailed) {
			Toast.makeText(this, R.string.sliders_thank_you, Toast.LENGTH_LONG).show();
			auditLog("Diary values uploaded");
			ReminderNotification.queueNotificationIfSupported();
			askQuestions();
		}
	}

	@Override
	protected DialogInterface.OnClickListener getNoConnectivityRetryListener() {
		// Retry closes both connectivity dialogs and runs submit again, which rebuilds the uploads
		// from the current sliders and text.
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialogs();
				submit();
			}
		};
	}

	@Override
	protected DialogInterface.OnClickListener getNoConnectivityCancelListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialogs();
			}
		};
	}

	private void removeDialogs() {
		removeDialog(R.id.DIALOG_NO_CONNECTIVITY);
		removeDialog(R.id.DIALOG_NETWORK_DISABLED);
	}

	private void askQuestions() {
		mQuestions = new ArrayList<Subcategory>();
		for (Subcategory question : mSettings.getQuestions()) {
			if (!mQuestionLogger.hasQuestionBeenAnswered(question.id())) {
				mQuestions.add(question);
			}
		}
		mQuestionIndex = 0;
		askNextQuestion();
	}

	private void askNextQuestion() {
		if (mQuestionIndex >= mQuestions.size()) {
			return;
		}
		// The index moves on before the dialog shows, so every button leads past this question.
		final Subcategory question = mQuestions.get(mQuestionIndex++);
		final CustomDialog dialog = new CustomDialog(this);
		// Not cancelable, because dismissing without a button would never reach askNextQuestion
		// and the chain would stop.
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.question_title));
		dialog.setMessage(question.description());
		dialog.setPositive(R.string.question_yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The next question is not asked here; it follows from questionLogComplete once
				// the response upload ends.
				answer(question, true);
			}
		});
		dialog.setNegative(R.string.question_no, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				answer(question, false);
			}
		});
		dialog.setNeutral(R.string.question_later, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Later records nothing, so askQuestions offers this question again after the next
				// fully successful submission.
				askNextQuestion();
			}
		});
		dialog.show();
	}

	/** Sends the answer to the portal and keeps it in the diary. */
	private void answer(Subcategory question, boolean yes) {
		String text = question.description();
		auditLog("Question " + question.id() + " answered " + (yes ? "Yes" : "No"));
		mQuestionLogger.uploadQuestionResponse(mSettings.email(), text, question.id(), yes);
		// The diary entry text is the question, then a colon and the Yes or No label.
		UploadData entry = mSettings.createUploadDataForQuestion(
				text + ": " + getString(yes ? R.string.question_yes : R.string.question_no));
		if (entry != null) {
			// A separate observer keeps this reply out of mPendingUploads and the slider round's
			// thank-you logic.
			upload(entry, mQuestionEntryObserver);
		}
	}

	private final RequestStateObserver mQuestionEntryObserver = new RequestStateObserver() {
		public void requestStateChanged(int requestType, int resultCode, Object data) {
			if (requestType == TiygaConstants.REQUEST_COMPLETE) {
				auditLog("Question diary entry uploaded (errCode " + resultCode + ")");
			}
		}
	};

	@Override
	public void questionLogComplete(int resultCode, final String guid) {
		if (resultCode == TiygaConstants.RESPONSE_OK) {
			askNextQuestion();
			return;
		}
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.error_title));
		dialog.setMessage(getString(R.string.question_upload_failed));
		dialog.setPositive(R.string.dialog_retry, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				mQuestionLogger.retryResponseUpload(guid);
			}
		});
		dialog.setNegative(R.string.dialog_cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				mQuestionLogger.cancelResponseUpload(guid);
				askNextQuestion();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sliders_menu, menu);
		menu.findItem(R.id.menu_about).setVisible(AboutActivity.hasAbout(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_about) {
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		} else if (item.getItemId() == R.id.menu_feedback) {
			DeveloperFeedbackDialog.showDialog(this, true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
