/*
 * Runs each test under both kernel types. Each test launches MainActivity through start and drives
 * the web view's long-press listener after setting a hit-test result on its shadow. The pictures
 * are PNGs built by picture and served by TestServer, so saving and QR identification work on real
 * bytes, and waitForToast awaits their outcomes. The scan tests open the capture screen with the
 * @scan action, feed it a result and return the capture's result to the activity. The permission
 * tests answer the activity's request codes directly.
 */
package com.gardavex;

import static com.gardavex.AppLauncher.installViewer;
import static com.gardavex.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardavex.activity.MainActivity;
import com.gardavex.activity.TestCaptureActivity;
import com.gardavex.model.ConfigModel;
import com.gardavex.util.ActionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Long-press on pictures and text, QR codes in pictures, the camera scan and its permissions, in
 * both kernels.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PicturesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "webViewType={0}")
    public static Collection<Object[]> kernels() {
        return Arrays.asList(new Object[]{0}, new Object[]{1});
    }

    private final int mType;
    private MainActivity mActivity;
    private WebView mPage;

    public PicturesTest(int type) {
        mType = type;
    }

    /**
     * Sets the kernel type before the test's edits and clears intents started during launch;
     * unlike KernelTest, it keeps no controller.
     */
    private void start(Consumer<ConfigModel> edit) {
        mActivity = AppLauncher.launch(config -> {
            config.setWebViewType(mType);
            edit.accept(config);
        }).get();
        mPage = AppLauncher.page(mActivity);
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /** A PNG picture of size pixels: a QR code of text, or plain white when text is null. */
    private static byte[] picture(String text, int size) throws Exception {
        // When text is null, the BitMatrix has no bits set, so every pixel is white; for a
        // 40-pixel picture the loop writes 1600 white pixels. Otherwise QRCodeWriter draws the
        // code at size by size.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * Binding port 0 yields a free port, and closing the socket right away leaves nothing
     * listening on it for the test URLs.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** What the web view's long-press handler answers (the view itself delegates to the web engine). */
    private boolean longPress() {
        return longPress(mPage);
    }

    /**
     * Calls the listener directly; the boolean it returns tells whether the long press was
     * consumed.
     */
    private static boolean longPress(WebView page) {
        return shadowOf(page).getOnLongClickListener().onLongClick(page);
    }

    /** Long-presses a picture at url and picks an entry (0 save, 1 identify) of the dialog. */
    private void longPressPicture(String url, int choice) {
        longPressPicture(mPage, url, choice);
    }

    /**
     * The hit test has to be set before the press. The text of both dialog items is checked before
     * item choice is clicked.
     */
    private static void longPressPicture(WebView page, String url, int choice) {
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(longPress(page));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("保存图片到本地", items.getAdapter().getItem(0));
        assertEquals("识别二维码", items.getAdapter().getItem(1));
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
    }

    /**
     * Polls until the latest toast starts with prefix, because save and identify results arrive
     * later.
     */
    private void waitForToast(String prefix) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    @Test
    public void longPressSavesAPictureAndScansIt() throws Exception {
        // A blank 40-pixel picture is saved from the main page and then from a popup; while the
        // popup is pressed, the main page's hit test points at a closed port.
        start(config -> { });
        try (TestServer server = new TestServer(200, picture(null, 40))) {
            longPressPicture(server.url() + "picture.png", 0);
            waitForToast("下载完成，保存路径：");

            shadowOf(mPage).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                    "http://127.0.0.1:" + closedPort() + "/main.png"));
            longPressPicture(AppLauncher.openPopup(mActivity), server.url() + "popup.png", 0);
            waitForToast("下载完成，保存路径：");
        }
        // The saved path follows the toast prefix. The file is non-empty, lies under Camera, and
        // reaches the media scanner once the main looper idles.
        String path = ShadowToast.getTextOfLatestToast().substring("下载完成，保存路径：".length());
        assertTrue(new File(path).length() > 0);
        assertTrue(path.contains("Camera"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        // A base64 data URI is also saved, with no server involved.
        String dataUri = "data:image/png;base64," + Base64.encodeToString(picture(null, 8), Base64.NO_WRAP);
        longPressPicture(dataUri, 0);
        waitForToast("下载完成，保存路径：");
    }

    @Test
    public void longPressSaveFailuresAreReported() throws Exception {
        start(config -> { });
        // A plain file created where the Camera directory goes makes the save fail with -7. The
        // file is deleted afterwards so later saves can succeed.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.getParentFile().mkdirs();
        assertTrue(camera.createNewFile());
        longPressPicture("data:image/png;base64," + Base64.encodeToString(picture(null, 8), Base64.NO_WRAP), 0);
        waitForToast("下载失败(-7)");
        assertTrue(camera.delete());

        // A picture on a closed port fails with -5, and a data URI with no payload fails with -2.
        longPressPicture("http://127.0.0.1:" + closedPort() + "/picture.png", 0);
        waitForToast("下载失败(-5)");
        longPressPicture("data:image/png;base64", 0);
        waitForToast("下载失败(-2)");
    }

    @Test
    public void qrCodeInAPictureIsIdentified() throws Exception {
        start(config -> { });
        // A URL inside the code is toasted and loaded into the page. Plain text is toasted with a
        // note that it cannot be opened, and a blank picture fails identification.
        try (TestServer server = new TestServer(200, picture("http://qr.example/page", 200))) {
            longPressPicture(server.url() + "qr.png", 1);
            waitForToast("扫描结果：http://qr.example/page");
            assertEquals("http://qr.example/page", shadowOf(mPage).getLastLoadedUrl());
        }
        try (TestServer server = new TestServer(200, picture("member-42", 200))) {
            longPressPicture(server.url() + "qr.png", 1);
            waitForToast("扫描结果：member-42,不是网址，无法打开");
        }
        try (TestServer server = new TestServer(200, picture(null, 200))) {
            longPressPicture(server.url() + "blank.png", 1);
            waitForToast("识别失败.");
        }
    }

    @Test
    public void longPressOnTextIsLeftToThePageOnlyWhenCopyIsOn() {
        // Under the default config, a long press on something other than a picture is not consumed
        // and is left to the page; with copy turned off, it is consumed.
        start(config -> { });
        shadowOf(mPage).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(longPress());

        start(config -> config.setSupportLongPressCopy(false));
        shadowOf(mPage).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertTrue(longPress());
    }

    /** Scans text with the capture screen that @scan opens and hands its result back. */
    private void scan(String text) {
        // @scan starts the capture screen for request code 0. The capture activity, built from
        // that intent, finishes on barcodeResult, and its result code and intent are delivered
        // back to MainActivity.
        ActionUtils.doAction("@scan", mActivity);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        TestCaptureActivity capture = Robolectric.buildActivity(TestCaptureActivity.class, started.intent).setup().get();
        capture.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(capture.isFinishing());
        shadowOf(mActivity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanResultIsRouted() {
        start(config -> { });
        // The camera permission is granted first so that @scan starts capture directly.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("https://scan.example/");
        assertEquals("https://scan.example/", shadowOf(mPage).getLastLoadedUrl());

        // An http(s) result loads in the page, and a weixin result starts that scheme's viewer.
        installViewer("weixin");
        scan("weixin://dl/scan");
        assertEquals("weixin://dl/scan", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Any other text opens a dialog; its confirm button copies the text with the surrounding
        // spaces trimmed.
        scan("  会员号 123 ");
        View copy = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("会员号 123", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After a denial, a toast appears and the app-details settings screen opens for this package.
     */
    private void assertSettingsOpened() {
        assertEquals("请在设置中打开权限后继续", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.gardavex", settings.getDataString());
    }

    @Test
    public void permissionsAreRequestedAndDenialsOpenTheSettings() {
        // At launch, storage permission is requested under code 201, and denying it opens
        // settings.
        start(config -> { });
        ShadowActivity.PermissionsRequest storage = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(201, storage.requestCode);
        assertTrue(Arrays.asList(storage.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        mActivity.onRequestPermissionsResult(201, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSettingsOpened();

        // @scan without camera permission requests it under code 200. A denial opens settings; a
        // grant starts TestCaptureActivity for a result.
        ActionUtils.doAction("@scan", mActivity);
        ShadowActivity.PermissionsRequest camera = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(200, camera.requestCode);
        mActivity.onRequestPermissionsResult(200, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSettingsOpened();

        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity.onRequestPermissionsResult(200, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TestCaptureActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
