package com.example.sameow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Mode of the credential-screen request in flight. fallbackCredential sets it and
     * onActivityResult reads it, because the result only carries request code 701.
     */
    private int pendingMode;

    /**
     * Preferences file and key for the lock flag. A missing key reads as false, so a fresh install
     * starts unlocked.
     */
    private static final String PREF = "gb_security";
    private static final String KEY_BIO = "biometric";

    private static final String CHANNEL_ID = "globalcex_alerts";
    private static final int NOTIF_ID = 2213;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WebView oluştur
        webView = new WebView(this);
        // The WebView is the whole content view, so no layout is inflated.
        setContentView(webView);

        // WebView ayarları
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadsImagesAutomatically(true);

        // Özel WebViewClient ile içe dönük linkleri biz yakalayalım
        webView.setWebViewClient(new NativeWebViewClient(this));

        // Bildirim izni (13+)
        ensureNotificationPermission();

        // Açılış politikası
        if (isLockEnabled()) {
            // Zorunlu biyometrik doğrulama
            requestBiometric(1);
        } else {
            // Açık mod
            loadWeb();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView history first, so the back key leaves the activity only
        // when no earlier page is left.
        if (webView.canGoBack()) webView.goBack(); else super.onBackPressed();
    }

    /* ---------- WebView köprüsü: URL yakalama ---------- */

    /** WebViewClient bu metodla gömülü URL’leri gönderir. true dönersek sayfa yüklenmez. */
    public boolean handleUrl(String url) {
        // Only an exact string match counts, so a trailing slash, a query or a case change falls
        // through to a normal load. Returning true cancels the navigation, so the custom scheme
        // never reaches the WebView.
        if (url.equals("globalcex://biometric/enable")) {
            requestBiometric(2); // açmadan önce doğrula
            return true;
        } else if (url.equals("globalcex://biometric/disable")) {
            requestBiometric(3); // kapatmadan önce doğrula
            return true;
        } else if (url.equals("globalcex://notify")) {
            showNotification();
            return true;
        }
        return false;
    }

    /** Biyometrik doğrulama iste (mode=1 açılış, mode=2 kilidi açma, mode=3 kilidi kapatma); API 29 altında cihaz kilidine düşer */
    public void requestBiometric(final int mode) {
        // BiometricPrompt with a device-credential option needs API 29. Older devices go straight
        // to the keyguard confirmation screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                    .setTitle("NovaTrade")
                    .setSubtitle("Parmak izi / yuz veya cihaz kilidi ile dogrulayin")
                    .setDeviceCredentialAllowed(true)
                    .build();
            // The CancellationSignal is not kept, so the prompt ends only through the user or an
            // error, and both reach NativeBioCallback with this mode.
            prompt.authenticate(new CancellationSignal(), getMainExecutor(), new NativeBioCallback(this, mode));
        } else {
            fallbackCredential(mode);
        }
    }

    /** PIN/Pattern/Password fallback + (mode=1 ise başarısızda uygulamayı kapat) */
    public void fallbackCredential(int mode) {
        pendingMode = mode;
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Intent i = km.createConfirmDeviceCredentialIntent("NovaTrade", "Parmak izi / yuz veya cihaz kilidi ile dogrulayin");
        // The intent is null when the device has no secure lock screen. In that case mode 1 just
        // loads the site, and modes 2 and 3 both clear the lock flag.
        if (i != null) {
            startActivityForResult(i, 701);
        } else {
            if (mode == 1) {
                loadWeb();
            } else {
                disableLock();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels or fails, mode 1 closes the activity, mode 2 clears the flag, and
        // mode 3 leaves the flag as it was.
        if (requestCode == 701) {
            if (resultCode == RESULT_OK) {
                onBioSuccess(pendingMode);
            } else {
                if (pendingMode == 1) finish(); else if (pendingMode == 2) disableLock();
            }
        }
    }

    /** Başarılı biyometrik sonrası akış */
    public void onBioSuccess(int mode) {
        // Mode 2 sets the flag and then posts the notification by sending the notify URL through
        // handleUrl. Mode 3 clears the flag. Any other mode, including 1, loads the site.
        if (mode == 2) {
            setLockEnabled(true);
            // bildirim şemasını yükle
            handleUrl("globalcex://notify");
        } else if (mode == 3) {
            disableLock();
        } else {
            loadWeb();
        }
    }

    /* ---------- Kilit durumu ve WebView ---------- */

    public boolean isLockEnabled() {
        return getSharedPreferences(PREF, MODE_PRIVATE).getBoolean(KEY_BIO, false);
    }
    public void setLockEnabled(boolean v) {
        getSharedPreferences(PREF, MODE_PRIVATE).edit().putBoolean(KEY_BIO, v).apply();
    }
    public void disableLock() {
        // Reloading keeps the user on the current page after the flag changes, instead of going
        // back to the start URL.
        setLockEnabled(false);
        webView.reload();
    }
    public void loadWeb() {
        webView.loadUrl("https://novatrade.example/");
    }

    /* ---------- Bildirim ---------- */

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showNotification() {
        // A channel whose id already exists is not created again. The fixed NOTIF_ID makes each
        // call replace the previous notification rather than add a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "NovaTrade Bildirimleri", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(ch);
            Notification n = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("NovaTrade")
                    .setContentText("Yeni bildiriminiz var. Uygulamay\u0131 acarak ayrintilari goruntuleyin.")
                    .setAutoCancel(true)
                    .build();
            nm.notify(NOTIF_ID, n);
        }
    }

    public void ensureNotificationPermission() {
        // Runtime notification permission exists only from API 33. The request is asynchronous, so
        // onCreate goes on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 913);
            }
        }
    }
}
