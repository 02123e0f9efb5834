/*
 * Hosts a web page inside one of two web view kernels and wires the configured toolbar, bottom
 * menu, side drawer, loading indicator and pull-to-refresh around it. The inherited mConfigModel
 * drives every choice. onCreate picks the kernel once: X5WebView with X5KernelImpl when
 * webViewType is 1, otherwise MSWebView with SystemKernelImpl. It records that choice in
 * isLoadX5Kernel, and every later lifecycle callback, click, refresh, back press and
 * ActionCallback method branches on that flag to reach the one kernel object that exists. onCreate
 * must create the kernel before setData and setViewBySystemConfig, because those call the kernel's
 * init and setMenu. Scan results come back through onActivityResult, and sidebar links and toolbar
 * actions go out through ActionUtils.
 */
package com.gardavex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardavex.MainApplication;
import com.gardavex.R;
import com.gardavex.handler.MainHandler;
import com.gardavex.impl.SystemKernelImpl;
import com.gardavex.impl.X5KernelImpl;
import com.gardavex.listener.OnWebViewExitListener;
import com.gardavex.model.ConfigModel;
import com.gardavex.model.LoadingStatus;
import com.gardavex.model.MenuBean;
import com.gardavex.util.ActionUtils;
import com.gardavex.util.AndroidBug5497Workaround;
import com.gardavex.util.DebugUtils;
import com.gardavex.util.DrawerUtils;
import com.gardavex.util.ImageUtil;
import com.gardavex.util.SecureUtils;
import com.gardavex.util.ShareUtils;
import com.gardavex.util.ToastUtils;
import com.gardavex.view.KeyboardChangeLayout;
import com.gardavex.view.MSWebView;
import com.gardavex.view.MSWebViewLoadingView;
import com.gardavex.view.X5WebView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the toolbar views, the loading view's retry and close listener,
 * the swipe layout's refresh listener and the ActionUtils callback, so toolbar buttons, sidebar
 * rows and loading-view buttons all end up in the same kernel-dispatching methods below.
 */
