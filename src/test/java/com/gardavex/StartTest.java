/*
 * Launches the app with the shipped config through AppLauncher.start, then reads the title, the
 * loaded URL, the bottom-menu labels and which of the four action-bar icons are visible. It prints
 * these values and then checks each one against the expected shipped values.
 */
package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: launches the app with the shipped config and prints what the main screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsTheShippedConfig() {
        MainActivity activity = AppLauncher.start();

        String title = activity.mTitleTextView.getText().toString();
        String url = shadowOf(AppLauncher.page(activity)).getLastLoadedUrl();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < activity.mBottomMenu.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) activity.mBottomMenu.getChildAt(i);
            // Each label is read from the cell's last child.
            labels.add(((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString());
        }
        List<String> icons = new ArrayList<>();
        // names and ids are parallel arrays: names[i] labels the icon with ids[i], and only
        // visible icons are collected.
        String[] names = {"leftFirst", "leftSecond", "rightFirst", "rightSecond"};
        int[] ids = {R.id.leftFirstImageView, R.id.leftSecondImageView, R.id.rightFirstImageView, R.id.rightSecondImageView};
        for (int i = 0; i < ids.length; i++) {
            ImageView icon = activity.findViewById(ids[i]);
            if (icon.getVisibility() == View.VISIBLE) {
                icons.add(names[i]);
            }
        }
        // The values are printed before the assertions, so they appear even when a check fails.
        System.out.println("title: " + title);
        System.out.println("url: " + url);
        System.out.println("bottom menu: " + labels);
        System.out.println("action-bar icons: " + icons);

        assertEquals("TestDemo", title);
        assertEquals("http://m.shop-demo.example", url);
        assertEquals(List.of("打开一个很长很长的很长的很长的很长的的网址", "扫一扫", "清除缓存", "分享", "打开baidu"), labels);
        assertEquals(List.of("leftFirst", "leftSecond", "rightFirst", "rightSecond"), icons);
        assertTrue(activity.mBottomMenu.getVisibility() == View.VISIBLE);
    }
}
