/*
 * Hosts a WebView page whose url and title arrive as intent extras set by the start overloads.
 * onCreate reads the extras and calls init. init keeps link navigation inside this WebView,
 * installs a download listener that only asks and shows a toast, configures the settings, and
 * loads the requested url or a default one. Back steps through the WebView's history before the
 * activity finishes. When the page was opened from a push, leaving it also starts MainActivity.
 * onNewIntent loads the url from a new intent's data into the same WebView.
 */
package com.qualador.aiclean.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.qualador.aiclean.R;
import com.blankj.utilcode.util.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * WebView 功能实现
 */
public class WebBrowserActivity extends Activity {

    /**
     * Loaded only when the intent carries no url extra.
     */
    private final static String mDefaultUrl = "http://app.html5.qq.com/navi/index";
    /**
     * These extra keys are shared by the start overloads and onCreate, so a caller building its
     * own intent must use the same names.
     */
    public static final String URL_KEY = "URL_PARAMETER";
    public static final String TITLE_KEY = "TITLE_PARAMETER";
    public static final String PUSH_KEY = "PUSH_KEY";
    @BindView(R.id.back_btn)
    ImageView mBackBtn;
    @BindView(R.id.title_text)
    TextView mTitleText;
    private String mIntentUrl;
    @BindView(R.id.web_view)
    WebView mWebView;

    boolean enableLoadUrl;
    private Unbinder bkUnbinder;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    /**
     * Without a title extra, getStringExtra returns null and the title view shows empty text.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * fromPush changes what happens at the first page: onBackPressed then starts MainActivity
     * before finishing.
     */
    public static void start(Context context, String url, String title, boolean fromPush) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(PUSH_KEY, fromPush);
        // A push opens the page from the push service, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Read once in onCreate from PUSH_KEY, and false when the extra is absent.
     */
    boolean isPush;

    public void setEnableLoadUrl(boolean enableLoadUrl) {
        this.enableLoadUrl = enableLoadUrl;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_acitivity);
        this.bkUnbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // Returning here skips init, so the WebView stays unconfigured and loads nothing.
        if (intent == null) {
            return;
        }
        mIntentUrl = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(TITLE_KEY);
        mTitleText.setText(title);
        isPush = intent.getBooleanExtra(PUSH_KEY, false);

        // init must run after mIntentUrl is set, because it picks the url to load from that field.
        init();
    }

    private void init() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // The page is already loading from the line above. VdsAgent gets the same url only
                // when isRightClass accepts the WebView.loadUrl signature.
                if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                    VdsAgent.loadUrl(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel aborts the load on any certificate error, so a page with an invalid
                // certificate is not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors and HTTP errors below are only logged; there is no retry and no
                // message to the user.
                LogUtils.e("WebView onReceivedError");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.e("WebView onReceivedHttpError");
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.d("url: " + url);
                AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowserActivity.this)
                        .setTitle("allow to download？")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // Each dialog listener reports its click to VdsAgent before
                                // showing the toast.
                                VdsAgent.onClick(this, dialog, which);
                                Toast toast = Toast.makeText(WebBrowserActivity.this, "fake message: i'll download...", Toast.LENGTH_SHORT);
                                toast.show();
                                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    VdsAgent.showToast(toast);
                                }
                            }
                        })
                        .setNegativeButton("no", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                Toast toast = Toast.makeText(WebBrowserActivity.this, "fake message: refuse download...", Toast.LENGTH_SHORT);
                                toast.show();
                                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    VdsAgent.showToast(toast);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast toast = Toast.makeText(WebBrowserActivity.this, "fake message: refuse download...", Toast.LENGTH_SHORT);
                                toast.show();
                                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    VdsAgent.showToast(toast);
                                }
                            }
                        });
                // builder.show creates and shows the dialog in one call, and the result is passed
                // to VdsAgent together with the builder.
                AlertDialog dialog = builder.show();
                if (VdsAgent.isRightClass("android/app/AlertDialog$Builder", "show", "()Landroid/app/AlertDialog;", "android/app/AlertDialog$Builder")) {
                    VdsAgent.showAlertDialogBuilder(builder, dialog);
                }
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // These flags turn off file system access from file URLs. Pages under android_asset still
        // load, because asset URLs are not covered by this setting.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // With multiple windows off, links that target a new window open in this same WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on so that scripted pages work. The cache, database and
        // geolocation paths below are directories private to the app.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no app-side limit on the cache size.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // loadUrl returns before the page finishes, so the logged cost time covers starting the
        // load, not rendering the page.
        long start = System.currentTimeMillis();
        String url = mDefaultUrl;
        // Only a missing extra falls back to mDefaultUrl; any non-null string is loaded as given.
        if (mIntentUrl != null) {
            url = mIntentUrl;
        }
        mWebView.loadUrl(url);
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V", "android/webkit/WebView")) {
            VdsAgent.loadUrl(mWebView, url);
        }
        LogUtils.d("cost time: " + (System.currentTimeMillis() - start));
        // createInstance must come before getInstance, which throws if no instance was created.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // Only an intent that carries a data uri changes the page; URL_KEY and the other extras
        // are ignored here. If mWebView is still null, nothing happens.
        VdsAgent.onNewIntent(this, intent);
        if (intent != null && mWebView != null && intent.getData() != null) {
            String url = intent.getData().toString();
            mWebView.loadUrl(url);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                VdsAgent.loadUrl(mWebView, url);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The WebView is hidden and destroyed before unbind, because unbind sets mWebView to null.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        // onDestroy is the only caller in this class, so unbind runs at most once, as it must.
        this.bkUnbinder.unbind();

        super.onDestroy();
    }

    @OnClick(R.id.back_btn)
    void back() {
        // Goes back through the WebView history and finishes only at its first page. Unlike
        // onBackPressed, it never starts MainActivity for push launches.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When mWebView is null the back key does nothing, so the activity stays open.
        if (null != mWebView) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else{
                // For a push launch, MainActivity is started before this activity finishes, so
                // closing the page leads to the main screen.
                if (isPush) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            }
        }
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