public class MainActivity extends SlideBackActivity implements View.OnClickListener,
    MSWebViewLoadingView.OnLoadingViewClickListener, SwipeRefreshLayout.OnRefreshListener, ActionUtils.ActionCallback {
  private static final String TAG = "MainActivity";
  private X5WebView mX5WebView;
  public FrameLayout mWebViewLayout;
  public LinearLayout mBottomMenu;
  public MSWebViewLoadingView mLoadingView;
  public TextView mTitleTextView;
  public ProgressBar mProgressBar;
  public boolean mIsLoadingError;
  /**
   * onRetryClicked uses this to choose between the kernel's onRetry (non-empty) and updateUrl
   * (null or empty).
   */
  public String mFailingUrl;
  public String mUrl;
  /**
   * Passed as the third argument to both kernels' loadUrl, from loadUrl() and from sidebar http
   * links.
   */
  public String mRealHomeUrl;
  public SwipeRefreshLayout mSwipeLayout;
  /**
   * Built at field initialisation with this activity. setData posts message 10001 to it with a
   * three-second delay once loading starts.
   */
  public MainHandler mMainHandler = new MainHandler(this);
  private View mActionBar;
  /**
   * onActivityResult forwards a result to the active kernel only when the request code equals this
   * value.
   */
  private static final int FILE_CHOOSER_RESULT_CODE = 1;
  /**
   * The three exit modes are compared with getExitMode() in onBackPressed; any other configured
   * value makes the back press do nothing once the kernel calls onExit.
   */
  public static final int DOUBLE_CLICK_EXIT_MODE = 1;
  public static final int DIRECT_EXIT_MODE = 0;
  public static final int DIALOG_EXIT_MODE = 2;
  /**
   * Tint given to the left first toolbar icon when no title color is configured.
   */
  public static final int MAIN_ICON_COLOR = -16417809;
  private ImageView mLeftFirstImageView;
  private ImageView mLeftSecondImageView;
  private ImageView mRightFirstImageView;
  private ImageView mRightSecondImageView;
  private int mCurrentMotionEvent = MotionEvent.ACTION_UP;
  /**
   * Counts title taps that arrive less than 600 ms apart; reset when a gap is longer or after the
   * debug info is shown.
   */
  private int mDebugClickCount;
  private long mLastClickTitleTime;
  /**
   * Time of the previous back press, used for the 500 ms double-press window in
   * DOUBLE_CLICK_EXIT_MODE.
   */
  private long mLastClickBackTime;
  /**
   * Last orientation recorded by setViewBySystemConfig; the keyboard listener reads it to hide the
   * bottom menu only in portrait.
   */
  private int mOrientation;
  private KeyboardChangeLayout mRootView;
  /**
   * Set once in onCreate before setData runs. Exactly one of mX5Kernel and mSystemKernel is
   * created, the one this flag selects, so every dispatch must check it first.
   */
  private boolean isLoadX5Kernel;
  private MSWebView mMSWebView;
  private X5KernelImpl mX5Kernel;
  private SystemKernelImpl mSystemKernel;
  /**
   * Stays null when the config has no sidebar entries; toggleSideBar and the sidebar row clicks
   * both check for that.
   */
  private Drawer mSideBarDrawer;

  /**
   * The order of steps matters: initView fills the view fields that setStatusBar and setData use,
   * the kernel is created before setData calls its init, and setViewBySystemConfig calls the
   * kernel's setMenu.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    setScreenAndOrientation();
    QMUIStatusBarHelper.translucent(this);
    // 全屏模式下隐藏状态栏
    if (mConfigModel != null && mConfigModel.isSupportFullScreen()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    initView();
    setStatusBar();

    // A webViewType of 1 selects X5. Any other value, or a null config, selects the system kernel
    // and hides the X5 view.
    if (mConfigModel != null && mConfigModel.getWebViewType() == 1) {
      isLoadX5Kernel = true;
      mMSWebView.setVisibility(View.GONE);
      mX5WebView.setVisibility(View.VISIBLE);
      mX5Kernel = new X5KernelImpl(this, mConfigModel, mX5WebView);
    } else {
      isLoadX5Kernel = false;
      mMSWebView.setVisibility(View.VISIBLE);
      mX5WebView.setVisibility(View.GONE);
      mSystemKernel = new SystemKernelImpl(this, mConfigModel, mMSWebView);
    }
    setData();

    // Applies the bottom menu and its orientation-dependent visibility for the starting
    // configuration; onConfigurationChanged only covers later changes.
    setViewBySystemConfig(getResources().getConfiguration());
    if (mConfigModel != null && mConfigModel.isSupportFullScreen()) {
      // Applied only in full-screen mode, after the views and kernel exist.
      AndroidBug5497Workaround.assistActivity(this);
    }

    if (DebugUtils.isDebug(this)) {
      DebugUtils.showDebugInfo(this);
    }

    if (mConfigModel != null && mConfigModel.getUrl() != null && !mConfigModel.getUrl().startsWith("http")) {
      Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(mConfigModel.getUrl()));
      if (in.resolveActivity(getPackageManager()) != null) {
        startActivity(in);
      }
    }

    // Runtime permissions exist only from Android 6.0. Only the read permission is checked, but
    // both storage permissions are requested together under code 201, which
    // onRequestPermissionsResult answers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String permissions[] = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
      int code1 = ContextCompat.checkSelfPermission(this, permissions[0]);
      if (code1 != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions, 201);
      }
    }

    // When the status bar background should not extend under the bar, the content root is told to
    // fit inside the system windows.
    if (!mConfigModel.isSupportStatusBarBackgroundExtend()) {
      setFitsSystemWindows(this, true);
    }
    // The drawer is built last, over the finished content view.
    initDrawer();
    SecureUtils.check(this);
  }

  /**
   * Works on the first child of android.R.id.content, which is the root inflated by
   * setContentView; if there is no child, nothing changes.
   */
  public static void setFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
    ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
    View parentView = contentFrameLayout.getChildAt(0);
    if (parentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      parentView.setFitsSystemWindows(fitSystemWindows);
    }
  }


  /**
   * Adds top padding equal to the status bar height so content starts below the translucent status
   * bar set up in onCreate. The other three padding sides are set to 0.
   */
  protected void setImmerseLayout(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int statusBarHeight = getStatusBarHeight(this.getBaseContext());
      view.setPadding(0, statusBarHeight, 0, 0);
    }
  }


  /**
   * Looks up the platform dimension "status_bar_height" by name; getIdentifier returns 0 when it
   * is absent, and then the height stays 0.
   */
  public int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Reads the config from MainApplication rather than the inherited field. Returns early when no
   * status bar color is set, so the text mode below is applied only together with a background
   * color.
   */
  private void setStatusBar() {
    ConfigModel configModel = MainApplication.getConfigModel();
    // 首先将整体背景色进行设置
    if (configModel == null || TextUtils.isEmpty(configModel.getStatusBarColor())) {
      return;
    }
    // Color.parseColor throws IllegalArgumentException on a malformed string, so the configured
    // value must be a valid color string.
    mRootView.setBackgroundColor(Color.parseColor(configModel.getStatusBarColor()));

    // 其次，根据配置设置状态栏文字颜色
    if (TextUtils.isEmpty(configModel.getStatusBarColor())) {
      return;
    }
    // Mode 0 calls QMUI's dark mode and mode 1 its light mode; any other value leaves the status
    // bar text as it is.
    switch (configModel.getStatusBarTextColorMode()) {
      case 0:
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        break;
      case 1:
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        break;
    }
  }

  /**
   * 初始化侧边栏
   */
  private void initDrawer() {
    // The drawer is built only when the sidebar list has at least one entry. The inflated header
    // holds the list view, whose adapter draws one row per entry, and DrawerUtils chooses the side
    // the drawer opens from.
    if (mConfigModel != null && mConfigModel.getSideBar().size() > 0) {
      View sidebar = LayoutInflater.from(this).inflate(R.layout.side_bar_header, null);
      sidebar.setBackgroundColor(Color.parseColor(mConfigModel.getSideBarBackgroundColor()));
      ImageView headerIconImageView = sidebar.findViewById(R.id.headerIconImageView);
      headerIconImageView.setVisibility(mConfigModel.isSupportSideBarLogo() ? View.VISIBLE : View.GONE);
      ListView listView = sidebar.findViewById(R.id.listview);
      SidebarListAdapter adapter = new SidebarListAdapter(this, mConfigModel.getSideBar());
      listView.setAdapter(adapter);

      int gravity = DrawerUtils.getGravity(mConfigModel);

      // The built drawer is kept in mSideBarDrawer so toggleSideBar and row clicks can open and
      // close it.
      mSideBarDrawer = new DrawerBuilder().withActivity(this)
          .withFullscreen(true)
          .withDrawerGravity(gravity)
          .withCustomView(sidebar)
          .withActionBarDrawerToggleAnimated(true)
          .withActionBarDrawerToggle(true)
          .build();
    }
  }

  private void onShare(ShareUtils.ShareType type) {
    String text = mConfigModel.getShareText();
    String title = "";
    String url = mConfigModel.getShareUrl();

    if (TextUtils.isEmpty(text) && TextUtils.isEmpty(url)) {
      text = isLoadX5Kernel ? mX5WebView.getTitle() : mMSWebView.getTitle();
      title = isLoadX5Kernel ? mX5WebView.getUrl() : mMSWebView.getUrl();
      url = isLoadX5Kernel ? mX5WebView.getUrl() : mMSWebView.getUrl();
    }

    ShareUtils.share(this, text, title, url, type);
  }

  /**
   * 初始化View
   */
  private void initView() {
    // Resolves every view field. It must run before setStatusBar, setData and the kernel
    // constructors, which all use these fields.
    mRootView = findViewById(R.id.activity_main);
    mX5WebView = findViewById(R.id.webview);
    mMSWebView = findViewById(R.id.mswebview);
    mLoadingView = findViewById(R.id.loading_view);
    mTitleTextView = findViewById(R.id.title_text_view);
    mActionBar = findViewById(R.id.activity_main_toolbar);
    mSwipeLayout = findViewById(R.id.swipe_container);
    mBottomMenu = findViewById(R.id.bottomMenu);
    mWebViewLayout = findViewById(R.id.WebViewLayout);
    mProgressBar = findViewById(R.id.progressBar);
    mLeftFirstImageView = findViewById(R.id.leftFirstImageView);
    mLeftSecondImageView = findViewById(R.id.leftSecondImageView);
    mRightFirstImageView = findViewById(R.id.rightFirstImageView);
    mRightSecondImageView = findViewById(R.id.rightSecondImageView);

    // The root gets status bar padding only when the background neither extends under the status
    // bar nor goes full screen.
    if (mConfigModel != null
        && !mConfigModel.isSupportStatusBarBackgroundExtend()
        && !mConfigModel.isSupportFullScreen()) {
      setImmerseLayout(mRootView);
    }
  }

  /**
   * 设置 View 的数据
   */
  private void setData() {
    // 设置 Loading 动画
    if (mConfigModel != null && mConfigModel.getLoadingAnimationType() == 1) {
      // 使用条状的 Loading
      mProgressBar.setVisibility(View.VISIBLE);
      // Loading animation type 1 shows the horizontal bar and hides the ring loading view; every
      // other type does the opposite.
      mLoadingView.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(mConfigModel.getLoadingAnimationColor())) {
        //如果loadAnimation不是全都使用系统默认的，那么需要根据用户配置文件，设置相应的Loading动画
        int color = Color.parseColor(mConfigModel.getLoadingAnimationColor());
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // The configured color is wrapped in a ClipDrawable that clips horizontally from the left.
        // Level 10000 is ClipDrawable's maximum, at which the whole color is drawn; lower levels
        // cut it proportionally, e.g. 5000 shows the left half.
        ClipDrawable progress = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(progress);
        progress.setLevel(10000);
      }
    } else {
      // 使用环形的 Loading
      mProgressBar.setVisibility(View.GONE);
      mLoadingView.setVisibility(View.VISIBLE);
      // The ring's indeterminate drawable is tinted with MULTIPLY, which multiplies each channel,
      // so white pixels take the tint exactly and darker pixels come out darker. Without a
      // configured color, a fixed grey is used.
      if (!TextUtils.isEmpty(mConfigModel.getLoadingAnimationColor())) {
        //如果loadAnimation不是全都使用系统默认的，那么需要根据用户配置文件，设置相应的Loading动画
        int color = Color.parseColor(mConfigModel.getLoadingAnimationColor());
        if (mLoadingView.getProgressBar() != null) {
          mLoadingView.getProgressBar().getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
      } else {
        if (mLoadingView.getProgressBar() != null) {
          mLoadingView.getProgressBar().getIndeterminateDrawable().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
        }
      }
    }

    // The remaining setup reads the config, so it is skipped when the config is null.
    if (mConfigModel != null) {
      // 是否将ActionBar隐藏
      mActionBar.setVisibility(mConfigModel.isSupportActionBar() ? View.VISIBLE : View.GONE);
      if (!TextUtils.isEmpty(mConfigModel.getActionBarColor())) {
        mActionBar.setBackgroundColor(Color.parseColor(mConfigModel.getActionBarColor()));
      }
      // With a title color, the title text takes it and setActionBarButtonData later tints all
      // four icons with it. Without one, only the left first icon gets MAIN_ICON_COLOR.
      if (!TextUtils.isEmpty(mConfigModel.getTitleColor())) {
        mTitleTextView.setTextColor(Color.parseColor(mConfigModel.getTitleColor()));
      } else {
        // 更新 leftIcon
        ImageUtil.setImageColor(mLeftFirstImageView, MAIN_ICON_COLOR);
      }
      mTitleTextView.setText(mConfigModel.getTitleBarText());

      // Clearing at startup runs after isLoadX5Kernel is set, so clearWebViewCache reaches the web
      // view actually in use.
      if (mConfigModel.isClearCookie()) {
        clearCookies(this);
        clearWebViewCache();
      }

      if (mConfigModel.isSupportSplash()) {
        // 这里不处理 Splash
      }

      if (mConfigModel.isSupportPullToRefresh()) {
        // 开启下拉刷新
        mSwipeLayout.setEnabled(mConfigModel.isSupportPullToRefresh());
      } else {
        // 关闭下拉刷新
        mSwipeLayout.setEnabled(false);
      }
      // 设置颜色
      mSwipeLayout.setColorSchemeColors(Color.BLUE);
      // 下拉刷新的监听
      mSwipeLayout.setOnRefreshListener(this);
      // 刷新滚动状态的监听
      mSwipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
        // SwipeRefreshLayout starts a refresh only when this returns false. A page scrolled down
        // therefore scrolls back up instead of refreshing. For X5, the scroll position is read
        // from the inner view returned by getView(). Example: scrollY 0 gives false, so pulling
        // refreshes; scrollY 120 gives true, so the page scrolls.
        @Override public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
          boolean result;
          if (isLoadX5Kernel) {
            result = mX5WebView != null && mX5WebView.getView() != null && mX5WebView.getView().getScrollY() > 0;
          } else {
            result = mMSWebView != null && mMSWebView.getScrollY() > 0;
          }
          return result;
        }
      });

      // Kernel init runs after visibility, cookies and swipe handling are set.
      if (isLoadX5Kernel) {
        mX5Kernel.init();
        mX5WebView.setVisibility(View.VISIBLE);
      } else {
        mMSWebView.setVisibility(View.VISIBLE);
        mSystemKernel.init();
      }
    }

    // 开始请求加载数据
    mLoadingView.updateStatus(LoadingStatus.STATUS_LOADING);
    // 3s 之后通知 Handler 检查加载状态
    mMainHandler.sendEmptyMessageDelayed(10001, 3_000);

    // Every toolbar view first points at onClick. setActionBarButtonData runs afterwards and may
    // replace a view's listener with a config-driven one, because a view keeps only its most
    // recent OnClickListener.
    mLeftFirstImageView.setOnClickListener(this);
    mRightSecondImageView.setOnClickListener(this);

    mLoadingView.setOnLoadingViewClickListener(this);
    mRightFirstImageView.setOnClickListener(this);
    mLeftSecondImageView.setOnClickListener(this);
    mTitleTextView.setOnClickListener(this);

    // Keyboard show and hide toggle the bottom menu; see the listener below.
    setOnKeyboardListener();

    setActionBarButtonData();
  }

  /**
   * Left icons: with one entry, only the first slot is shown; with two, the entries fill the first
   * and second slots in order. Right icons: with one entry, it goes to the second slot and the
   * first is hidden; with two, they fill both. Lists that are null, empty or longer than two are
   * left alone. Icon strings are drawable resource names looked up with getIdentifier. Clicks pass
   * the entry's action to ActionUtils.doAction together with this activity, which implements
   * ActionUtils.ActionCallback.
   */
  private void setActionBarButtonData() {
    if (mConfigModel != null) {
      final List<ConfigModel.LeftActionBarIconsBean> leftActionBarIcons = mConfigModel.getLeftActionBarIcons();
      if (!(leftActionBarIcons == null || leftActionBarIcons.size() <= 0)) {
        if (leftActionBarIcons.size() == 1) {
          // An entry with an empty icon leaves its slot's visibility and listener as the layout
          // and setData set them.
          if (!TextUtils.isEmpty(leftActionBarIcons.get(0).getIcon())) {
            mLeftFirstImageView.setVisibility(View.VISIBLE);
            mLeftSecondImageView.setVisibility(View.GONE);

            // getIdentifier returns 0 when no drawable has this name.
            int firstId = getResources().getIdentifier(leftActionBarIcons.get(0).getIcon(), "drawable", getPackageName());

            mLeftFirstImageView.setImageResource(firstId);

            mLeftFirstImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(leftActionBarIcons.get(0).getAction(), MainActivity.this);
              }
            });
          }
        } else if (leftActionBarIcons.size() == 2) {
          if (!TextUtils.isEmpty(leftActionBarIcons.get(0).getIcon())) {
            mLeftFirstImageView.setVisibility(View.VISIBLE);
            int firstId = getResources().getIdentifier(leftActionBarIcons.get(0).getIcon(), "drawable", getPackageName());
            mLeftFirstImageView.setImageResource(firstId);
            mLeftFirstImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(leftActionBarIcons.get(0).getAction(), MainActivity.this);
              }
            });
          }

          if (!TextUtils.isEmpty(leftActionBarIcons.get(1).getIcon())) {
            mLeftSecondImageView.setVisibility(View.VISIBLE);
            int secondId = getResources().getIdentifier(leftActionBarIcons.get(1).getIcon(), "drawable", getPackageName());
            mLeftSecondImageView.setImageResource(secondId);
            mLeftSecondImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(leftActionBarIcons.get(1).getAction(), MainActivity.this);
              }
            });
          }
        }
      }

      final List<ConfigModel.RightActionBarIconsBean> rightActionBarIcons = mConfigModel.getRightActionBarIcons();
      if (!(rightActionBarIcons == null || rightActionBarIcons.size() <= 0)) {
        if (rightActionBarIcons.size() == 1) {
          if (!TextUtils.isEmpty(rightActionBarIcons.get(0).getIcon())) {
            mRightFirstImageView.setVisibility(View.GONE);
            mRightSecondImageView.setVisibility(View.VISIBLE);
            int firstId = getResources().getIdentifier(rightActionBarIcons.get(0).getIcon(), "drawable", getPackageName());
            mRightSecondImageView.setImageResource(firstId);
            mRightSecondImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(rightActionBarIcons.get(0).getAction(), MainActivity.this);
              }
            });
          }
        } else if (rightActionBarIcons.size() == 2) {
          if (!TextUtils.isEmpty(rightActionBarIcons.get(0).getIcon())) {
            int firstId = getResources().getIdentifier(rightActionBarIcons.get(0).getIcon(), "drawable", getPackageName());
            mRightFirstImageView.setVisibility(View.VISIBLE);
            mRightFirstImageView.setImageResource(firstId);
            mRightFirstImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(rightActionBarIcons.get(0).getAction(), MainActivity.this);
              }
            });
          }
          if (!TextUtils.isEmpty(rightActionBarIcons.get(1).getIcon())) {
            int secondId = getResources().getIdentifier(rightActionBarIcons.get(1).getIcon(), "drawable", getPackageName());
            mRightSecondImageView.setVisibility(View.VISIBLE);
            mRightSecondImageView.setImageResource(secondId);
            mRightSecondImageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActionUtils.doAction(rightActionBarIcons.get(1).getAction(), MainActivity.this);
              }
            });
          }
        }
      }

      // Applies the title color to all four icon slots, whether or not the config filled them.
      if (!TextUtils.isEmpty(mConfigModel.getTitleColor())) {
        ImageUtil.setImageColor(mLeftFirstImageView, Color.parseColor(mConfigModel.getTitleColor()));
        ImageUtil.setImageColor(mLeftSecondImageView, Color.parseColor(mConfigModel.getTitleColor()));
        ImageUtil.setImageColor(mRightFirstImageView, Color.parseColor(mConfigModel.getTitleColor()));
        ImageUtil.setImageColor(mRightSecondImageView, Color.parseColor(mConfigModel.getTitleColor()));
      }
    }
  }

  private void setOnKeyboardListener() {
    mRootView.setOnKeyboardListener(new KeyboardChangeLayout.OnKeyboardListener() {
      // mOrientation comes from setViewBySystemConfig, which runs in onCreate and on every handled
      // configuration change.
      @Override public void onShow() {
        // 底部菜单存在、启用导航且处于竖屏时，软键盘弹出则隐藏底部菜单
        if (mBottomMenu != null
            && mConfigModel.getMenu().size() > 0
            && mConfigModel.isSupportNavigator()
            && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
          mBottomMenu.setVisibility(View.GONE);
        }
      }

      @Override public void onHide() {
        // 底部菜单存在且启用导航时，软键盘消失则显示底部菜单
        if (mBottomMenu != null
            && mConfigModel.getMenu().size() > 0
            && mConfigModel.isSupportNavigator()) {
          mBottomMenu.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * The exit listener is handed to the active kernel. The exit-mode logic below runs only when the
   * kernel calls onExit.
   */
  @Override public void onBackPressed() {
    OnWebViewExitListener exitListener = new OnWebViewExitListener() {
      @Override public void onExit() {
        // 如果配置文件为空，没有配置退出的模式，直接退出
        if (mConfigModel != null) {
          switch (mConfigModel.getExitMode()) {
            case DIRECT_EXIT_MODE:
              finish();
              break;
            case DOUBLE_CLICK_EXIT_MODE:
              // Double-press mode: e.g. presses at 1000 ms and 1400 ms are 400 ms apart, under
              // 500, so the second one finishes. A press at 1600 ms instead shows the toast again.
              if (System.currentTimeMillis() - mLastClickBackTime < 500) {
                finish();
              } else {
                ToastUtils.getInstance().showToast("连点两次退出应用");
              }
              // Recorded on every press, so the 500 ms window always runs from the previous press.
              mLastClickBackTime = System.currentTimeMillis();
              break;
            case DIALOG_EXIT_MODE:
              showExitDialog();
              break;
          }
        } else {
          finish();
        }
      }
    };

    if (isLoadX5Kernel) {
      mX5Kernel.onBackPressed(exitListener);
    } else {
      mSystemKernel.onBackPressed(exitListener);
    }
  }

  /**
   * Clears both the X5 cookie store and the system WebView cookie store, whichever kernel is
   * active. From API 22, removeAllCookies with a null callback plus flush is used; older versions
   * go through CookieSyncManager, starting it, removing all and session cookies, then stopping and
   * syncing.
   */
  public void clearCookies(Context context) {
    // X5 内核的 cookie
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
      com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr = com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();

    }
    // 系统 WebView 的 cookie
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      android.webkit.CookieManager.getInstance().removeAllCookies(null);
      android.webkit.CookieManager.getInstance().flush();
    } else {
      android.webkit.CookieSyncManager cookieSyncMngr = android.webkit.CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  /**
   * File chooser results are matched by request code. Scan results are matched only by result
   * code, since the scanner is started with request code 0. With RESULT_SCAN, data must be
   * non-null because getStringExtra is called on it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == FILE_CHOOSER_RESULT_CODE) {
      if (isLoadX5Kernel) {
        mX5Kernel.onActivityResult(requestCode, resultCode, data);
      } else {
        mSystemKernel.onActivityResult(requestCode, resultCode, data);
      }
    }
    if (resultCode == TestCaptureActivity.RESULT_SCAN) {
      final String scanResult = data.getStringExtra(TestCaptureActivity.EXTRA_SCAN_RESULT);
      Log.e("rkk", "onActivityResult: " + scanResult);
      if (!TextUtils.isEmpty(scanResult) &&
          (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
        if (isLoadX5Kernel) {
          mX5WebView.loadUrl(scanResult);
        } else {
          mMSWebView.loadUrl(scanResult);
        }
      } else if (!TextUtils.isEmpty(scanResult) && scanResult.contains("://")) {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
        if (in.resolveActivity(getPackageManager()) != null) {
          startActivity(in);
        }
      } else {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("扫描的内容是：")
            .setContentText(scanResult)
            .setConfirmText("点击复制")
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
              @Override
              public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                  // The text is trimmed of leading and trailing whitespace before it goes to the
                  // clipboard.
                  clip.setText(scanResult.trim());
                  ToastUtils.getInstance().showToast("复制成功");
                }
              }
            })
            .show();
      }
    }
  }

  /**
   * Runs only for views whose listener setActionBarButtonData did not replace. The right first
   * view opens the scanner directly, with no camera permission check, while scan() does check.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.leftSecondImageView:
        // 返回首页
        if (isLoadX5Kernel) {
          mX5Kernel.returnHome();
        } else {
          mSystemKernel.returnHome();
        }
        break;
      case R.id.title_text_view:
        // Taps more than 600 ms apart start the count over; the 11th quick tap makes the count
        // exceed 10. Example: 11 taps 300 ms apart bring it to 11, so the debug info is shown and
        // the count returns to 0.
        if (System.currentTimeMillis() - mLastClickTitleTime > 600) {
          mDebugClickCount = 0;
        }
        mLastClickTitleTime = System.currentTimeMillis();
        mDebugClickCount++;
        if (mDebugClickCount > 10) {
          mDebugClickCount = 0;
          DebugUtils.showDebugInfo(this);
        }
        break;
      case R.id.rightFirstImageView:
        // Request code 0 does not match FILE_CHOOSER_RESULT_CODE, so only the RESULT_SCAN branch
        // of onActivityResult handles the reply.
        Intent openCameraIntent = new Intent(this, TestCaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
        break;

      case R.id.rightSecondImageView:
        // 刷新
        if (isLoadX5Kernel) {
          mX5Kernel.refresh();
        } else {
          mSystemKernel.refresh();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Android calls this only for changes the activity declares it handles itself; other changes
   * recreate the activity through onCreate.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setViewBySystemConfig(newConfig);
  }

  /**
   * The kernel's setMenu runs on every call, then the orientation decides the bottom menu.
   * Landscape hides it only when hideNavigatorWhenLandscape is set, and otherwise leaves it as
   * setMenu left it. Portrait shows it. Other orientation values change nothing.
   */
  private void setViewBySystemConfig(Configuration newConfig) {
    // 设置底部菜单
    if (isLoadX5Kernel) {
      mX5Kernel.setMenu(mConfigModel);
    } else {
      mSystemKernel.setMenu(mConfigModel);
    }

    // 判断横竖屏
    mOrientation = newConfig.orientation;
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (mBottomMenu != null
          && mConfigModel != null
          && mConfigModel.isSupportNavigator()
          && mConfigModel.getMenu().size() > 0) {
        // 此时屏幕模式为水平模式，即 LANDSCAPE 模式
        // 当设置中要屏蔽导航栏的时候才需要屏蔽底部导航栏
        boolean isHideNav = mConfigModel.isHideNavigatorWhenLandscape();
        if (isHideNav) {
          mBottomMenu.setVisibility(View.GONE);
        }
      }
    } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
      if (mBottomMenu != null
          && mConfigModel != null
          && mConfigModel.isSupportNavigator()
          && mConfigModel.getMenu().size() > 0) {
        mBottomMenu.setVisibility(View.VISIBLE);
      }
      // 此时屏幕模式为纵向模式，即 PORTRAIT 模式
    }
  }

  /**
   * Reached from DIALOG_EXIT_MODE and from the exit() action. Confirm dismisses the dialog and
   * finishes the activity; cancel only dismisses it.
   */
  public void showExitDialog() {
    new AlertDialog.Builder(this).setMessage("确认退出吗？")
        .setTitle("提示:")
        .setIcon(R.drawable.icon)

        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            MainActivity.this.finish();
          }
        })

        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })

        .create()
        .show();
  }

  @Override public void onRetryClicked() {
    // 有加载失败的 url 时重试，否则重新加载 url
    if (!TextUtils.isEmpty(mFailingUrl)) {
      if (isLoadX5Kernel) {
        mX5Kernel.onRetry();
      } else {
        mSystemKernel.onRetry();
      }
    } else {
      if (isLoadX5Kernel) {
        mX5Kernel.updateUrl();
      } else {
        mSystemKernel.updateUrl();
      }
    }
  }

  /**
   * The loading view's close button finishes the activity without going through the exit modes.
   */
  @Override public void onCloseClicked() {
    finish();
  }

  /**
   * The swipe-back hook from SlideBackActivity is forwarded to the active kernel.
   */
  @Override protected void slide() {
    if (isLoadX5Kernel) {
      mX5Kernel.slide();
    } else {
      mSystemKernel.slide();
    }
  }

  //下拉刷新
  @Override public void onRefresh() {
    // SwipeRefreshLayout calls this after a pull, which canChildScrollUp allows only at the top of
    // the page. It calls the kernel's onRefresh, while the refresh button and action call the
    // kernel's refresh.
    if (isLoadX5Kernel) {
      mX5Kernel.onRefresh();
    } else {
      mSystemKernel.onRefresh();
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    // When forward/back gestures are enabled, the kernel's onTouch is called once for every event
    // (down, move, up) before normal dispatch. The event is never consumed here; super always
    // handles it, so the rest of touch handling is unchanged.
    if (mConfigModel == null || !mConfigModel.isSupportForwardBackGesture()) {
      return super.dispatchTouchEvent(ev);
    } else {
      if (isLoadX5Kernel) {
        mX5Kernel.onTouch();
      } else {
        mSystemKernel.onTouch();
      }
      return super.dispatchTouchEvent(ev);
    }
  }

  /**
   * Each lifecycle callback runs the framework step first, then the kernel's matching method.
   */
  protected void onResume() {
    super.onResume();
    if (isLoadX5Kernel) {
      mX5Kernel.onResume();
    } else {
      mSystemKernel.onResume();
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    if (isLoadX5Kernel) {
      mX5Kernel.onDestroy();
    } else {
      mSystemKernel.onDestroy();
    }
  }

  protected void onPause() {
    super.onPause();
    if (isLoadX5Kernel) {
      mX5Kernel.onPause();
    } else {
      mSystemKernel.onPause();
    }
  }

  public void updateShareState() {
  }

  /**
   * The ActionCallback methods from here on map toolbar and sidebar actions onto the same kernel
   * calls the buttons use.
   */
  @Override public void home() {
    if (isLoadX5Kernel) {
      mX5Kernel.returnHome();
    } else {
      mSystemKernel.returnHome();
    }
  }

  @Override public void forward() {
    if (isLoadX5Kernel) {
      mX5Kernel.next();
    } else {
      mSystemKernel.next();
    }
  }

  /**
   * Goes through onBackPressed, so the kernel and the exit-mode logic apply just as for the
   * hardware back key.
   */
  @Override public void back() {
    onBackPressed();
  }

  @Override public void refresh() {
    if (isLoadX5Kernel) {
      mX5Kernel.refresh();
    } else {
      mSystemKernel.refresh();
    }
  }

  /**
   * Shows the confirmation dialog whatever exit mode is configured.
   */
  @Override public void exit() {
    showExitDialog();
  }

  /**
   * From Android 6.0, a missing camera permission is requested under code 200, and
   * onRequestPermissionsResult calls scan again on grant, which then passes the check. Earlier
   * versions grant permissions at install, so the scanner opens directly.
   */
  @Override public void scan() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String permissions[] = { Manifest.permission.CAMERA };
      int code = ContextCompat.checkSelfPermission(this, permissions[0]);
      if (code != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions, 200);
      } else {
        Intent openCameraIntent = new Intent(this, TestCaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
      }
    } else {
      Intent openCameraIntent = new Intent(this, TestCaptureActivity.class);
      startActivityForResult(openCameraIntent, 0);
    }
  }

  /**
   * An empty grantResults, which happens when the request is interrupted, counts as a denial. A
   * denial shows a toast and opens this app's details page in system settings. For code 201
   * (storage), only a denial does anything.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 200) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        //用户同意申请权限
        this.scan();
      } else {
        //用户拒绝申请权限
        Toast.makeText(this, "请在设置中打开权限后继续", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 200);
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 201) {
      if (!(grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        //用户拒绝申请权限
        Toast.makeText(this, "请在设置中打开权限后继续", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 201);
      }
    }
  }

  /**
   * resolveActivity guards startActivity, so a URL no installed app can open does nothing.
   */
  @Override public void systemBrowser(String url) {
    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (in.resolveActivity(getPackageManager()) != null) {
      startActivity(in);
    }
  }

  /**
   * With no sidebar configured, the drawer is null and a tip is shown instead.
   */
  @Override public void toggleSideBar() {
    if (mSideBarDrawer != null) {
      if (mSideBarDrawer.isDrawerOpen()) {
        mSideBarDrawer.closeDrawer();
      } else {
        mSideBarDrawer.openDrawer();
      }
    } else {
      // 没有配置侧边栏，使用提示告诉使用者
      ToastUtils.showTip(this, getString(R.string.tip),
          getString(R.string.no_side_bar));
    }
  }

  /**
   * The current web view and mRealHomeUrl travel with the URL to the active kernel's loadUrl.
   */
  @Override public void loadUrl(String url) {
    if (isLoadX5Kernel) {
      mX5Kernel.loadUrl(mX5WebView, url, mRealHomeUrl);
    } else {
      mSystemKernel.loadUrl(mMSWebView, url, mRealHomeUrl);
    }
  }

  @Override public void share(ShareUtils.ShareType shareType) {
    onShare(shareType);
  }

  /**
   * Clears both cookie stores and the active view's cache, reloads through refresh(), then
   * confirms with a toast.
   */
  @Override public void clearCache() {
    clearCookies(this);
    clearWebViewCache();
    refresh();
    ToastUtils.showQMUIToast(this, "清除成功");
  }

  /**
   * The true argument asks the web view to delete its disk cache files as well as the in-memory
   * cache.
   */
  private void clearWebViewCache() {
    if (isLoadX5Kernel) {
      mX5WebView.clearCache(true);
    } else {
      mMSWebView.clearCache(true);
    }
  }

  /**
   * An inner, non-static class, so each row reads the activity's config, drawer and kernel fields.
   * The list passed to the constructor replaces the initial empty one, and reads later go straight
   * to that same list.
   */
  public class SidebarListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuBean> mSidebarMenus = new ArrayList<>();

    public SidebarListAdapter(Context context, List<MenuBean> sidebarMenus) {
      mContext = context;
      mSidebarMenus = sidebarMenus;
    }

    @Override
    public int getCount() {
      return mSidebarMenus.size();
    }

    @Override
    public Object getItem(int i) {
      return mSidebarMenus.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The position doubles as the item id.
      return i;
    }

    /**
     * Inflates a new row on every call, without reusing the recycled view argument. The icon is a
     * drawable looked up by name, and the text and icon both take the sidebar color.
     */
    @Override public View getView(final int i, View view, ViewGroup viewGroup) {
      View sidebar = LayoutInflater.from(mContext).inflate(R.layout.item_side_bar, null);
      TextView title = sidebar.findViewById(R.id.titleTextView);
      ImageView iconImageView = sidebar.findViewById(R.id.iconImageView);

      title.setText(mSidebarMenus.get(i).getText());

      int resId = getResources().getIdentifier(mSidebarMenus.get(i).getIcon(), "drawable", getPackageName());

      iconImageView.setImageResource(resId);

      // Parsed for each row; a malformed color string throws IllegalArgumentException while the
      // row is being built.
      int color = Color.parseColor(mConfigModel.getSideBarTextAndIconColor());
      title.setTextColor(color);
      ImageUtil.setImageColor(iconImageView, color);

      sidebar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The drawer is closed before the link is handled, so it also closes when the link turns
          // out to be empty.
          if (mSideBarDrawer != null) {
            mSideBarDrawer.closeDrawer();
          }

          String link = mSidebarMenus.get(i).getLink();
          if (TextUtils.isEmpty(link)) {
            return;
          }
          // A link starting with "@" is an ActionUtils action. One starting with "http" loads in
          // the active kernel. Any other link containing "://" goes to an outside app. The rest do
          // nothing; for example "abc:xyz" has no "://" and no leading "@", so it is ignored.
          if (link.startsWith("@")) {
            ActionUtils.doAction(link, MainActivity.this);
          } else if (link.startsWith("http")) {
            if (isLoadX5Kernel) {
              mX5Kernel.loadUrl(mX5WebView, link, mRealHomeUrl);
            } else {
              mSystemKernel.loadUrl(mMSWebView, link, mRealHomeUrl);
            }
          } else if (link.contains("://")) {
            // Parsing and starting the outside activity run inside a try, so a failure only prints
            // a stack trace.
            try {
              Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
              if (in.resolveActivity(getPackageManager()) != null) {
                startActivity(in);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        }
      });

      return sidebar;
    }
  }

  /**
   * Plain holder for a drawable resource id, a title and an action string. The constructor sets
   * only the first two, so the action stays null until setAction is called.
   */
  public static class SidebarMenu {
    private int mIconRes;
    private String mTitle;
    private String mAction;

    public SidebarMenu(int mIconRes, String mTitle) {
      this.mIconRes = mIconRes;
      this.mTitle = mTitle;
    }

    public int getIconRes() {
      return mIconRes;
    }

    public void setIconRes(int mIconRes) {
      this.mIconRes = mIconRes;
    }

    public String getTitle() {
      return mTitle;
    }

    public void setTitle(String mTitle) {
      this.mTitle = mTitle;
    }

    public String getAction() {
      return mAction;
    }

    public void setAction(String mAction) {
      this.mAction = mAction;
    }
  }
}
