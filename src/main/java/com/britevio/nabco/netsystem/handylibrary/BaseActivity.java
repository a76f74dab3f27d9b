/*
 * Abstract base for screens that routes dialog, toast, progress and finish requests through one
 * Handler, so the public post and request methods can be called from any thread while the UI work
 * runs on the thread that created the activity, normally the main thread. Each request puts its
 * fields in a DialogData, tags it with a message code, and the handler callback sends that code on
 * to a private show or hide method. A busy flag guards against repeated back actions. guardBusy
 * sets it, and it is cleared 300 ms later by a delayed message, or at once when an alert button is
 * pressed. Subclasses decide what back and expiry do.
 */
package com.britevio.nabco.netsystem.handylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;
import com.britevio.nabco.netsystem.handylibrary.logging.DialogData;
import com.britevio.nabco.netsystem.handylibrary.logging.Holder;
import com.britevio.nabco.netsystem.handylibrary.logging.Logger;
import com.britevio.nabco.netsystem.handylibrary.util.PackageVerifier;

public abstract class BaseActivity extends Activity {
    /**
     * Holds at most one progress dialog: each show replaces it and hideProgress nulls it, so
     * updateProgress does nothing once it is gone.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Only the dialog built by showAlertDialog is kept here, so that onDestroy can dismiss it;
     * dialogs built by showDialog are not tracked.
     */
    private AlertDialog alertDialog = null;
    /**
     * Set by guardBusy and cleared by clearBusy; while it is true, back actions are swallowed.
     */
    private boolean busy = false;

    /**
     * Runs on the looper of the thread that creates the activity, so every show, hide and finish
     * below happens there, whichever thread posted the message. Codes sent without a payload (129,
     * 600, 700) leave msg.obj null; the cast accepts null and those cases never read data.
     * Returning false lets the Handler go on to its own handleMessage, which does nothing here.
     */
    private Handler handler = new Handler(ms -> {
        Logger.logMethod("handler ms.what;" + ms.what);
        DialogData data = (DialogData) ms.obj;
        switch (ms.what) {
            case 100: // alert dialog
                showDialog(data);
                break;
            // Both codes lead to the same hide; requestHideProgress sends 129.
            case 129: // hide progress
            case 139:
                hideProgress();
                break;
            case 3: // finish with result
                // data.intent may be null.
                setResult(RESULT_OK, data.intent);
                BaseActivity.this.finish();
                break;
            case 140: // short toast
                AppUtils.showToast(getApplicationContext(),
                        data.message, false);
                break;
            case 141: // long toast
                AppUtils.showToast(getApplicationContext(),
                        data.message, true);
                break;
            case 120: // indeterminate progress
                showMessage(data.title, data.message);
                break;
            // For this code data.progress carries the maximum, not a current value, because
            // postMessage stores max there.
            case 130: // determinate progress
                showMaxProgress(data.title, data.message, data.progress);
                break;
            case 131: // progress value
                updateProgress(data.progress);
                break;
            case 600: // expired
                onExpired();
                break;
            // Sent by guardBusy 300 ms after it sets the flag.
            case 700: // clear busy flag
                clearBusy();
                break;
        }
        return false;
    });

