/*
 * Maps a JSON configuration document onto one bean of app-wide settings, nested icon entries and
 * menu lists, with each field bound to its JSON key through @SerializedName. getConfigModel reads
 * the raw text via StringUtils.getConfigContent and parses it with GsonUtils on a TaskScheduler
 * background task. It substitutes a fresh instance when parsing yields null, then on the
 * foreground passes the result first to ConfigManager and afterwards to the optional callback. The
 * other members are plain accessors, apart from getTitleBarText, which falls back to the name, and
 * getSecureUrl, which appends a timestamp query.
 */
package com.gardavex.model;

import android.content.Context;
import android.text.TextUtils;

import com.gardavex.activity.ConfigManager;
import com.gardavex.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.hujiang.restvolley.GsonUtils;
import com.hujiang.restvolley.Task;
import com.hujiang.restvolley.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The field initializers give the defaults of an instance made by the constructor: strings are
 * mostly empty, booleans false, ints 0, and lists empty but non-null.
 */
public class ConfigModel {

	@SerializedName("name")
	private String mName="";
	@SerializedName("appVersion")
	private String mAppVersion="";
	@SerializedName("packageName")
	private String mPackageName="";
	@SerializedName("url")
	private String mUrl="";
	/**
	 * Unset ints such as this one, mGuide, mScreenOrientation, mWebViewType and
	 * mLoadingAnimationType read as 0; this class attaches no meaning to their values and does not
	 * range-check them.
	 */
	@SerializedName("exitMode")
	private int mExitMode;
	@SerializedName("guide")
	private int mGuide;
	@SerializedName("actionBarColor")
	private String mActionBarColor="";
	@SerializedName("titleColor")
	private String mTitleColor="";
	@SerializedName("clearCookie")
	private boolean mClearCookie;
	@SerializedName("supportSplash")
	private boolean mSupportSplash;
	@SerializedName("supportNavigator")
	private boolean mSupportNavigator;
	@SerializedName("hideNavigatorWhenLandscape")
	private boolean mHideNavigatorWhenLandscape;
	@SerializedName("supportRightSlideGoBack")
	private boolean mSupportRightSlideGoBack;
	@SerializedName("supportPullToRefresh")
	private boolean mSupportPullToRefresh;
	@SerializedName("supportLongPressSavePicture")
	private boolean mSupportLongPressSavePicture;
	@SerializedName("supportFullScreen")
	private boolean mSupportFullScreen;
	@SerializedName("supportQRCodeScan")
	private boolean mSupportQRCodeScan;
	@SerializedName("screenOrientation")
	private int mScreenOrientation;
	@SerializedName("supportScheme")
	private boolean mSupportScheme;
	/**
	 * The only string field with a non-empty default. mLoadingAnimationColor and mStatusBarColor
	 * have no initializer, so they are null on a constructed instance, unlike the empty-string
	 * defaults elsewhere.
	 */
	@SerializedName("menuBackgroundColor")
	private String mMenuBackgroundColor="#3F51B5";
	@SerializedName("menuTextColor")
	private String mMenuTextColor="";
	@SerializedName("umengId")
	private String mUmengId="";
	@SerializedName("jPushId")
	private String mJPushId="";
	@SerializedName("wxAppId")
	private String mWxAppId="";
	/**
	 * Field, key and accessors all keep the spelling wxAppScrect, and the key must match the
	 * config content exactly as written.
	 */
	@SerializedName("wxAppScrect")
	private String mWxAppScrect="";
	@SerializedName("qqAppId")
	private String mQqAppId="";
	/**
	 * Some keys carry an is prefix that their fields lack (isSupportZoom, isSupportShare,
	 * isLoadRealAddressByUrl and others), while most keys have no prefix at all; each key has to
	 * appear in the JSON exactly as annotated.
	 */
	@SerializedName("isSupportZoom")
	private boolean mSupportZoom;
	@SerializedName("webViewType")
	private int mWebViewType;
	@SerializedName("loadingAnimationType")
	private int mLoadingAnimationType;
	@SerializedName("loadingAnimationColor")
	private String mLoadingAnimationColor;
	/**
	 * The field name has an Is prefix, but its accessors are isSupportShowSplashSkipButton and
	 * setSupportShowSplashSkipButton.
	 */
	@SerializedName("isSupportShowSplashSkipButton")
	private boolean mIsSupportShowSplashSkipButton;
	/**
	 * Stored as a plain int with no unit or range check; the related mSupportSplashTime flag is a
	 * separate field that also defaults to false.
	 */
	@SerializedName("splashTime")
	private int mSplashTime;
	@SerializedName("isSupportShare")
	private boolean mSupportShare;
	@SerializedName("isSupportLongPressCopy")
	private boolean mSupportLongPressCopy;
	@SerializedName("isSupportSplashTime")
	private boolean mSupportSplashTime;
	@SerializedName("statusBarColor")
	private String mStatusBarColor;
	@SerializedName("statusBarTextColorMode")
	private int mStatusBarTextColorMode;
	@SerializedName("appId")
	private String mAppId="";
	@SerializedName("secureId")
	private String mSecureId="";
	/**
	 * Stored without a query string; getSecureUrl adds one on every read.
	 */
	@SerializedName("secureUrl")
	private String mSecureUrl="";
	@SerializedName("secureMsg")
	private String mSecureMsg="";


