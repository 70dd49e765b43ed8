/*
 * Passes the result of one BiometricPrompt session back to MainActivity, tagged with the mode the
 * prompt was opened for.
 */
package com.example.sameow;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.P)
public class NativeBioCallback extends BiometricPrompt.AuthenticationCallback {
    private MainActivity activity;
    private int mode;

    public NativeBioCallback(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult r) {
        activity.onBioSuccess(mode);
    }

    /**
     * Any terminal error, such as the user cancelling, falls back to the device-credential screen
     * with the same mode.
     */
    @Override
    public void onAuthenticationError(int code, CharSequence err) {
        activity.fallbackCredential(mode);
    }

    /**
     * A rejected attempt is not terminal, because the prompt stays open.
     */
    @Override
    public void onAuthenticationFailed() { /* kullanıcı tekrar deneyebilir */ }
}
