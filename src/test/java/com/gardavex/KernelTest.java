/*
 * Runs every test twice, once per web view kernel type, through a parameterized Robolectric
 * runner. Each test calls start to launch MainActivity with an edited config, then drives the
 * shadow web view's clients, history and listeners, together with the activity's views. The tests
 * check loading and errors, link routing, back handling, popups, file choosing, downloads,
 * full-screen video, refresh, lifecycle and the bottom menu. Each start call replaces mController,
 * mActivity and mPage, so a test that starts several times works only with its latest activity.
 */
package com.gardavex;

import static com.gardavex.AppLauncher.installViewer;
import static com.gardavex.AppLauncher.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavex.activity.MainActivity;
import com.gardavex.model.ConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Pages in the web view, in the system kernel (webViewType 0) and the X5 kernel (1).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class KernelTest {

    /**
     * The home address the launched config is expected to load; assertions compare loaded URLs
     * with it and build sub-page addresses from it.
     */
    private static final String HOME = "http://m.shop-demo.example";

    /**
     * The name pattern puts the kernel type into each test's display name; each Object[] holds the
     * single constructor argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "webViewType={0}")
    public static Collection<Object[]> kernels() {
        // Type 0 makes mswebview visible and type 1 makes webview visible, as
        // configuredSiteLoadsInTheChosenKernel checks.
        return Arrays.asList(new Object[]{0}, new Object[]{1});
    }

    /**
     * The kernel type for this run; start writes it into the config before the test's own edit, so
     * an edit can still override it.
     */
    private final int mType;
    /**
     * Kept so lifecycleReachesTheWebView can pause, stop and destroy the same activity.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mPage;

    public KernelTest(int type) {
        mType = type;
    }

    /**
     * Sets the kernel type first and applies the test's edits after it. Clearing the next started
     * activities at the end drops any intents fired during launch, so nextStarted returns only
     * what the test itself triggers.
     */
    private void start(Consumer<ConfigModel> edit) {
        mController = AppLauncher.launch(config -> {
            config.setWebViewType(mType);
            edit.accept(config);
        });
        mActivity = mController.get();
        mPage = AppLauncher.page(mActivity);
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /**
     * The clients are read from the shadow of mPage, so they belong to whichever web view the
     * latest start returned.
     */
    private WebViewClient client() {
        return shadowOf(mPage).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(mPage).getWebChromeClient();
    }

    private String loaded() {
        return shadowOf(mPage).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Builds a main-frame GET request with a user gesture, no redirect and no headers, so only the
     * URL differs between calls to shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void configuredSiteLoadsInTheChosenKernel() {
        start(config -> { });
        View system = mActivity.findViewById(R.id.mswebview);
        View x5 = mActivity.findViewById(R.id.webview);
        // Exactly one kernel view is visible: with type 0, mswebview is VISIBLE and webview is
        // GONE, and type 1 is the reverse.
        assertEquals(mType == 0 ? View.VISIBLE : View.GONE, system.getVisibility());
        assertEquals(mType == 1 ? View.VISIBLE : View.GONE, x5.getVisibility());
        assertEquals(HOME, loaded());
        assertTrue(mPage.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void loadingViewShowsLoadingThenGoesOrShowsTheError() {
        start(config -> { });
        View loading = mActivity.mLoadingView;
        TextView message = loading.findViewById(R.id.loading_message);
        // At launch, both the loading view and its progress bar are visible before any page event
        // arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, mActivity.mLoadingView.getProgressBar().getVisibility());

        // A page start followed by a finish with no error in between hides the loading view.
        client().onPageStarted(mPage, HOME, null);
        client().onPageFinished(mPage, HOME);
        assertEquals(View.GONE, loading.getVisibility());

        // An error reported between start and finish keeps the view up, showing the failure text
        // and the retry button.
        client().onPageStarted(mPage, HOME, null);
        client().onReceivedError(mPage, WebViewClient.ERROR_CONNECT, "failed", HOME);
        client().onPageFinished(mPage, HOME);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(mActivity.getString(R.string.web_browser_loading_fail), message.getText().toString());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_retry).getVisibility());

        // Removing the active network switches the text shown for the next error to the no-network
        // message.
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client().onReceivedError(mPage, WebViewClient.ERROR_CONNECT, "failed", HOME);
        client().onPageFinished(mPage, HOME);
        assertEquals(mActivity.getString(R.string.web_browser_loading_fail_no_network), message.getText().toString());

        // Retry reloads the current history entry, here HOME/failed, and leaves mIsLoadingError
        // false.
        shadowOf(mPage).pushEntryToHistory(HOME + "/failed");
        loading.findViewById(R.id.loading_retry).performClick();
        assertEquals(HOME + "/failed", loaded());
        assertFalse(mActivity.mIsLoadingError);

        // The close button finishes the activity.
        loading.findViewById(R.id.loading_close).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void loadingStateIsCheckedThreeSecondsAfterStart() {
        start(config -> { });
        // An error right after launch, followed by three seconds of main-looper time, leaves the
        // loading view and its message visible.
        client().onReceivedError(mPage, WebViewClient.ERROR_CONNECT, "failed", HOME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, mActivity.mLoadingView.getVisibility());
        assertEquals(View.VISIBLE, mActivity.mLoadingView.findViewById(R.id.loading_message).getVisibility());

        // Clearing the error flag and sending message 10001 by hand, then idling the looper, hides
        // the loading view.
        mActivity.mIsLoadingError = false;
        mActivity.mMainHandler.sendEmptyMessage(10001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mActivity.mLoadingView.getVisibility());
    }

    @Test
    public void realHomeAddressIsFetchedAndLoaded() throws Exception {
        // The server's body is itself the address: with setLoadRealAddressByUrl on, the response
        // text from the config URL is loaded and stored in mRealHomeUrl. The result arrives
        // asynchronously, hence waitFor.
        try (TestServer server = new TestServer(200, "http://real.example/home".getBytes(StandardCharsets.UTF_8))) {
            start(config -> {
                config.setLoadRealAddressByUrl(true);
                config.setUrl(server.url());
            });
            waitFor(() -> "http://real.example/home".equals(loaded()));
            assertEquals("http://real.example/home", mActivity.mRealHomeUrl);
        }
    }

    @Test
    public void realHomeAddressThatIsNoAddressOrFailsShowsTheError() throws Exception {
        // Two failing cases run in turn: a 200 whose body is not an address, and a 500 with an
        // empty body. Each case waits for the retry button and checks that no real home address
        // was stored.
        for (TestServer server : List.of(new TestServer(200, "closed".getBytes(StandardCharsets.UTF_8)),
                new TestServer(500, new byte[0]))) {
            // try (server) closes each server after its case, even when an assertion fails.
            try (server) {
                start(config -> {
                    config.setLoadRealAddressByUrl(true);
                    config.setUrl(server.url());
                });
                View retry = mActivity.mLoadingView.findViewById(R.id.loading_retry);
                waitFor(() -> retry.getVisibility() == View.VISIBLE);
                assertNull(mActivity.mRealHomeUrl);
            }
        }
    }

    @Test
    public void pageLinksFollowTheSchemeRules() {
        start(config -> { });
        // Viewers for the three schemes are installed so that each scheme link below has an
        // activity to start.
        installViewer("zxing");
        installViewer("mqqwpa");
        installViewer("weixin");
        // A link on the home site stays in the page: it is not overridden and nothing is started.
        assertFalse(client().shouldOverrideUrlLoading(mPage, request(HOME + "/next")));
        assertNull(nextStarted());

        assertTrue(client().shouldOverrideUrlLoading(mPage, request("intent://scan/#Intent;scheme=zxing;package=x;end")));
        assertEquals("zxing://scan/#Intent", nextStarted().getDataString());

        assertTrue(client().shouldOverrideUrlLoading(mPage, request("mqqwpa://im/chat?chat_type=wpa&uin=42&version=1")));
        String chat = nextStarted().getDataString();
        // Only the prefix, and uin=42 at the end of the data, are pinned, so the other query
        // parameters may be reordered.
        assertTrue(chat, chat.startsWith("mqqwpa://im/chat?") && chat.endsWith("uin=42"));

        assertTrue(client().shouldOverrideUrlLoading(mPage, request("weixin://dl/chat")));
        assertEquals("weixin://dl/chat", nextStarted().getDataString());

        // After a touch-down that is never followed by an up, even a link on the home site is
        // overridden.
        mPage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(client().shouldOverrideUrlLoading(mPage, request(HOME + "/held")));
    }

    @Test
    public void backSkipsHistoryEntriesOfTheCurrentPage() {
        start(config -> config.setExitMode(MainActivity.DIRECT_EXIT_MODE));
        // The history is a, b, b with b current: one back press skips both b entries and lands on
        // a without finishing.
        shadowOf(mPage).pushEntryToHistory("http://a.example/");
        shadowOf(mPage).pushEntryToHistory("http://b.example/");
        shadowOf(mPage).pushEntryToHistory("http://b.example/");
        mActivity.onBackPressed();
        assertEquals("http://a.example/", mPage.getUrl());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void backExitsWhenEveryHistoryEntryIsTheCurrentPage() {
        start(config -> config.setExitMode(MainActivity.DIRECT_EXIT_MODE));
        // When every history entry equals the current page, back has nowhere to go, and direct
        // exit mode finishes the activity.
        shadowOf(mPage).pushEntryToHistory("http://b.example/");
        shadowOf(mPage).pushEntryToHistory("http://b.example/");
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backWithoutHistoryFollowsTheExitMode() {
        start(config -> config.setExitMode(MainActivity.DIRECT_EXIT_MODE));
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());

        // Each start builds a new activity, so the double-click count begins fresh. The first
        // press only shows the hint toast and the second finishes.
        start(config -> config.setExitMode(MainActivity.DOUBLE_CLICK_EXIT_MODE));
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals("连点两次退出应用", ShadowToast.getTextOfLatestToast());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());

        start(config -> config.setExitMode(MainActivity.DIALOG_EXIT_MODE));
        mActivity.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(mActivity.isFinishing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the positive button run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void popupWindowOpensOverThePageAndCloses() {
        start(config -> { });
        WebView popupPage = AppLauncher.openPopup(mActivity);
        // withPopup is the layout's child count while one popup is open.
        int withPopup = mActivity.mWebViewLayout.getChildCount();
        shadowOf(popupPage).pushEntryToHistory("http://popup.example/1");
        shadowOf(popupPage).pushEntryToHistory("http://popup.example/2");
        // Back first walks the popup's own history from 2 to 1 and keeps it open; the next back,
        // with no popup history left, removes it.
        mActivity.onBackPressed();
        assertEquals("http://popup.example/1", popupPage.getUrl());
        assertEquals(withPopup, mActivity.mWebViewLayout.getChildCount());
        mActivity.onBackPressed();
        assertEquals(withPopup - 1, mActivity.mWebViewLayout.getChildCount());

        AppLauncher.openPopup(mActivity);
        mPage.loadUrl("http://elsewhere.example/");
        // home() closes an open popup and loads HOME again, even after the main page has moved
        // elsewhere.
        mActivity.home();
        assertEquals(withPopup - 1, mActivity.mWebViewLayout.getChildCount());
        assertEquals(HOME, loaded());

        AppLauncher.openPopup(mActivity);
        AppLauncher.openPopup(mActivity);
        // After two openPopup calls the count is still withPopup, so the layout holds only one
        // popup at a time, and one back removes it.
        assertEquals(withPopup, mActivity.mWebViewLayout.getChildCount());
        mActivity.onBackPressed();
        assertEquals(withPopup - 1, mActivity.mWebViewLayout.getChildCount());
    }

    @Test
    public void fileChooserAnswersThePage() {
        start(config -> { });
        List<Uri[]> answers = new ArrayList<>();
        // The chooser is started for request code 1. An OK result carrying data gives the callback
        // a one-element array with that Uri.
        assertTrue(chrome().onShowFileChooser(mPage, answers::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        chrome().onShowFileChooser(mPage, answers::add, null);
        chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        // A cancelled result still answers the callback, with null, so answers grows to two
        // entries.
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void downloadGoesToAViewer() {
        start(config -> { });
        String file = HOME + "/app.apk";
        // Starting a download fires ACTION_VIEW on the file's URL instead of saving it inside the
        // app.
        shadowOf(mPage).getDownloadListener().onDownloadStart(file, "agent", "", "application/octet-stream", 10);
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(file, viewer.getDataString());
    }

    @Test
    public void fullScreenVideoTakesTheWindowAndGivesItBack() {
        start(config -> { });
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        // The flags are saved before the video is shown, so restoring them can be checked exactly.
        int flags = decor.getSystemUiVisibility();
        View video = new View(mActivity);
        boolean[] hidden = {false};
        // Showing the custom view attaches it to the decor view, sets the fullscreen flag and
        // requests landscape. Hiding it detaches the view, restores the saved flags, returns to
        // portrait and runs the hide callback.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());

        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(flags, decor.getSystemUiVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertTrue(hidden[0]);
    }

    @Test
    public void pullToRefreshReloadsAndProgressDrivesTheBar() {
        start(config -> { });
        // Pull-to-refresh is disabled under the default config.
        assertFalse(mActivity.mSwipeLayout.isEnabled());

        start(config -> {
            config.setSupportPullToRefresh(true);
            config.setLoadingAnimationType(1);
        });
        assertTrue(mActivity.mSwipeLayout.isEnabled());
        shadowOf(mPage).pushEntryToHistory(HOME + "/page");
        // onRefresh reloads the current history entry.
        mActivity.onRefresh();
        assertEquals(HOME + "/page", loaded());

        // With loading animation type 1, progress below 100 shows the bar at that value and keeps
        // the refresh spinner going; 100 hides the bar and stops the spinner.
        chrome().onProgressChanged(mPage, 40);
        assertEquals(View.VISIBLE, mActivity.mProgressBar.getVisibility());
        assertEquals(40, mActivity.mProgressBar.getProgress());
        assertTrue(mActivity.mSwipeLayout.isRefreshing());
        chrome().onProgressChanged(mPage, 100);
        assertEquals(View.GONE, mActivity.mProgressBar.getVisibility());
        assertFalse(mActivity.mSwipeLayout.isRefreshing());
    }

    @Test
    public void lifecycleReachesTheWebView() {
        start(config -> { });
        // Resume reaches the web view at launch, and pause passes through the controller.
        assertTrue(shadowOf(mPage).wasOnResumeCalled());
        mController.pause();
        assertTrue(shadowOf(mPage).wasOnPauseCalled());
        // The kernel view is looked up before destroy so that its detachment can be checked
        // afterwards.
        View view = mActivity.findViewById(mType == 0 ? R.id.mswebview : R.id.webview);
        WebView popupPage = AppLauncher.openPopup(mActivity);
        // Destroying the activity destroys both the main and the popup web views, removes the
        // kernel view from its parent and shows the exit toast.
        mController.stop().destroy();
        assertTrue(shadowOf(mPage).wasDestroyCalled());
        assertTrue(shadowOf(popupPage).wasDestroyCalled());
        assertNull(view.getParent());
        assertEquals(mActivity.getString(R.string.you_have_exit_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomMenuShowsItsItemsAndRunsThem() {
        // An empty title colour gives the menu a black background.
        start(config -> config.setTitleColor(""));
        LinearLayout menu = mActivity.mBottomMenu;
        assertEquals(5, menu.getChildCount());
        assertEquals(Color.BLACK, ((ColorDrawable) menu.getBackground()).getColor());
        LinearLayout first = (LinearLayout) menu.getChildAt(0);
        // Each cell holds the icon first and the label second.
        ImageView icon = (ImageView) first.getChildAt(0);
        TextView text = (TextView) first.getChildAt(1);
        // When not pressed, the icon is tinted with #00ffff using SRC_ATOP and the label uses the
        // same colour; when pressed, the tint is #00ff00.
        PorterDuffColorFilter normal = new PorterDuffColorFilter(Color.parseColor("#00ffff"), PorterDuff.Mode.SRC_ATOP);
        assertEquals(Color.parseColor("#00ffff"), text.getCurrentTextColor());
        assertEquals(normal, icon.getColorFilter());

        first.setPressed(true);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#00ff00"), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        first.setPressed(false);

        // Clicking the first item loads the portal address and puts the tint back to normal. The
        // third item clears the cache and shows its toast.
        first.performClick();
        assertEquals("http://www.portal-demo.example", loaded());
        assertEquals(normal, icon.getColorFilter());

        menu.getChildAt(2).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }
}