	/**
	 * Left empty by default so that getTitleBarText substitutes mName on the first read.
	 */
	@SerializedName("titleBarText")
	private String mTitleBarText="";
	/**
	 * Written by both setIsLoadRealAddressByUrl and setLoadRealAddressByUrl, which do the same
	 * thing.
	 */
	@SerializedName("isLoadRealAddressByUrl")
	private boolean mIsLoadRealAddressByUrl;
	@SerializedName("supportActionBar")
	private boolean mSupportActionBar;

	/**
	 * The list getters return the stored list itself, so a caller that adds or removes entries
	 * changes this model. The setters store whatever list they receive, including null.
	 */
	@SerializedName("leftActionBarIcons")
	private List<LeftActionBarIconsBean> mLeftActionBarIcons =new ArrayList<>();
	@SerializedName("rightActionBarIcons")
	private List<RightActionBarIconsBean> mRightActionBarIcons =new ArrayList<>();
	@SerializedName("menu")
	private List<MenuBean> mMenu =new ArrayList<>();
	@SerializedName("supportForwardBackGesture")
	private boolean mSupportForwardBackGesture;
	@SerializedName("menuPressedTextColor")
	private String mMenuPressedTextColor="";
	@SerializedName("supportVideoFullScreen")
	private boolean mSupportVideoFullScreen;
	@SerializedName("supportDownloadFile")
	private boolean mSupportDownloadFile;
	@SerializedName("supportUpgradeTip")
	private boolean mSupportUpgradeTip;
	@SerializedName("supportPhoneBook")
	private boolean mSupportPhoneBook;
	@SerializedName("supportSideBarLogo")
	private boolean mSupportSideBarLogo;
	@SerializedName("supportAdBlock")
	private boolean mSupportAdBlock;

