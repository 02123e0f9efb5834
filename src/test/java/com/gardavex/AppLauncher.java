package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.gardavex.activity.MainActivity;
import com.gardavex.activity.SplashActivity;
import com.gardavex.model.ConfigModel;
import com.gardavex.view.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the app as Android does: the launcher loads res/raw/config, then opens MainActivity.
 * A test may change the loaded config before MainActivity reads it.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /**
     * The edit runs after the splash has requested MainActivity but before MainActivity is built,
     * so it sees the edited config; the splash's own intent is reused so its extras reach
     * MainActivity.
     */
    public static ActivityController<MainActivity> launch(Consumer<ConfigModel> edit) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity only after the config has loaded, so a pending started
        // activity signals that loading is done.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        edit.accept(MainApplication.getConfigModel());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    public static MainActivity start() {
        return launch(config -> { }).get();
    }

    /** The android.webkit.WebView that shows the page: MSWebView, or the system view inside X5WebView. */
    public static WebView page(MainActivity activity) {
        X5WebView x5 = activity.findViewById(R.id.webview);
        // A visible X5WebView means that path is in use, and its getView returns the inner
        // android.webkit.WebView; otherwise the separate mswebview renders the page.
        return x5.getVisibility() == View.VISIBLE ? (WebView) x5.getView() : activity.findViewById(R.id.mswebview);
    }

    /** Has the page open a popup window (onCreateWindow) and answers the popup's android.webkit.WebView. */
    public static WebView openPopup(MainActivity activity) {
        WebView page = page(activity);
        // Records the current last child so the assertion below can prove that a new view was
        // appended.
        View last = activity.mWebViewLayout.getChildAt(activity.mWebViewLayout.getChildCount() - 1);
        // The message carries a WebViewTransport on a main-looper handler; the chrome client is
        // expected to put the popup's WebView into it and send it.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, page.new WebViewTransport());
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message));
        // Delivers the posted message so the popup view is added before the layout is inspected
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = activity.mWebViewLayout.getChildAt(activity.mWebViewLayout.getChildCount() - 1);
        assertNotSame(last, popup);
        return popup instanceof X5WebView ? (WebView) ((X5WebView) popup).getView() : (WebView) popup;
    }

    /** Lets the app find an activity for ACTION_VIEW links of this scheme. */
    public static void installViewer(String scheme) {
        // Putting the scheme in the class name gives each scheme its own activity; a repeated call
        // for the same scheme reuses the activity but adds the filter again.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View" + scheme);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(viewer);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; the failure message includes the latest toast as a hint.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeps 5 ms between rounds so that background threads get time to post their
                // results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
