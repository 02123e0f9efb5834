/*
 * Robolectric tests that launch MainActivity through AppLauncher, each with its own ConfigModel
 * edits, then check how the window follows them. Display heights, layout sizes, orientation
 * qualifiers, raw touch events and history entries pushed into the shadow WebView stand for what a
 * device would do. The secure check is driven by a local TestServer and by a port with nothing
 * listening. The mController and mActivity fields always hold the latest launch.
 */
package com.gardavex;

import static com.gardavex.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardavex.activity.MainActivity;
import com.gardavex.model.ConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Window, status bar, keyboard, orientation, gestures and the secure check.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    /**
     * Set by start; each call replaces both fields, so later assertions in a test only see the
     * newest activity.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    /**
     * Hands edit to AppLauncher.launch so that each test can change the config for that launch; an
     * empty lambda keeps the defaults.
     */
    private void start(Consumer<ConfigModel> edit) {
        mController = AppLauncher.launch(edit);
        mActivity = mController.get();
    }

    private View root() {
        return mActivity.findViewById(R.id.activity_main);
    }

    @Test
    public void statusBarFollowsTheConfig() {
        start(config -> { });
        // With no edits, the root is yellow, the light-status-bar bit is clear and the root does
        // not fit system windows.
        assertEquals(Color.YELLOW, ((ColorDrawable) root().getBackground()).getColor());
        // Only the light-status-bar bit is compared; masking with it ignores any other system UI
        // flag the activity sets.
        int textMode = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        assertEquals(0, mActivity.getWindow().getDecorView().getSystemUiVisibility() & textMode);
        assertFalse(root().getFitsSystemWindows());

        // Text mode 1 sets the light-status-bar bit, and turning off background extension makes
        // the root fit system windows.
        start(config -> {
            config.setStatusBarTextColorMode(1);
            config.setSupportStatusBarBackgroundExtend(false);
        });
        assertEquals(textMode, mActivity.getWindow().getDecorView().getSystemUiVisibility() & textMode);
        assertTrue(root().getFitsSystemWindows());
    }

    @Test
    public void fullScreenHidesTheStatusBarAndKeepsThePageAboveTheKeyboard() {
        start(config -> config.setSupportFullScreen(true));
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first child of the content frame is the activity's own layout, whose height the
        // keyboard handling changes.
        View child = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The keyboard opens: the visible display frame loses half the screen.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Example: if full is 800, the display shrinks to 400, the child's height becomes 400, and
        // back at 800 it returns to MATCH_PARENT.
        int full = child.getRootView().getHeight();
        display.setHeight(full / 2);
        // The height is only recomputed on a global layout, so one is dispatched by hand after
        // each display change.
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, child.getLayoutParams().height);
        display.setHeight(full);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, child.getLayoutParams().height);
    }

    @Test
    public void bottomMenuHidesWhileTheKeyboardIsOpen() {
        start(config -> { });
        View root = root();
        int width = root.getWidth();
        int height = root.getHeight();
        // Laying the root out at half its height is how the test opens the keyboard; the full
        // height closes it and shows the menu again.
        root.layout(0, 0, width, height / 2);
        assertEquals(View.GONE, mActivity.mBottomMenu.getVisibility());
        root.layout(0, 0, width, height);
        assertEquals(View.VISIBLE, mActivity.mBottomMenu.getVisibility());
    }

    @Test
    public void orientationIsRequestedAndLandscapeHidesTheBottomMenu() {
        start(config -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        // The portrait request is checked first, then the qualifiers rotate the running activity
        // to landscape and back, with the bottom menu hiding and showing.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        assertEquals(View.GONE, mActivity.mBottomMenu.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        mController.configurationChange();
        assertEquals(View.VISIBLE, mActivity.mBottomMenu.getVisibility());
    }

    /**
     * Down at fromX and up at toX 50 ms later, both at height y, with no move events between them.
     */
    private static void swipe(View view, float fromX, float toX, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rightSwipeFromTheLeftEdgeGoesBack() {
        // Each pass launches afresh and pushes two entries, so the page shows b. A swipe from x
        // 150 is too far from the edge and never goes back; one from x 2 goes back to a only when
        // the option is on.
        for (boolean enabled : new boolean[]{false, true}) {
            start(config -> config.setSupportRightSlideGoBack(enabled));
            WebView page = mActivity.findViewById(R.id.mswebview);
            shadowOf(page).pushEntryToHistory("http://a.example/");
            shadowOf(page).pushEntryToHistory("http://b.example/");
            swipe(mActivity.getWindow().getDecorView(), 150, 300, 10);
            assertEquals("http://b.example/", page.getUrl());
            swipe(mActivity.getWindow().getDecorView(), 2, 200, 10);
            assertEquals(enabled ? "http://a.example/" : "http://b.example/", page.getUrl());
        }
        // This case swipes from the page's own left edge after a load, with three entries, so
        // going back lands on b.
        start(config -> config.setSupportRightSlideGoBack(true));
        WebView page = mActivity.findViewById(R.id.mswebview);
        for (String url : new String[]{"http://a.example/", "http://b.example/", "http://c.example/"}) {
            shadowOf(page).pushEntryToHistory(url);
        }
        // The page has loaded, so the loading view no longer covers it.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://c.example/", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://c.example/");
        // Robolectric's WebView takes neither a frame from the layout nor the touch: as on a device,
        // it gets the place of its layout and takes the touch after the kernel's listener saw it.
        page.setRight(mActivity.mWebViewLayout.getWidth());
        page.setBottom(mActivity.mWebViewLayout.getHeight());
        View.OnTouchListener kernel = shadowOf(page).getOnTouchListener();
        page.setOnTouchListener((view, event) -> {
            kernel.onTouch(view, event);
            return true;
        });
        // The swipe is given in screen coordinates, 2 px inside the page's left edge and 100 px
        // below its top.
        int[] onScreen = new int[2];
        page.getLocationOnScreen(onScreen);
        swipe(mActivity.getWindow().getDecorView(), onScreen[0] + 2, onScreen[0] + 200, onScreen[1] + 100);
        assertEquals("http://b.example/", page.getUrl());
    }

    @Test
    public void kernelSwipesGoBackAndForwardOnTheirFlag() {
        // Type 0 turns on only right-slide-go-back and type 1 only the forward-back gesture; each
        // must still let a swipe on the page go back and then forward.
        for (int type = 0; type <= 1; type++) {
            int webViewType = type;
            start(config -> {
                config.setWebViewType(webViewType);
                config.setSupportRightSlideGoBack(webViewType == 0);
                config.setSupportForwardBackGesture(webViewType == 1);
            });
            WebView page = AppLauncher.page(mActivity);
            shadowOf(page).pushEntryToHistory("http://a.example/");
            shadowOf(page).pushEntryToHistory("http://b.example/");
            // From 20 to 200 is a right swipe, going back from b to a; from 200 to 20 goes forward
            // to b again.
            swipe(page, 20, 200, 100);
            assertEquals("http://a.example/", page.getUrl());
            swipe(page, 200, 20, 100);
            assertEquals("http://b.example/", page.getUrl());
        }
    }

    /**
     * Launches with the given secure URL and expects an alert with the message "error". The
     * activity must stay open until the positive button is clicked and the main looper has run
     * what the click posts.
     */
    private void assertSecureRefusal(String secureUrl) {
        start(config -> config.setSecureUrl(secureUrl));
        // The dialog only appears after the request answers, so the test waits for it instead of
        // checking at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("error", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(mActivity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        // Clears the recorded dialog so that the next launch, or the final null check, does not
        // see this one.
        ShadowDialog.reset();
    }

    @Test
    public void secureCheckClosesTheAppOnAWrongAnswerOrNoAnswer() throws IOException {
        // A 200 answer with the body 1234 still counts as wrong and brings the refusal.
        try (TestServer server = new TestServer(200, "1234".getBytes(StandardCharsets.UTF_8))) {
            assertSecureRefusal(server.url());
        }
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // request cannot connect.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertSecureRefusal("http://127.0.0.1:" + closed + "/secure");

        // With no secure URL, no dialog appears once the looper is idle and the activity stays
        // open; the null check relies on the reset in assertSecureRefusal.
        start(config -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(mActivity.isFinishing());
    }
}
