/*
 * onCreate reads the GridEvent passed under INTENT_EVENT, fills in its date, times, category and
 * note, and wires the two buttons. Save starts an ActivityNoteUpdate that reports back to
 * requestStateChanged on this activity. Only the completed state is acted on there: a good reply
 * holding ActivityData finishes with RESULT_OK, and anything else shows a toast and leaves the
 * screen open, so Save can be pressed again.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity.FlurryActivity;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests.ActivityNoteUpdate;
import com.sydalor.tiygaMyTeleDiary.R;

/**
 * Shows one diary event and lets the user change its note. Save replaces the event on the server
 * and returns the changed event under INTENT_EVENT; Cancel returns nothing.
 */
public class NotesActivity extends FlurryActivity implements RequestStateObserver
{
  public static final String INTENT_EVENT = "com.sydalor.tiygaMyTeleDiary.NotesActivity.EVENT";

  private GridEvent mEvent;
  private EditText  mNote;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_notes);

    // The intent must carry the event, because the category lookup below calls a method on it and
    // fails on null.
    mEvent = (GridEvent)getIntent().getSerializableExtra(INTENT_EVENT);
    ActivityData data = ActivityData.fromEvent(mEvent);
    ((TextView)findViewById(R.id.notes_times)).setText(data.getDateString() + "  "
        + data.getStartTimeString() + " - " + data.getSanitisedEndTimeString());
    ((TextView)findViewById(R.id.notes_category)).setText(mEvent.getCategory().title());
    mNote = (EditText)findViewById(R.id.notes_text);
    mNote.setText(mEvent.getNote());

    findViewById(R.id.notes_save).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Built afresh from the unchanged event on each press, so the typed note is the only
        // difference sent.
        ActivityData changed = ActivityData.fromEvent(mEvent);
        changed.setNote(mNote.getText().toString());
        new ActivityNoteUpdate(changed, NotesActivity.this).start();
      }
    });
    findViewById(R.id.notes_cancel).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }

  public void requestStateChanged(int requestState, int status, Object data)
  {
    // Only completion decides the outcome; other states pass through without effect.
    if (requestState != TiygaConstants.REQUEST_COMPLETE)
    {
      return;
    }
    if (status == TiygaConstants.RESPONSE_OK && data instanceof ActivityData)
    {
      Intent result = new Intent();
      // The result carries the ActivityData from the reply, not the GridEvent this screen was
      // started with.
      result.putExtra(INTENT_EVENT, (ActivityData)data);
      setResult(RESULT_OK, result);
      finish();
    }
    else
    {
      Toast.makeText(this, R.string.notes_save_failed, Toast.LENGTH_LONG).show();
    }
  }
}
