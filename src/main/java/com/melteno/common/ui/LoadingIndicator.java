/*
 * Keeps at most one indeterminate progress dialog app-wide in static fields. Every show first
 * dismisses the current dialog, and a fresh UUID token marks each dialog that did show. The timed
 * variant captures that token and, after the delay, dismisses only if the same dialog is still
 * current, so a stale timer cannot close a newer dialog.
 */
package com.melteno.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.AppContext;
import com.melteno.common.R;

import java.util.UUID;

public class LoadingIndicator {
    @Nullable
    static ProgressDialog sProgressDialog;
    @Nullable
    static String sUUID;

    /**
     * Uses the ui_progress_waiting string resource as the message.
     */
    public static void showProgress(@NonNull final Context context, final boolean cancellable) {
        showProgress(context, context.getString(R.string.ui_progress_waiting), cancellable);
    }

    public static void showProgress(final @NonNull Context activity, final @NonNull String message) {
        _show(activity, message, true);
    }

    public static void showProgress(final @NonNull Context activity, final @NonNull String message, final boolean cancelable) {
        _show(activity, message, cancelable);
    }

    /**
     * Timed dialogs are never cancelable by the user; they close through dismiss or the timeout.
     */
    public static void showProgress(final @NonNull Context activity, final @NonNull String message, final long timeoutInMills) {
        _show(activity, message, false);
        // If show failed, sUUID is null here and the timer does nothing.
        final String uuid = sUUID;
        AppContext.getInstance().getHandler().postDelayed(() -> {
            if (sProgressDialog != null) {
                if (sUUID != null && sUUID.equals(uuid)) {
                    dismiss();
                }
            }
        }, timeoutInMills);
    }

    public static void dismiss() {
        if (sProgressDialog != null) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                AppContext.recordException(e);
            }
            // Cleared even when dismiss throws, so the next show starts fresh.
            sProgressDialog = null;
        }
        if (sUUID != null) {
            sUUID = null;
        }
    }

    private static void _show(final @NonNull Context context, final @NonNull String message, final boolean cancellable) {
        dismiss();
        if (sProgressDialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancellable);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
                // Both fields are set only after show succeeds; a failed show leaves both null.
                sProgressDialog = progressDialog;
                sUUID = UUID.randomUUID().toString();
            } catch (Exception e) {
                AppContext.recordException(e);
            }
        }
    }
}