    @Override
    protected void onResume() {
        super.onResume();
        setupBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here means no dialog window stays attached to a destroyed activity.
        hideProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    protected abstract void onBackAction();

    protected abstract void onExpired();


    public interface DialogListener {
        void onPositive();

        void onNegative();

        void onNeutral();
    }

    /**
     * Does nothing when no progress dialog is showing, so updates that arrive after hideProgress
     * are dropped.
     */
    protected void updateProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Finishing current Activity with result.
     * @param intent The intent to pass back to caller.
     */
    public void finishWithResult(Intent intent) {
        // Goes through the handler with code 3, so the result is set and the activity finished on
        // the handler's thread, after any earlier queued message such as a pending hide has run.
        DialogData data = new DialogData();
        data.intent = intent;
        Message msg = new Message();
        msg.what = 3;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Shows Yes/No dialog.
     * @param listener Callbacks from dialog.
     * @param title The title of the dialog.
     * @param message The message of the dialog.
     */
    protected void showYesNo(DialogListener listener, String title, String message) {
        // The dialog is not cancelable and has no neutral button, so it closes only through Yes or
        // No, and each of those also clears the busy flag.
        showAlertDialog(listener, title, message, false, getString(R.string.cmn_yes), getString(R.string.cmn_no), null);
    }

    /**
     * Shows message dialog without cancel button
     * @param title The title of the dialog.
     * @param message The message of the dialog.
     */
    protected void showMessage(String title, String message) {
        // A centred, undimmed spinner with no buttons that cannot be cancelled, so it stays until
        // hideProgress runs or another show replaces it.
        showProgressDialog(null, title, message, null, null, true, false, false, 0);
    }

    /**
     * Show progress dialog.
     * @param title The title of the dialog.
     * @param message The message of the dialog.
     * @param max Maximum progress value.
     */
    protected void showMaxProgress(String title, String message, int max) {
        // Same as showMessage, but shows a horizontal bar from 0 to max that updateProgress
        // advances.
        showProgressDialog(null, title, message, null, null, true, false, true, max);
    }

    public void postMessage(String title, String message, boolean showMax, int max) {
        DialogData data = new DialogData();
        data.setTitleAndMessage(title, message);
        // The single progress field doubles as the maximum: postMessage(t, m, true, 50) sends code
        // 130 and the dialog's max becomes 50, while with showMax false the value is ignored.
        data.setProgress(max);
        Message msg = new Message();
        msg.what = showMax ? 130 : 120;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    public void postStatus(String message, boolean longTime) {
        DialogData data = new DialogData();
        // Only the message reaches the toast; the empty title is never shown.
        data.setTitleAndMessage("", message);
        Message msg = new Message();
        // longTime true picks code 141, the long toast; false picks 140.
        msg.what = longTime ? 141 : 140;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    protected void setupBackButton() {
        // If busy is already set, the button is left unwired this time. If not, this call sets
        // busy for 300 ms, so a back key pressed right after resume is swallowed.
        if (guardBusy()) return;
        Logger.traceCurrentMethod();
        Button backBtn = findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(view -> {
                Logger.traceCurrentMethod();
                BaseActivity.this.onBackAction();
            });
        }
    }

    public void requestHideProgress() {
        Message msg = new Message();
        // No payload is needed, so msg.obj stays null.
        msg.what = 129;
        handler.sendMessage(msg);
    }

    public void postExpired() {
        Message msg = new Message();
        msg.what = 600;
        handler.sendMessage(msg);
    }

    protected boolean isCallerTrusted() {
        boolean result = false;
        ComponentName callingActivity = getCallingActivity();
        // getCallingActivity is non-null only when this activity was started for a result, so any
        // other kind of launch returns false.
        if (callingActivity != null) {
            // Passes only if the caller's signing certificate matches and its package name has the
            // expected prefix; see PackageVerifier.
            result = PackageVerifier.getInstance().isTrustedPackage(getApplicationContext(), callingActivity.getPackageName());
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.traceCurrentMethod();
        // Only the key-down of Back is consumed here; other keys and the key-up go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // The key is still consumed inside the busy window, so a quick double press
                    // runs onBackAction once.
                    if (guardBusy()) return true;
                    onBackAction();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The first call returns false and opens a 300 ms busy window; any call inside that window
     * returns true. Example: a back press at 0 ms goes ahead, a second press at 100 ms is
     * swallowed, and a press at 400 ms goes ahead because message 700 has cleared the flag by
     * then.
     */
    protected boolean guardBusy() {
        boolean ret = false;
        if (busy) {
            ret = true;
        } else {
            busy = true;
            handler.sendEmptyMessageDelayed(700, 300L);
        }
        return ret;
    }

    private void clearBusy() {
        busy = false;
    }

    private void showProgressDialog(DialogListener listener, String title, String message,
                             String positiveText, String negativeText, boolean targetCenter, boolean dim,
                             boolean determined, int max) {
        Logger.traceCurrentMethod();

        // Any earlier progress dialog is dismissed first, so the field never loses track of a
        // dialog that is still showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        Window window = progressDialog.getWindow();

        if (title != null && !title.equals("")) {
            progressDialog.setTitle(title);
        }
        if (message != null && !message.equals("")) {
            progressDialog.setMessage(message);
        }
        // The back key and outside touches never close it; only hideProgress or a replacement
        // does.
        progressDialog.setCancelable(false);
        if (determined) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(max);
        } else {
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // The dialog is centred by default; otherwise it is pinned to the bottom of the screen.
        if (!targetCenter) {
            if(window!= null) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
        // A button is added only when its text is non-empty, and unlike those in showAlertDialog,
        // its callback does not clear the busy flag.
        if (positiveText != null && !positiveText.equals("")) {
            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, (dialog, which) -> {
                if (listener != null) listener.onPositive();
            });
        }
        if (negativeText != null && !negativeText.equals("")) {
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, (dialog, which) -> {
                if (listener != null) listener.onNegative();
            });
        }
        if (dim) {
            if(window!= null) {
                window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        progressDialog.show();
    }


    protected void hideProgress() {
        Logger.traceCurrentMethod();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showAlertDialog(final DialogListener listener, String title, String message,
                                 boolean cancelable, String positiveText, String negativeText, String neutralText) {
        Logger.traceCurrentMethod();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(cancelable);

        if (positiveText != null && !positiveText.equals("")) {
            // Each button runs the listener first and then ends the busy window early, so the next
            // back action is accepted without waiting for the 300 ms message.
            alert.setPositiveButton(positiveText, (dialog, which) -> {
                if (listener != null) listener.onPositive();
                clearBusy();
            });
        }
        if (negativeText != null && !negativeText.equals("")) {
            alert.setNegativeButton(negativeText, (dialog, which) -> {
                if (listener != null) listener.onNegative();
                clearBusy();
            });
        }
        if (neutralText != null && !neutralText.equals("")) {
            alert.setNeutralButton(neutralText, (dialog, which) -> {
                if (listener != null) listener.onNeutral();
                clearBusy();
            });
        }
        alertDialog = alert.create();
        alertDialog.show();
    }

    private void showDialog(DialogData dialogData) {
        // A null payload shows nothing.
        if (dialogData != null) {
            Logger.traceCurrentMethod();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(dialogData.title);
            alert.setMessage(dialogData.message);
            alert.setCancelable(dialogData.cancelable);
            // One holder is shared by all three buttons, so after a press it holds the value for
            // whichever button was chosen.
            Holder<DialogData.ButtonType> holder = dialogData.holder;
            if (dialogData.hasPositive) {
                alert.setPositiveButton(dialogData.positiveText, new OkDialogListener(holder));
            }
            if (dialogData.hasNegative) {
                alert.setNegativeButton(dialogData.negativeText, new RetryDialogListener(holder));
            }
            if (dialogData.hasNeutral) {
                alert.setNeutralButton(dialogData.neutralText, new CancelDialogListener(holder));
            }
            alert.create().show();
        }
    }

    /**
     * Ok, Retry and Cancel dialog listeners call these to keep the pressed button in the holder.
     */
    static void onOkClick(Holder<DialogData.ButtonType> holder, DialogInterface dialog, int which) {
        // dialog and which are not read; the only effect is the holder's new value.
        holder.setValue(DialogData.ButtonType.OK);
    }

    static void onRetryClick(Holder<DialogData.ButtonType> holder, DialogInterface dialog, int which) {
        holder.setValue(DialogData.ButtonType.RETRY);
    }

    static void onCancelClick(Holder<DialogData.ButtonType> holder, DialogInterface dialog, int which) {
        holder.setValue(DialogData.ButtonType.CANCEL);
    }
}
