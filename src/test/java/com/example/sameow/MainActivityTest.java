/*
 * Robolectric tests drive MainActivity through its start, lock and link handling, and check the
 * preference it stores, the URL its WebView loads, notifications it posts and what it asks of the
 * system. Each test fixes the stored lock flag before launching, so it chooses whether the
 * activity opens straight to the site or waits for a biometric prompt. The prompt is then answered
 * from the shadow session, and an error on a secure device leads to the device-credential screen.
 * Links reach the activity only through the WebView's own client, in both the String and request
 * overloads.
 */
package com.example.sameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://novatrade.example/";

    /**
     * The flag is written with commit, not apply, so it is on disk before setup runs create, start
     * and resume and the activity reads it.
     */
    private static MainActivity launch(boolean lock) {
        prefs().edit().putBoolean("biometric", lock).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gb_security", Context.MODE_PRIVATE);
    }

    private static boolean lockOn() {
        return prefs().getBoolean("biometric", false);
    }

    /**
     * Assumes the WebView is the only or first child of the content frame, as it is when the
     * activity passes it straight to setContentView.
     */
    private static WebView webView(MainActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Null while nothing has been loaded, which is how tests see that the lock is still holding
     * the page back.
     */
    private static String loaded(MainActivity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /** A link the page follows, through the WebView's own client. */
    private static boolean follow(MainActivity a, String url) {
        return shadowOf(webView(a)).getWebViewClient().shouldOverrideUrlLoading(webView(a), url);
    }

    /**
     * Every proxy method returns the parsed Uri, so the client may only call getUrl on it; a
     * boolean method such as isForMainFrame would throw when the Uri is cast.
     */
    private static boolean followRequest(MainActivity a, String url) {
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
        return shadowOf(webView(a)).getWebViewClient().shouldOverrideUrlLoading(webView(a), r);
    }

    private static void prompt(boolean success) {
        if (success) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "locked out");
        }
        // Prompt callbacks and what they trigger are posted to the main looper, so it is drained
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without this the keyguard reports an unsecured device, and a prompt error then loads the
     * site with no credential step.
     */
    private static void secureDevice() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /** Answers the device-credential screen, which must have been asked for with request 701. */
    private static void credential(MainActivity a, int result) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(701, asked.requestCode);
        shadowOf(a).receiveResult(asked.intent, result, null);
    }

    /**
     * Null when nothing with that id has been posted.
     */
    private static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void startWithLockOffLoadsSite() {
        MainActivity a = launch(false);
        WebSettings s = webView(a).getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getLoadsImagesAutomatically());
        assertTrue(shadowOf(webView(a)).getWebViewClient() instanceof NativeWebViewClient);
        assertEquals(SITE, loaded(a));
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenNotGranted() {
        // A fresh app has not granted the permission, so the first launch must ask for it with
        // request code 913.
        ShadowActivity.PermissionsRequest asked = shadowOf(launch(false)).getLastRequestedPermission();
        assertEquals(913, asked.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Each launch gets a new activity and shadow, so null here means this second activity
        // asked for nothing.
        assertNull(shadowOf(launch(false)).getLastRequestedPermission());
    }

    @Test
    public void startWithLockOnLoadsOnlyAfterPrompt() {
        MainActivity a = launch(true);
        assertNull(loaded(a));
        prompt(true);
        assertEquals(SITE, loaded(a));
    }

    @Test
    public void promptErrorFallsBackToCredentialScreen() {
        secureDevice();
        MainActivity ok = launch(true);
        prompt(false);
        credential(ok, Activity.RESULT_OK);
        assertEquals(SITE, loaded(ok));

        // The flag is written again by launch, and the same secured device now cancels the
        // credential screen, which must finish the activity unloaded.
        MainActivity cancelled = launch(true);
        prompt(false);
        credential(cancelled, Activity.RESULT_CANCELED);
        assertTrue(cancelled.isFinishing());
        assertNull(loaded(cancelled));
    }

    @Test
    public void promptErrorWithoutDeviceLockLoadsSite() {
        MainActivity a = launch(true);
        prompt(false);
        assertEquals(SITE, loaded(a));
    }

    @Test
    public void enableLinkTurnsLockOnAndNotifies() {
        MainActivity a = launch(false);
        // True means the client took the link; the flag must stay off until the prompt it opens
        // succeeds.
        assertTrue(follow(a, "globalcex://biometric/enable"));
        assertFalse(lockOn());
        prompt(true);
        assertTrue(lockOn());
        assertEquals("globalcex_alerts", notification(2213).getChannelId());
    }

    @Test
    public void disableLinkTurnsLockOff() {
        MainActivity a = launch(true);
        // The first success unlocks the start, the second confirms the disable link.
        prompt(true);
        assertTrue(follow(a, "globalcex://biometric/disable"));
        prompt(true);
        assertFalse(lockOn());
        assertEquals(SITE, loaded(a));
    }

    @Test
    public void cancelledCheckLeavesLockAsItWas() {
        secureDevice();
        MainActivity off = launch(false);
        // An error then a cancelled credential must leave the flag off and the already loaded page
        // in place.
        follow(off, "globalcex://biometric/enable");
        prompt(false);
        credential(off, Activity.RESULT_CANCELED);
        assertFalse(lockOn());
        assertEquals(SITE, loaded(off));

        MainActivity on = launch(true);
        prompt(true);
        follow(on, "globalcex://biometric/disable");
        prompt(false);
        credential(on, Activity.RESULT_CANCELED);
        assertTrue(lockOn());
    }

    @Test
    public void notifyLinkPostsNotification() {
        MainActivity a = launch(false);
        assertTrue(followRequest(a, "globalcex://notify"));
        assertEquals("globalcex_alerts", notification(2213).getChannelId());
    }

    @Test
    public void otherLinksAreLeftToWebView() {
        MainActivity a = launch(false);
        // A scheme link with a misspelt host must not be taken, which shows the host is matched
        // exactly and not by prefix.
        for (String url : new String[] {"https://novatrade.example/markets", "globalcex://notfy"}) {
            assertFalse(follow(a, url));
            assertFalse(followRequest(a, url));
        }
        assertNull(notification(2213));
    }

    @Test
    public void backGoesBackOrCloses() {
        MainActivity a = launch(false);
        // With two entries one back step lands on the site root; the second has no history left,
        // so the activity finishes.
        shadowOf(webView(a)).pushEntryToHistory(SITE);
        shadowOf(webView(a)).pushEntryToHistory(SITE + "markets");
        a.onBackPressed();
        assertEquals(SITE, webView(a).getUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
