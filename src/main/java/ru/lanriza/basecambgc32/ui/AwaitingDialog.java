/*
 * Shows a blocking, indeterminate progress dialog for an activity, then changes its text or
 * removes it. The first show builds the dialog, and later calls only update its text while it
 * exists. updateText and hide pass their work to the UI thread through a zero-delay Timer task.
 * show, hide and the text-update runnable all hold the instance lock while touching the dialog
 * field, so an update that arrives after hide finds null and does nothing.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Wraps a single non-cancelable indeterminate ProgressDialog. At most one dialog is kept per
 * instance, and a null dialog means it is hidden.
 */
public class AwaitingDialog {
    private static final String TAG = LogUtils.makeLogTag(AwaitingDialog.class);

    private Activity activity;
    ProgressDialog dialog;

    public AwaitingDialog(Activity activity) {
        this.activity = activity;
    }

    public static AwaitingDialog show(Activity activity, String text) {
        AwaitingDialog awaitingDialog = new AwaitingDialog(activity);
        awaitingDialog.show(text);
        return awaitingDialog;
    }

    public synchronized void show(final String text) {
        LogUtils.LOGI(TAG, text);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(text);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);

            dialog.show();
        } else {
            // Calling show again while the dialog is visible keeps the same dialog and only
            // changes its message, and that change happens asynchronously.
            updateText(text);
        }
    }

    public void updateText(final String text) {
        LogUtils.LOGI(TAG, text);
        if (dialog == null) {
            return;
        }

        // The caller may be on any thread: the task runs on a Timer thread and then posts to the
        // UI thread, so the new message appears some time after this method returns.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AwaitingDialog.this) {
                            // The field is checked again under the lock because hide may have
                            // cleared it before this runnable ran, and in that case the message is
                            // dropped.
                            if (dialog != null) {
                                dialog.setMessage(text);
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(task, 0);
    }

    /**
     * After this, show builds a new dialog: the field is cleared at once, and the old dialog is
     * dismissed later on the UI thread.
     */
    public synchronized void hide() {
        // The dialog is kept in a local so the runnable dismisses this one, even if show has built
        // a new dialog in the meantime.
        final ProgressDialog shown = dialog;
        if (shown == null) {
            return;
        }
        dialog = null;

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                    }
                });
            }
        };
        timer.schedule(task, 0);
    }
}
