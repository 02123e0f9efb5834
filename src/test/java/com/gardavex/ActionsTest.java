/*
 * Robolectric tests that launch MainActivity through AppLauncher and then drive it by
 * ActionUtils.doAction strings, action-bar icon clicks, side-drawer rows, share, cache clearing
 * and title taps. Results are checked on the shadow of the page WebView (loaded URL, history,
 * reload count, cleared cache), on started intents, and on dialogs and toasts. Each test calls
 * start first, which replaces mActivity and mPage and empties the record of started activities, so
 * later assertions see only the intents raised by the test's own actions. Config changes are
 * passed in the start lambda because they must be applied before MainActivity reads the config.
 */
package com.gardavex;

import static com.gardavex.AppLauncher.installViewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.activity.MainActivity;
import com.gardavex.activity.TestCaptureActivity;
import com.gardavex.model.ConfigModel;
import com.gardavex.model.MenuBean;
import com.gardavex.util.ActionUtils;
import com.gardavex.util.DrawerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Actions, the action bar, the side bar, share, clear cache and the debug info (system kernel).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    private static final String HOME = "http://m.shop-demo.example";

    private MainActivity mActivity;
    private WebView mPage;

    /**
     * Clearing the started activities drops whatever the launch itself recorded.
     */
    private void start(Consumer<ConfigModel> edit) {
        mActivity = AppLauncher.launch(edit).get();
        mPage = AppLauncher.page(mActivity);
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /**
     * Reports the last URL passed to loadUrl, not the current history entry, so back and forward
     * are checked with getUrl instead.
     */
    private String loaded() {
        return shadowOf(mPage).getLastLoadedUrl();
    }

    /**
     * Idles the main looper first so a dialog shown by posted work already exists; the cast fails
     * if the latest dialog is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void navigationActionsMoveThePage() {
        start(config -> { });
        ActionUtils.doAction("@loadUrl|http://other.example/", mActivity);
        assertEquals("http://other.example/", loaded());
        ActionUtils.doAction("@home", mActivity);
        assertEquals(HOME, loaded());

        // Builds a two-entry history ending at b, so @back lands on a and @forward then returns to
        // b.
        shadowOf(mPage).pushEntryToHistory("http://a.example/");
        shadowOf(mPage).pushEntryToHistory("http://b.example/");
        ActionUtils.doAction("@back", mActivity);
        assertEquals("http://a.example/", mPage.getUrl());
        ActionUtils.doAction("@forward", mActivity);
        assertEquals("http://b.example/", mPage.getUrl());

        // Read before the action so that the assertion counts exactly one reload caused by
        // @refresh.
        int reloads = shadowOf(mPage).getReloadInvocations();
        ActionUtils.doAction("@refresh", mActivity);
        assertEquals(reloads + 1, shadowOf(mPage).getReloadInvocations());
    }

    @Test
    public void exitBrowserAndUnknownActions() {
        start(config -> { });
        // A null string, an empty string, an unknown @ action and a name without the @ prefix must
        // all be ignored: no dialog is shown and no activity is started.
        for (String nothing : new String[]{null, "", "@unknown", "refresh"}) {
            ActionUtils.doAction(nothing, mActivity);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Registers a handler for https so the ACTION_VIEW intent has an activity it can resolve
        // to.
        installViewer("https");
        ActionUtils.doAction("@systemBrowser|https://browser.example/", mActivity);
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://browser.example/", browser.getDataString());

        // @exit asks for confirmation and shows this text instead of finishing at once.
        ActionUtils.doAction("@exit", mActivity);
        assertEquals("确认退出吗？", message(latestDialog()));
    }

    @Test
    public void actionBarIconsRunTheirActions() {
        start(config -> { });
        ImageView leftFirst = mActivity.findViewById(R.id.leftFirstImageView);
        ImageView leftSecond = mActivity.findViewById(R.id.leftSecondImageView);
        ImageView rightSecond = mActivity.findViewById(R.id.rightSecondImageView);
        // With the shipped config: menu67 on the left first slot, menu23 tinted #00ffff on the
        // left second slot, and menu61 on the right second slot.
        assertEquals(R.drawable.menu67, shadowOf(leftFirst.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.menu23, shadowOf(leftSecond.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.menu61, shadowOf(rightSecond.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#00ffff"), PorterDuff.Mode.SRC_ATOP), leftSecond.getColorFilter());

        int reloads = shadowOf(mPage).getReloadInvocations();
        leftSecond.performClick();
        assertEquals(reloads + 1, shadowOf(mPage).getReloadInvocations());
        leftFirst.performClick();
        // The left first icon brings up the same no_side_bar tip that @sideBar shows when there
        // are no entries.
        assertEquals(mActivity.getString(R.string.no_side_bar), message(latestDialog()));
    }

    @Test
    public void withoutConfiguredIconsTheBuiltInClicksRun() {
        // With both icon lists empty, the built-in handlers stay active: left second goes home,
        // right second reloads, and right first starts TestCaptureActivity for a result.
        start(config -> {
            config.setLeftActionBarIcons(new ArrayList<>());
            config.setRightActionBarIcons(new ArrayList<>());
        });
        // Loads another URL first so that going home shows up as a change in the loaded URL.
        mPage.loadUrl("http://other.example/");
        mActivity.findViewById(R.id.leftSecondImageView).performClick();
        assertEquals(HOME, loaded());

        int reloads = shadowOf(mPage).getReloadInvocations();
        mActivity.findViewById(R.id.rightSecondImageView).performClick();
        assertEquals(reloads + 1, shadowOf(mPage).getReloadInvocations());

        mActivity.findViewById(R.id.rightFirstImageView).performClick();
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(TestCaptureActivity.class.getName(), capture.getComponent().getClassName());
    }

    @Test
    public void oneIconPerSideTakesItsSlot() {
        start(config -> {
            // Leaves one icon on each side: the left one keeps the first slot and the right one
            // the second, and the unused slots are GONE.
            config.getLeftActionBarIcons().remove(1);
            config.getRightActionBarIcons().remove(0);
        });
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.leftFirstImageView).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.leftSecondImageView).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.rightFirstImageView).getVisibility());
        ImageView rightSecond = mActivity.findViewById(R.id.rightSecondImageView);
        assertEquals(View.VISIBLE, rightSecond.getVisibility());
        assertEquals(R.drawable.menu61, shadowOf(rightSecond.getDrawable()).getCreatedFromResId());
    }

    /**
     * Searches the view tree depth first and returns the first DrawerLayout it reaches, or null if
     * there is none.
     */
    private static DrawerLayout drawerLayout(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = drawerLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames that would drive it). */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms give about 960 ms of simulated time, with computeScroll advancing
        // the drawer's scroller after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void sideBarOpensClosesAndRunsItsRows() {
        // Three rows, one for each kind of row action: a plain URL, an @ action, and a link with a
        // custom scheme.
        List<MenuBean> entries = new Gson().fromJson("[{\"icon\":\"menu0\",\"text\":\"首页\",\"action\":\"http://side.example/\"},"
                + "{\"icon\":\"menu23\",\"text\":\"刷新\",\"action\":\"@refresh\"},"
                + "{\"icon\":\"menu62\",\"text\":\"微信\",\"action\":\"weixin://dl/chat\"}]",
                new TypeToken<List<MenuBean>>() { }.getType());
        start(config -> config.setSideBar(entries));
        DrawerLayout drawer = drawerLayout(mActivity.getWindow().getDecorView());
        ActionUtils.doAction("@sideBar", mActivity);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        ListView list = drawer.findViewById(R.id.listview);
        assertEquals(View.GONE, drawer.findViewById(R.id.headerIconImageView).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        TextView title = first.findViewById(R.id.titleTextView);
        assertEquals("首页", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        // Tapping a URL row closes the drawer and loads that URL in the page.
        first.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("http://side.example/", loaded());

        int reloads = shadowOf(mPage).getReloadInvocations();
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(reloads + 1, shadowOf(mPage).getReloadInvocations());

        // Without a handler registered for weixin, the custom-scheme intent would have no activity
        // to resolve to.
        installViewer("weixin");
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("weixin://dl/chat", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Works on the live config instance after the drawer checks are done; with no left icons,
        // DrawerUtils places the drawer at END.
        ConfigModel rightOnly = MainApplication.getConfigModel();
        rightOnly.getLeftActionBarIcons().clear();
        assertEquals(Gravity.END, DrawerUtils.getGravity(rightOnly));
    }

    @Test
    public void sideBarWithoutEntriesShowsTheTip() {
        start(config -> { });
        ActionUtils.doAction("@sideBar", mActivity);
        AlertDialog tip = latestDialog();
        assertEquals(mActivity.getString(R.string.no_side_bar), message(tip));
        assertEquals(mActivity.getString(R.string.tip),
                ((TextView) tip.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * Share is wrapped in a chooser, and the ACTION_SEND intent is carried as the chooser's
     * EXTRA_INTENT.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareSendsTheConfiguredTextOrThePage() {
        start(config -> {
            config.setShareText("来看看");
            config.setShareUrl("http://share.example/");
        });
        ActionUtils.doAction("@share", mActivity);
        // The configured text and URL are joined with one space.
        assertEquals("来看看 http://share.example/", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        // A second launch with no share settings: the text ends with the page URL, and the subject
        // is that URL.
        start(config -> { });
        ActionUtils.doAction("@share", mActivity);
        Intent send = sharedIntent();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(HOME));
        assertEquals(HOME, send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void clearCacheClearsCookiesAndCacheAndReloads() {
        // Even with clearCookie set to false, @clearCache removes the cookie, clears the cache,
        // reloads and shows a toast.
        start(config -> config.setClearCookie(false));
        android.webkit.CookieManager.getInstance().setCookie(HOME, "session=1");
        assertFalse(shadowOf(mPage).wasClearCacheCalled());
        int reloads = shadowOf(mPage).getReloadInvocations();
        ActionUtils.doAction("@clearCache", mActivity);
        assertNull(android.webkit.CookieManager.getInstance().getCookie(HOME));
        assertTrue(shadowOf(mPage).wasClearCacheCalled());
        assertEquals(reloads + 1, shadowOf(mPage).getReloadInvocations());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugInfoShowsWhenDebuggableAndOnTheEleventhTitleTap() {
        start(config -> { });
        assertNull(ShadowDialog.getLatestDialog());
        View title = mActivity.findViewById(R.id.title_text_view);
        // Ten taps show nothing; only the eleventh brings up the info dialog.
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        title.performClick();
        assertTrue(message(latestDialog()).contains("name: TestDemo"));

        ShadowDialog.reset();
        // Sets the debuggable flag on the application info and relaunches; the dialog then appears
        // on launch without any taps and includes the page URL.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start(config -> { });
        assertTrue(message(latestDialog()).contains("url: " + HOME));
    }
}
