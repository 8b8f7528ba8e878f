/*
 * Common base for screens. On create, it sets up the audit logger with the app name and fetches
 * the shared settings. It also builds the error dialogs that showDialogForError asks for through
 * the platform's managed-dialog calls. Subclasses can override the two listener getters to add
 * retry and cancel buttons to the network dialogs; by default both return null, and those dialogs
 * get no buttons.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;
import com.sydalor.tiygaMyTeleDiary.common.activity.FlurryActivity;
import com.sydalor.tiygaMyTeleDiary.common.network.TiygaReachability;

public abstract class BaseActivity extends FlurryActivity {

    /**
     * Shared settings, set in onCreate, so subclasses can read it only after super.onCreate has
     * run.
     */
    Settings mSettings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Audit logger and Application name are getting set here
        AuditLogger.getInstance(this.getApplicationContext());
        AuditLogger.setAppName(TiygaApplication.getContext().getString(
                R.string.app_name));
        mSettings = Settings.getInstance();
    }

    /**
     * Bundle key under which showDialogForError passes the reachability-specific message to the
     * no-connectivity dialog.
     */
    private static final String DIALOG_DETAIL = "Detail";

    private Dialog createNoNetworkDialog(int messageId, Bundle detailBundle) {

        // A detail string in the bundle takes priority over the message resource. With no bundle,
        // or no detail in it, the resource text is used; the networking-disabled dialog always
        // takes this path because it passes null.
        String detail = detailBundle != null ? detailBundle
                .getString(DIALOG_DETAIL) : null;
        String message = detail == null ? getString(messageId) : detail;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_title).setMessage(message)
                .setCancelable(false);

        // Each button is added only when a subclass supplies its listener.
        if (getNoConnectivityRetryListener() != null)
            builder.setPositiveButton(R.string.dialog_retry,
                    getNoConnectivityRetryListener());
        if (getNoConnectivityCancelListener() != null)
            builder.setNegativeButton(R.string.dialog_cancel,
                    getNoConnectivityCancelListener());

        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        switch (id) {
            case R.id.DIALOG_BAD_SERVER_RESPONSE:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.error_unexpected_response)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // Does nothing itself; pressing an AlertDialog button already
                                    // dismisses the dialog.
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).create();
                break;
            case R.id.DIALOG_NO_CONNECTIVITY:
                dialog = createNoNetworkDialog(
                        R.string.error_no_network,
                        args);
                break;
            case R.id.DIALOG_NETWORK_DISABLED:
                dialog = createNoNetworkDialog(
                        R.string.error_network_disabled,
                        null /* no detail bundle */);
                break;

            default:
                // Other ids fall back to the one-argument platform method, which does not receive
                // args.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Shows the dialog for no connectivity, networking disabled or a bad server response. Other
     * codes show nothing, and a bad server response is not written to the audit log.
     */
    protected void showDialogForError(int error) {

        if (error == TiygaConstants.ERROR_NO_NETWORK_CONNECTIVITY) {
                String appName = getString(R.string.app_name);
                String detail;
                // The last failing reachability stage picks a message naming the app. For example,
                // a Wi-Fi failure gives the error_connect_wifi text formatted with the app name;
                // any other state gets a fixed fallback sentence.
                switch (TiygaReachability.getInstance()
                        .getLastNetworkConnectionError()) {
                    case TiygaReachability.ERROR_STATE_GOOGLE:
                        detail = getString(R.string.error_connect_google, appName);
                        break;
                    case TiygaReachability.ERROR_STATE_TIYGA:
                        detail = getString(R.string.error_connect_tiyga, appName);
                        break;
                    case TiygaReachability.ERROR_STATE_WIFI:
                        detail = getString(R.string.error_connect_wifi, appName);
                        break;
                    default:
                        detail = "No network signal.";
                }

                Bundle detailBundle = new Bundle();
                detailBundle.putString(DIALOG_DETAIL, detail);
                showDialog(R.id.DIALOG_NO_CONNECTIVITY, detailBundle);

                auditLog("Showing error dialog for 'no network connectivity'");
        } else if (error == TiygaConstants.ERROR_NETWORKING_DISABLED) {
            showDialog(R.id.DIALOG_NETWORK_DISABLED);

            auditLog("Showing error dialog for 'networking disabled'");
        } else if (error == TiygaConstants.ERROR_BAD_SERVER_RESPONSE) 
            showDialog(R.id.DIALOG_BAD_SERVER_RESPONSE);
    }

    /**
     * Writes the message with a timestamp through the logger set up in onCreate.
     */
    protected void auditLog(String message) {
        AuditLogger.getInstance().writeSliderEventToLogFileWithTimeStamp(
                message);
    }

    /**
     * Override to give the network dialogs a retry button; null means none.
     */
    protected DialogInterface.OnClickListener getNoConnectivityRetryListener() {
        return null;
    }

    /**
     * Override to give the network dialogs a cancel button; null means none.
     */
    protected DialogInterface.OnClickListener getNoConnectivityCancelListener() {
        return null;
    }

}
