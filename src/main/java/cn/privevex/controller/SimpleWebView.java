/*
 * Hosts a WebView that loads the URL from the "URL" extra and sends token, timestamp and sign
 * headers built from the "doctorID" extra. The headers go with the first load and with later links
 * on the same host as that URL; links to other hosts load without them, and tel: links open in
 * another app. The page title, a progress bar and back navigation follow the WebView's state, and
 * a yjk: URL ending in goBack closes the screen. When a "tag" extra is given, a rating button
 * opens a star dialog that marks the entry as rated.
 */
package cn.privevex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.util.MD5;
import cn.privevex.util.StringUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
* 显示WebView的Activity
* 启动时通过Intent传入"URL"，可选传入"doctorID"和"tag".
*/
public class SimpleWebView extends Activity {

    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private WebView showContentWebView;
    /**
     * Request headers for loads on the start URL's host; filled once in initView and reused by
     * every such load.
     */
    private Map<String, String>  tokenMap;
    private String loadUrl = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it from JavaScript
     * callbacks run there.
     */
    private final Handler mHandler = new Handler();
    private static final String BACK_URL = "privevex:back";
    private static final Logger LOGGER = Logger.getLogger(WebViewForShowContent.class);

    //评价值
    public String tag;


    //医生ID，评价传参数用
    public String doctorID;

    //评价按钮
    public FrameLayout f_pj;

    //评价文本
    public TextView tv_pj;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simple_webview);

        // Kept in a static field; onDestroy clears it only while it still points at this instance.
        mContext = this;

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("webView页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("webView页面");
        MobclickAgent.onPause(this);
    }

    private void initView() {



        Intent i = getIntent();
        // getExtras() must not be null and must carry a URL, since the extras are read without a
        // check and the URL is later parsed for its host.
        loadUrl = i.getExtras().getString("URL");
        doctorID = i.getExtras().getString("doctorID");

        // 请求头中附带的签名信息
        tokenMap = new HashMap<>(1);
        String token = doctorID;
        String timestamp = IHealthClient.getTimestamps(this);
        // The sign is a salted MD5 over the token followed by the timestamp, and all three values
        // are sent together as headers.
        String sign = MD5.MD5Salt(token + timestamp, "SIGN_SALT_PLACEHOLDER");
        tokenMap.put("token", token);
        tokenMap.put("timestamp", timestamp);
        tokenMap.put("sign", sign);



        tag = i.getExtras().getString("tag");



        f_pj = (FrameLayout)findViewById(R.id.f_pj);
        tv_pj = (TextView) findViewById(R.id.tv_pj);
        // The rating button keeps its layout visibility unless a tag is given; with a tag it
        // becomes visible and opens the rating dialog.
        if(!StringUtil.isEmpty(tag)){

            f_pj.setVisibility(View.VISIBLE);
            f_pj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showEvaluateDialog();
                }
            });
        }

        LOGGER.method("initView").debug(loadUrl);
        mProgressBar = (ProgressBar) findViewById(R.id.simple_progress);
        mTitleView = (TextView) this.findViewById(R.id.simple_webview_title_tv);
        mProgressBar.setMax(100);
        showContentWebView = (WebView) findViewById(R.id.simple_webView);
        configWebViewOption();
    }


	@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
    private void configWebViewOption() {
        //设置支持缩放
        showContentWebView.getSettings().setSupportZoom(true);
        showContentWebView.getSettings().setBuiltInZoomControls(true); // 显示缩放按钮

        //设置Web视图
        showContentWebView.getSettings().setJavaScriptEnabled(true);
        showContentWebView.requestFocus();
        showContentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only when the app carries the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        showContentWebView.setWebViewClient(new WebViewClient() {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The base handler's default cancels the load when the certificate check fails.
			super.onReceivedSslError(view, handler, error);
		}

		// Every HTTP authentication request is cancelled, so a page that needs it does not load.
		@Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              final HttpAuthHandler handler, final String host, final String realm) {
            // 取消HTTP 认证
            handler.cancel();
        }
			
            // Override page so it's load on my view only
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the bar again for the new load; onProgressChanged hides it when progress
                // reaches 100.
                mProgressBar.setVisibility(View.VISIBLE);

                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if (Uri.parse(loadUrl).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url,tokenMap);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("--URL--", url + "==");
                if (("yjk").equals(url.split(":")[0])) {
                    int idx = url.lastIndexOf("/");
                    String methodName = url.substring(idx+1, url.length());
                    if (("goBack").equals(methodName)) {
                        closeWebView();
                    }
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // The header shows the document title once the page finishes.
                mTitleView.setText(view.getTitle());
            }
        });

        showContentWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // 设置Progress的当前进度
                mProgressBar.setProgress(progress);

                if (progress == 100) { // 当进度完成后,隐藏进度栏
                    mProgressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, progress);
            }
        });

        showContentWebView.addJavascriptInterface(new Object() {

                    public void clickOnAndroid() {
                        // JavaScript interface methods are called on a WebView background thread,
                        // so the call back into the page is posted to the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showContentWebView.loadUrl("javascript:wave()");

                            }
                        });
                    }
                    
                    public void changeImage(String imgId) {
                        
                    }
                }, "loadGoogle");

        // Clearing the cache, disk files included, before the first load makes the page come from
        // the server.
        showContentWebView.clearCache(true);

        // 加载需要显示的网页
        showContentWebView.loadUrl(loadUrl,tokenMap);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history and closes the screen only when none is left. Delete is
        // consumed and does nothing, and other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (showContentWebView.canGoBack()) {
                    showContentWebView.goBack();
                } else {
                    closeWebView();
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    private void closeWebView() {
        if (showContentWebView.canGoBack()) {
            showContentWebView.goBack();
        } else {
            finish();
            // When IHealthActivity has no live instance, the splash screen is started in a new
            // task after this one finishes.
            if (IHealthActivity.INSTANCE == null) {
                Intent i = new Intent(this, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    public void onTitleBackClicked(View v) {
        closeWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if a newer instance has not already replaced it.
        if (mContext == this) {
            mContext = null;
        }
    }

    public static Context mContext;


    //评价
    private void showEvaluateDialog(){



        // The dialog is shown before its window content is set, so the custom rating layout
        // replaces the default alert layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A one-element array lets the listener below store the latest rating as text.
        final String[] score = new String[1];
        dialog.show();
        Window win = dialog.getWindow();
        // 一定要设置Content，
        win.setContentView(R.layout.dialog_evaluation);
        final TextView tv_title=(TextView) win.findViewById(R.id.tv_title);
        final RatingBar rBar = (RatingBar)win.findViewById(R.id.ratingbar);

        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);

        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {


                score[0] =""+ rBar.getRating();

                // Maps the rating to a label by upper bound: 3.5 is above 3.0 but at most 4.0, so
                // it shows 好. A rating above 5.0 leaves the label unchanged.
                if (rBar.getRating()<=1.0f){

                    tv_title.setText("很差");
                }else {

                    if (rBar.getRating()<=2.0f){

                        tv_title.setText("差");
                    }else {

                        if (rBar.getRating()<=3.0f){

                            tv_title.setText("一般");
                        }else {

                            if (rBar.getRating()<=4.0f) {

                                tv_title.setText("好");

                            }else{

                                if (rBar.getRating()<=5.0f){

                                    tv_title.setText("很好");
                                }
                            }
                        }
                    }
                }


            }
        });



        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // After confirming, the entry is marked as rated and the button frame stops taking
                // clicks.
                dialog.dismiss();
                tv_pj.setText("已评价");
                f_pj.setClickable(false);


            }
        });




    }


}
