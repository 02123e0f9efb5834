/*
 * Holds a sample JSON configuration in a static string and turns it into the form that
 * StringUtils.getConfigContent reads back. The text is first run through SUtils.encode, then an
 * "S" is inserted after every third character. addChar overwrites the static field, so its effect
 * carries over between calls.
 */
package com.gardavex.util;

import android.util.Log;

public class TestUtils {

	/**
	 * Plain JSON text starting with "{", which getConfigContent would use unchanged. After addChar
	 * runs, the field holds the SUtils-encoded text instead.
	 */
	public static String hex = "{\"name\":\"TestDemo\",\"url\":\"http://m.shop-demo.example\",\"appVersion\":\"1.0.0\",\"packageName\":\"com.example.platform\",\"isLoadRealAddressByUrl\":false,\"supportActionBar\":true,\"actionBarColor\":\"#157df0\",\"titleBarText\":\"\",\"titleColor\":\"#00ffff\",\"clearCookie\":true,\"supportSplash\":true,\"supportNavigator\":true,\"hideNavigatorWhenLandscape\":true,\"supportRightSlideGoBack\":false,\"supportPullToRefresh\":false,\"supportForwardBackGesture\":false,\"supportLongPressSavePicture\":true,\"supportFullScreen\":false,\"supportQRCodeScan\":false,\"screenOrientation\":1,\"supportScheme\":true,\"exitMode\":1,\"guide\":2,\"leftActionBarIcons\":[{\"icon\":\"menu67\",\"action\":\"@sideBar\"},{\"icon\":\"menu23\",\"action\":\"@refresh\"}],\"rightActionBarIcons\":[{\"icon\":\"menu67\",\"action\":\"@sideBar\"},{\"icon\":\"menu61\",\"text\":\"扫一扫\",\"action\":\"@scan\"}],\"menu\":[{\"icon\":\"menu0\",\"text\":\"打开一个很长很长的很长的很长的很长的的网址\",\"action\":\"http://www.portal-demo.example\"},{\"icon\":\"menu61\",\"text\":\"扫一扫\",\"action\":\"@scan\"},{\"icon\":\"menu63\",\"text\":\"清除缓存\",\"action\":\"@clearCache\"},{\"icon\":\"menu58\",\"text\":\"分享\",\"action\":\"@share\"},{\"icon\":\"menu62\",\"text\":\"打开baidu\",\"action\":\"@systemBrowser|http://www.portal-demo.example\"}],\"menuBackgroundColor\":\"#000000\",\"menuTextColor\":\"#00ffff\",\"menuPressedTextColor\":\"#00ff00\",\"umengId\":\"UMENG_APP_KEY\",\"jPushId\":\"\",\"wxAppId\":\"\",\"wxAppScrect\":\"\",\"qqAppId\":\"\",\"isSupportZoom\":false,\"webViewType\":0,\"loadingAnimationType\":0,\"loadingAnimationColor\":\"\",\"splashTime\":2,\"supportSplashTime\":true,\"isSupportShare\":false,\"isSupportLongPressCopy\":true,\"isSupportConfigureStatueBarColor\":true,\"statusBarColor\":\"#ffff00\",\"statusBarTextColorMode\":0,\"appId\":3960,\"secureId\":3960,\"secureUrl\":\"\",\"secureMsg\":\"error\",\"supportDownloadFile\":true,\"supportUpgradeTip\":true,\"supportPhoneBook\":true,\"supportAdBlock\":true,\"sideBar\":[],\"sideBarBackgroundColor\":\"#ffffff\",\"sideBarTextAndIconColor\":\"#ff0000\",\"supportSideBarLogo\":false,\"isSupportStatusBarBackgroundExtend\":true}";

	/**
	 * Each call encodes the field's current value, so a second call encodes already encoded text
	 * again. The result is built by repeated concatenation; for example, "abcdefg" becomes
	 * "abcSdefSg", and a length divisible by three ends in "S".
	 */
	public static String addChar() {
		hex = SUtils.encode(hex);
		Log.e("TestUtils", "addChar encode: " + hex);
		String msg = "";
		// Insert an "S" after every third character
		for (int i = 0; i < hex.length(); i++) {
			msg = msg + hex.charAt(i);
			// i + 1 counts the source characters copied so far, so each "S" lands at output
			// positions 4, 8, 12 and so on. Those are exactly the positions getConfigContent
			// drops.
			if (((i + 1) % 3) == 0){
				msg = msg + "S";
			}
		}
		return msg;
	}

}
