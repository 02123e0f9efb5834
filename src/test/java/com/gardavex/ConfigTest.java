/*
 * Robolectric tests of config loading: the shipped res/raw/config read through
 * ConfigModel.getConfigModel, the defaults produced by empty or unparsable content, how
 * StringUtils.getConfigContent cleans raw text, and how TestUtils.addChar inserts filler.
 * withConfig substitutes the raw content by wrapping the application context, and load pumps the
 * main looper until the asynchronous callback has delivered a model.
 */
package com.gardavex;

import static com.gardavex.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.gardavex.activity.ConfigManager;
import com.gardavex.model.ConfigModel;
import com.gardavex.util.StringUtils;
import com.gardavex.util.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading res/raw/config as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /** A context whose res/raw/config holds content. */
    private static Context withConfig(String content) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Every raw resource id returns the same content, so whichever id the loader opens yields
        // this string.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private static ConfigModel load(Context context) {
        List<ConfigModel> delivered = new ArrayList<>();
        // Checks that the callback runs on the main looper and receives the same instance that
        // ConfigManager holds.
        ConfigModel.getConfigModel(context, configModel -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            assertSame(configModel, ConfigManager.getInstance().getConfigModel());
            delivered.add(configModel);
        });
        // Delivery is asynchronous; the first model delivered is the result.
        waitFor(() -> !delivered.isEmpty());
        return delivered.get(0);
    }

    @Test
    public void shippedConfigIsLoadedAndDelivered() {
        ConfigModel config = load(RuntimeEnvironment.getApplication());
        assertEquals("http://m.shop-demo.example", config.getUrl());
        assertEquals(1, config.getScreenOrientation());
        assertEquals(5, config.getMenu().size());
        assertEquals("@systemBrowser|http://www.portal-demo.example", config.getMenu().get(4).getLink());
        assertEquals("TestDemo", config.getTitleBarText());
    }

    @Test
    public void emptyOrBrokenConfigYieldsTheDefaults() {
        // Both empty and malformed JSON yield the defaults: an empty name, #3F51B5 as the menu
        // background, web view type 0 and an empty menu.
        for (String content : new String[]{"", "{\"name\": [broken"}) {
            ConfigModel config = load(withConfig(content));
            assertEquals("", config.getName());
            assertEquals("#3F51B5", config.getMenuBackgroundColor());
            assertEquals(0, config.getWebViewType());
            assertTrue(config.getMenu().isEmpty());
        }
    }

    @Test
    public void configLinesAreJoinedAndTheFillerOfTheEncodedFormDropped() {
        // Surrounding spaces and line breaks are removed and the lines are joined: "  {…,\n…}\n"
        // becomes one line.
        assertEquals("{\"name\":\"A\",\"url\":\"http://a\"}",
                StringUtils.getConfigContent(withConfig("  {\"name\":\"A\",\n\"url\":\"http://a\"}\n")));
        // Every S is dropped: "abcSdefSgh" becomes "abcdefgh".
        assertEquals("abcdefgh", StringUtils.getConfigContent(withConfig("abcSdefSgh")));
    }

    @Test
    public void addCharPutsAnSAfterEveryThirdCharacter() {
        String json = TestUtils.hex;
        try {
            String encoded = TestUtils.addChar();
            StringBuilder expected = new StringBuilder();
            for (int i = 0; i < json.length(); i++) {
                expected.append(json.charAt(i));
                // The expected string adds an S after indices 2, 5, 8 and so on, so "abcdefg"
                // would become "abcSdefSg".
                if (i % 3 == 2) {
                    expected.append('S');
                }
            }
            assertEquals(expected.toString(), encoded);
        } finally {
            // Restores the static hex afterwards so that other tests see the same value even if
            // this assertion fails.
            TestUtils.hex = json;
        }
    }
}