	/**
	 * Uses the same MenuBean element type as mMenu.
	 */
	@SerializedName("sideBar")
	private List<MenuBean> mSideBar =new ArrayList<>();
	@SerializedName("sideBarBackgroundColor")
	private String mSideBarBackgroundColor ="";
	@SerializedName("sideBarTextAndIconColor")
	private String mSideBarTextAndIconColor ="";
	@SerializedName("supportGuideEnterMainPageButton")
	private boolean mSupportGuideEnterMainPageButton;
	@SerializedName("guideEnterMainPageButtonColor")
	private String mGuideEnterMainPageButtonColor ="";
	@SerializedName("shareUrl")
	private String mShareUrl ="";
	@SerializedName("shareText")
	private String mShareText ="";
	@SerializedName("isSupportStatusBarBackgroundExtend")
	private boolean mSupportStatusBarBackgroundExtend;

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getAppVersion() {
		return mAppVersion;
	}
	public void setAppVersion(String appVersion) {
		this.mAppVersion = appVersion;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public boolean isLoadRealAddressByUrl() {
		return mIsLoadRealAddressByUrl;
	}
	public void setIsLoadRealAddressByUrl(boolean isLoadRealAddressByUrl) {
		this.mIsLoadRealAddressByUrl = isLoadRealAddressByUrl;
	}
	public boolean isSupportActionBar() {
		return mSupportActionBar;
	}
	public void setSupportActionBar(boolean supportActionBar) {
		this.mSupportActionBar = supportActionBar;
	}
	public String getActionBarColor() {
		return mActionBarColor;
	}
	public void setActionBarColor(String actionBarColor) {
		this.mActionBarColor = actionBarColor;
	}
	public String getTitleColor() {
		return mTitleColor;
	}/**
	 * 获取自定义ActionBar标题，如果没有设置，返回应用名称
	 */
	public String getTitleBarText() {
		// TextUtils.isEmpty treats null and "" alike. The fallback is written back into the field,
		// so it sticks: with title "" and name "Demo", the first call returns "Demo", and later
		// calls still return "Demo" even after setName("Other"). If mName is empty too, the field
		// stays empty and the check repeats on each call.
		if(TextUtils.isEmpty(mTitleBarText)){
			this.mTitleBarText = mName;
		}
		return mTitleBarText;
	}
	public void setTitleBarText(String titleBarText) {
		this.mTitleBarText = titleBarText;
	}
	public void setTitleColor(String titleColor) {
		this.mTitleColor = titleColor;
	}
	public boolean isClearCookie() {
		return mClearCookie;
	}
	public void setClearCookie(boolean clearCookie) {
		this.mClearCookie = clearCookie;
	}
	public boolean isSupportSplash() {
		return mSupportSplash;
	}
	public void setSupportSplash(boolean supportSplash) {
		this.mSupportSplash = supportSplash;
	}
	public boolean isSupportNavigator() {
		return mSupportNavigator;
	}
	public void setSupportNavigator(boolean supportNavigator) {
		this.mSupportNavigator = supportNavigator;
	}
	public boolean isHideNavigatorWhenLandscape() {
		return mHideNavigatorWhenLandscape;
	}
	public void setHideNavigatorWhenLandscape(boolean hideNavigatorWhenLandscape) {
		this.mHideNavigatorWhenLandscape = hideNavigatorWhenLandscape;
	}
	public boolean isSupportRightSlideGoBack() {
		return mSupportRightSlideGoBack;
	}
	public void setSupportRightSlideGoBack(boolean supportRightSlideGoBack) {
		this.mSupportRightSlideGoBack = supportRightSlideGoBack;
	}
	public boolean isSupportPullToRefresh() {
		return mSupportPullToRefresh;
	}
	public void setSupportPullToRefresh(boolean supportPullToRefresh) {
		this.mSupportPullToRefresh = supportPullToRefresh;
	}
	public boolean isSupportLongPressSavePicture() {
		return mSupportLongPressSavePicture;
	}
	public void setSupportLongPressSavePicture(boolean supportLongPressSavePicture) {
		this.mSupportLongPressSavePicture = supportLongPressSavePicture;
	}
	public boolean isSupportFullScreen() {
		return mSupportFullScreen;
	}
	public void setSupportFullScreen(boolean supportFullScreen) {
		this.mSupportFullScreen = supportFullScreen;
	}
	public boolean isSupportQRCodeScan() {
		return mSupportQRCodeScan;
	}
	public void setSupportQRCodeScan(boolean supportQRCodeScan) {
		this.mSupportQRCodeScan = supportQRCodeScan;
	}
	public int getScreenOrientation() {
		return mScreenOrientation;
	}
	public void setScreenOrientation(int screenOrientation) {
		this.mScreenOrientation = screenOrientation;
	}
	public boolean isSupportScheme() {
		return mSupportScheme;
	}
	public void setSupportScheme(boolean supportScheme) {
		this.mSupportScheme = supportScheme;
	}
	public int getExitMode() {
		return mExitMode;
	}
	public void setExitMode(int exitMode) {
		this.mExitMode = exitMode;
	}
	public int getGuide() {
		return mGuide;
	}
	public void setGuide(int guide) {
		this.mGuide = guide;
	}
	public String getMenuBackgroundColor() {
		return mMenuBackgroundColor;
	}
	public void setMenuBackgroundColor(String menuBackgroundColor) {
		this.mMenuBackgroundColor = menuBackgroundColor;
	}
	public String getMenuTextColor() {
		return mMenuTextColor;
	}
	public void setMenuTextColor(String menuTextColor) {
		this.mMenuTextColor = menuTextColor;
	}
	public String getUmengId() {
		return mUmengId;
	}
	public void setUmengId(String umengId) {
		this.mUmengId = umengId;
	}
	public String getJPushId() {
		return mJPushId;
	}
	public void setJPushId(String jPushId) {
		this.mJPushId = jPushId;
	}
	public String getWxAppId() {
		return mWxAppId;
	}
	public void setWxAppId(String wxAppId) {
		this.mWxAppId = wxAppId;
	}
	public String getWxAppScrect() {
		return mWxAppScrect;
	}
	public void setWxAppScrect(String wxAppScrect) {
		this.mWxAppScrect = wxAppScrect;
	}
	public String getQqAppId() {
		return mQqAppId;
	}
	public void setQqAppId(String qqAppId) {
		this.mQqAppId = qqAppId;
	}
	public boolean isSupportZoom() {
		return mSupportZoom;
	}
	public void setSupportZoom(boolean supportZoom) {
		this.mSupportZoom = supportZoom;
	}

	public int getWebViewType() {
		return mWebViewType;
	}
	public void setWebViewType(int webViewType) {
		this.mWebViewType = webViewType;
	}
	public int getLoadingAnimationType() {
		return mLoadingAnimationType;
	}
	public void setLoadingAnimationType(int loadingAnimationType) {
		this.mLoadingAnimationType = loadingAnimationType;
	}
	public String getLoadingAnimationColor() {
		return mLoadingAnimationColor;
	}
	public void setLoadingAnimationColor(String loadingAnimationColor) {
		this.mLoadingAnimationColor = loadingAnimationColor;
	}
	public boolean isSupportShowSplashSkipButton() {
		return mIsSupportShowSplashSkipButton;
	}
	public void setSupportShowSplashSkipButton(boolean supportShowSplashSkipButton) {
		this.mIsSupportShowSplashSkipButton = supportShowSplashSkipButton;
	}
	public int getSplashTime() {
		return mSplashTime;
	}
	public void setSplashTime(int splashTime) {
		this.mSplashTime = splashTime;
	}
	public boolean isSupportShare() {
		return mSupportShare;
	}
	public void setSupportShare(boolean supportShare) {
		this.mSupportShare = supportShare;
	}
	public boolean isSupportLongPressCopy() {
		return mSupportLongPressCopy;
	}
	public void setSupportLongPressCopy(boolean supportLongPressCopy) {
		this.mSupportLongPressCopy = supportLongPressCopy;
	}
	public boolean isSupportSplashTime() {
		return mSupportSplashTime;
	}
	public void setSupportSplashTime(boolean supportSplashTime) {
		this.mSupportSplashTime = supportSplashTime;
	}
	public String getStatusBarColor() {
		return  mStatusBarColor;
	}
	public void setStatusBarColor(String statusBarColor) {
		this.mStatusBarColor = statusBarColor;
	}
	public int getStatusBarTextColorMode() {
		return mStatusBarTextColorMode;
	}
	public void setStatusBarTextColorMode(int statusBarTextColorMode) {
		this.mStatusBarTextColorMode = statusBarTextColorMode;
	}
	public String getAppId() {
		return mAppId;
	}
	public void setAppId(String appId) {
		this.mAppId = appId;
	}
	public String getSecureId() {
		return mSecureId;
	}
	public void setSecureId(String secureId) {
		this.mSecureId = secureId;
	}
	public String getSecureUrl() {
		// Appends "?" and System.currentTimeMillis() on every call, so two reads give different
		// strings while the stored value never holds the suffix. With an empty stored value, the
		// result is just "?" followed by the millisecond count.
		return mSecureUrl+"?"+ System.currentTimeMillis();
	}
	public void setSecureUrl(String secureUrl) {
		this.mSecureUrl = secureUrl;
	}
	public String getSecureMsg() {
		return mSecureMsg;
	}
	public void setSecureMsg(String secureMsg) {
		this.mSecureMsg = secureMsg;
	}
	public List<LeftActionBarIconsBean> getLeftActionBarIcons() {
		return mLeftActionBarIcons;
	}
	public void setLeftActionBarIcons(List<LeftActionBarIconsBean> leftActionBarIcons) {
		this.mLeftActionBarIcons = leftActionBarIcons;
	}
	public List<RightActionBarIconsBean> getRightActionBarIcons() {
		return mRightActionBarIcons;
	}
	public void setRightActionBarIcons(List<RightActionBarIconsBean> rightActionBarIcons) {
		this.mRightActionBarIcons = rightActionBarIcons;
	}
	public List<MenuBean> getMenu() {
		return mMenu;
	}
	public void setMenu(List<MenuBean> menu) {
		this.mMenu = menu;
	}
	public boolean isSupportForwardBackGesture() {
		return mSupportForwardBackGesture;
	}

	public void setSupportForwardBackGesture(boolean supportForwardBackGesture) {
		mSupportForwardBackGesture = supportForwardBackGesture;
	}

	public String getMenuPressedTextColor() {
		return mMenuPressedTextColor;
	}

	public void setMenuPressedTextColor(String menuPressedTextColor) {
		mMenuPressedTextColor = menuPressedTextColor;
	}

	public void setLoadRealAddressByUrl(boolean loadRealAddressByUrl) {
		mIsLoadRealAddressByUrl = loadRealAddressByUrl;
	}

	public boolean isSupportVideoFullScreen() {
		return mSupportVideoFullScreen;
	}

	public void setSupportVideoFullScreen(boolean supportVideoFullScreen) {
		mSupportVideoFullScreen = supportVideoFullScreen;
	}

	public boolean isSupportDownloadFile() {
		return mSupportDownloadFile;
	}

	public void setSupportDownloadFile(boolean supportDownloadFile) {
		mSupportDownloadFile = supportDownloadFile;
	}

	public boolean isSupportUpgradeTip() {
		return mSupportUpgradeTip;
	}

	public void setSupportUpgradeTip(boolean supportUpgradeTip) {
		mSupportUpgradeTip = supportUpgradeTip;
	}

	public boolean isSupportPhoneBook() {
		return mSupportPhoneBook;
	}

	public void setSupportPhoneBook(boolean supportPhoneBook) {
		mSupportPhoneBook = supportPhoneBook;
	}

	public boolean isSupportSideBarLogo() {
		return mSupportSideBarLogo;
	}

	public void setSupportSideBarLogo(boolean supportSideBarLogo) {
		mSupportSideBarLogo = supportSideBarLogo;
	}

	public boolean isSupportAdBlock() {
		return mSupportAdBlock;
	}

	public void setSupportAdBlock(boolean supportAdBlock) {
		mSupportAdBlock = supportAdBlock;
	}

	public List<MenuBean> getSideBar() {
		return mSideBar;
	}

	public void setSideBar(List<MenuBean> sideBar) {
		mSideBar = sideBar;
	}

	public String getSideBarBackgroundColor() {
		return mSideBarBackgroundColor;
	}

	public void setSideBarBackgroundColor(String sideBarBackgroundColor) {
		mSideBarBackgroundColor = sideBarBackgroundColor;
	}

	public String getSideBarTextAndIconColor() {
		return mSideBarTextAndIconColor;
	}

	public void setSideBarTextAndIconColor(String sideBarTextAndIconColor) {
		mSideBarTextAndIconColor = sideBarTextAndIconColor;
	}

	public boolean isSupportGuideEnterMainPageButton() {
		return mSupportGuideEnterMainPageButton;
	}

	public void setSupportGuideEnterMainPageButton(boolean supportGuideEnterMainPageButton) {
		mSupportGuideEnterMainPageButton = supportGuideEnterMainPageButton;
	}

	public String getGuideEnterMainPageButtonColor() {
		return mGuideEnterMainPageButtonColor;
	}

	public void setGuideEnterMainPageButtonColor(String guideEnterMainPageButtonColor) {
		mGuideEnterMainPageButtonColor = guideEnterMainPageButtonColor;
	}

	public String getShareUrl() {
		return mShareUrl;
	}

	public void setShareUrl(String shareUrl) {
		mShareUrl = shareUrl;
	}

	public String getShareText() {
		return mShareText;
	}

	public void setShareText(String shareText) {
		mShareText = shareText;
	}

	public boolean isSupportStatusBarBackgroundExtend() {
		return mSupportStatusBarBackgroundExtend;
	}

	public void setSupportStatusBarBackgroundExtend(boolean supportStatusBarBackgroundExtend) {
		mSupportStatusBarBackgroundExtend = supportStatusBarBackgroundExtend;
	}

	/**
	 * Receives the model from getConfigModel on the foreground step. The value is never null there
	 * because of the fallback in onDoInBackground.
	 */
	public interface Callback{
		void onFinished(ConfigModel configModel);
	}

	/**
	 * Returns at once and delivers the result later. The context is read only inside the
	 * background step, and callback may be null when only the ConfigManager notification is
	 * wanted.
	 */
	public static void getConfigModel(final Context context, final Callback callback){
		// The task's input is null, so onDoInBackground receives a null Void and takes everything
		// it needs from the captured context.
		TaskScheduler.execute(new Task<Void, ConfigModel>(null){
			@Override
			protected ConfigModel onDoInBackground(Void param) {
				// Reading the config text and parsing it both happen in this background step.
				ConfigModel configModel = GsonUtils.fromJsonString(StringUtils.getConfigContent(context),ConfigModel.class);
				// A null parse result is replaced by a new instance, so the foreground step always
				// gets a model, carrying the field-initializer defaults, rather than null.
				return configModel==null?new ConfigModel():configModel;
			}

			@Override
			protected void onPostExecuteForeground(ConfigModel result) {
				// ConfigManager is told first, so by the time the callback runs the manager has
				// already received the same instance the callback gets.
				ConfigManager.getInstance().onFinish(result);
				// A null callback is allowed; the ConfigManager notification above happens either
				// way.
				if(callback!=null) {
					callback.onFinished(result);
				}
			}
		});
	}

	/**
	 * One entry of leftActionBarIcons, with icon and action strings read from the "icon" and
	 * "action" keys. Neither field has an initializer, so a new instance holds null for both.
	 */
	public static class LeftActionBarIconsBean {
		@SerializedName("icon")
		private String mIcon;
		@SerializedName("action")
		private String mAction;
		public String getIcon() {
			return mIcon;
		}
		public void setIcon(String icon) {
			this.mIcon = icon;
		}
		public String getAction() {
			return mAction;
		}
		public void setAction(String action) {
			this.mAction = action;
		}
	}
	/**
	 * Has the same shape and keys as LeftActionBarIconsBean but is a separate type, so the left
	 * and right lists cannot hold each other's entries.
	 */
	public static class RightActionBarIconsBean {
		@SerializedName("icon")
		private String mIcon;
		@SerializedName("action")
		private String mAction;
		public String getIcon() {
			return mIcon;
		}
		public void setIcon(String icon) {
			this.mIcon = icon;
		}
		public String getAction() {
			return mAction;
		}
		public void setAction(String action) {
			this.mAction = action;
		}
	}
}
