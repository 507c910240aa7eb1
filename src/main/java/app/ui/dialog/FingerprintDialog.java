/*
 * Shows a dialog while waiting for a fingerprint and reports the outcome to the listener given to
 * newInstance. onStart begins fingerprint authentication with a fresh cancellation signal; success
 * sets authenticated, closes the dialog and reports success. onDismiss always stops the scan and
 * reports a cancel unless authenticated was set first, so every close reaches the listener exactly
 * once.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import zalnovel.zema.R;

/**
 * Asks for a fingerprint. Fingerprint login is on once PREF_PASSWORD is kept.
 */
public class FingerprintDialog extends DialogFragment {

    public static final String PREF_PASSWORD = "pref_fingerprint_password";

    private Listener listener;
    private CancellationSignal cancellation;
    private boolean authenticated;

    public interface Listener {
        void onAuthenticated();

        void onCancelled();
    }

    public static FingerprintDialog newInstance(Listener listener) {
        FingerprintDialog dialog = new FingerprintDialog();
        dialog.listener = listener;
        return dialog;
    }

    public static boolean isEnabled(Context context) {
        // Only the presence of the key counts; its stored value is not read.
        return context.getSharedPreferences("prefs_noLoginRelated", Context.MODE_PRIVATE).contains(PREF_PASSWORD);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cancel button has no handler of its own; it just closes the dialog, which onDismiss
        // reports as cancelled.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.fingerprint_title)
                .setMessage(R.string.fingerprint_message)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new signal for each start, since the one from the last session is cancelled when the
        // dialog is dismissed.
        cancellation = new CancellationSignal();
        // No crypto object, flags 0 and a null handler; only success is handled, other callbacks
        // keep their default behavior.
        FingerprintManagerCompat.from(requireContext()).authenticate(null, 0, cancellation,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        // Set before dismiss so that onDismiss sees it and does not also report a
                        // cancel.
                        authenticated = true;
                        dismiss();
                        listener.onAuthenticated();
                    }
                }, null);
    }

    // Closing the dialog any other way than by a read fingerprint counts as cancelled
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the fingerprint scan however the dialog was closed.
        cancellation.cancel();
        if (!authenticated) {
            listener.onCancelled();
        }
    }
}
