/*
 * Shows a weekly study report in an embedded AgentWeb page and lets the user share it or subscribe
 * to its push. onCreate wires up the views and calls loadReport, which asks the server for the
 * report's code and share text for the week given in the "reportTime" extra. Only on success does
 * setupWebView build the page URL from that code and load it. The share button reuses that URL
 * through shareWeekly. The subscribe button opens push (tracked in receiveReportState) and then
 * checks WEIXIN binding to choose the dialog mode, while pageLoadFailed decides what retry does.
 */
package com.zendabex.student.homepage;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.WeeklySubscribeDialog;
import com.zendabex.student.homepage.bean.ThridStatusBean;
import com.zendabex.student.homepage.bean.WeeklyShareContent;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.ui.ScrollWebView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the single click listener for the back, share and subscribe buttons, which
 * initView registers.
 */
public class WeeklyActivity extends BaseActivity implements View.OnClickListener{
    AgentWeb agentWeb;
    LinearLayout webParent;
    TextView titleView;
    ViewGroup titleBar;
    ImageView titleBarBg;
    ImageView backButton;
    ImageView shareButton;
    View subscribeLayout;
    ImageView subscribeButton;
    UMShareAPI shareApi;

    /**
     * Built by buildShareUrl in setupWebView; onLoadResource compares the WebView's current URL
     * against it to tell the report page apart from pages reached from it.
     */
    private String pageUrl;
    private WeeklySubscribeDialog subscribeDialog;
    /**
     * 0 means push has not been opened. It is read from the sp key "receive_weekly_report" in
     * initView and becomes 1 after openWeeklyPush gets a response, so the open request is only
     * posted while it is 0.
     */
    private int receiveReportState;
    /**
     * Taken from the report response; when true, the subscribe bar stays hidden on the report
     * page.
     */
    private boolean pushed = false;
    /**
     * Share title, text and image are filled in by loadReport and stay empty strings until it
     * succeeds.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImage = "";
    // set when the loaded page title indicates an error page
    private boolean pageLoadFailed = false;
    /**
     * Empty until loadReport succeeds; while it is empty, buildShareUrl returns "" and the share
     * button does nothing.
     */
    private String reportCode = "";

    /**
     * Offers only platforms whose client is installed. QQ adds both QQ and QZONE, and each other
     * installed client adds one entry. With none installed, it shows a toast and returns. The
     * chosen platform receives a web card built from url, shareTitle, shareContent and shareImage.
     */
    private void shareWeekly(String url){
        List<SHARE_MEDIA> list = new ArrayList<>();

        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.QQ)){
            list.add(SHARE_MEDIA.QQ);
            list.add(SHARE_MEDIA.QZONE);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN)){
            list.add(SHARE_MEDIA.WEIXIN);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN_CIRCLE)){
            list.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.SINA)){
            list.add(SHARE_MEDIA.SINA);
        }

        if (list.size() == 0){
            ToastUtils.show(context, "暂时没有平台可分享");
            return;
        }
        new ShareAction(context)
                .withText(shareTitle)
                .withMedia(new UMWeb(url, shareTitle, shareContent, new UMImage(context, shareImage)))
                .setDisplayList(list.toArray(new SHARE_MEDIA[0]))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // After a successful share, posts a score award request. The user sees a
                        // success toast whatever the outcome. The coin amount appears only when
                        // the body parses and increase_coin is non-zero; for example, a returned 5
                        // gives the message that includes 5.
                        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/share/award", "{\"type\":\"score\"}", new OnRequestListener<String>() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtils.e("分享得分返回:" + response);
                                if (MyHttpUtils.isSuccess(response)){
                                    TaskResultBean bean = GsonUtils.fromJson(response, TaskResultBean.class);
                                    if (bean != null && bean.getResult() != null && bean.getResult().getAward().getIncrease_coin() != 0){
                                        ToastUtils.showSuccess(context, "今日首次分享成功！获得" + bean.getResult().getAward().getIncrease_coin() + "可币奖励");
                                    }else{
                                        ToastUtils.showSuccess(context, "分享成功");
                                    }
                                }else{
                                    ToastUtils.showSuccess(context, "分享成功");
                                }
                            }

                            @Override
                            public void onFail(ErrorResult result) {
                                ToastUtils.showSuccess(context, "分享成功");
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // Errors and cancels only show a toast and print or log; no award is
                        // requested for them.
                        ToastUtils.show(context, "分享失败");
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        LogUtils.e("分享取消" + share_media);
                        ToastUtils.show(context, "已取消分享");
                    }
                }).open();
    }


    /**
     * Applies AgentWeb's default settings and then appends " zendabex" to the user agent, so
     * requests from this WebView carry that marker; bindAgentWebSupport is left empty.
     */
    private class UserAgentSettings extends AbsAgentWebSettings {
        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {

        }

        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            // Calls super first so the marker is appended to the user agent that the default
            // settings leave in place.
            super.toSetting(webView);
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString().concat(" zendabex"));
            return this;
        }
    }

    /**
     * Must run before loadReport, because the report callbacks use titleBarBg, titleView and the
     * subscribe views looked up here.
     */
    private void initView() {
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        webParent = findViewById(R.id.agentweb_parent);
        titleBar = findViewById(R.id.title_bar);
        titleBarBg = findViewById(R.id.title_bar_bg);
        subscribeLayout = findViewById(R.id.subscribe_weekly);
        subscribeButton = findViewById(R.id.btn_subscribe_weekly);

        // The title extra sets the text, but the title stays hidden until scrolling reaches full
        // opacity or an error page is detected.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            titleView.setText(getIntent().getStringExtra("title"));
        }
        // On API level 21 and below, CookieSyncManager needs an instance before cookies are synced
        // in setupWebView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.createInstance(context).startSync();
        }
        titleView.setVisibility(View.GONE);

        ViewSetUtils.setOnClick(this, backButton, shareButton, subscribeButton);
        if (MyApplication.isXunfei(context)){
            shareButton.setVisibility(View.GONE);
        }

        shareApi = UMShareAPI.get(context);
        // Defaults to 0 (not opened) when the key has never been written.
        receiveReportState = sp.getInt("receive_weekly_report", 0);
    }

    /**
     * Fetches the user's WEIXIN profile through the share SDK and sends its tokens, profile fields
     * and the stored mobile to PUT /v2/users/auth. On success, the subscribe dialog reopens in
     * bound mode. Every auth callback dismisses the loading dialog shown here.
     */
    private void bindWeixin(){
        LoadingDialog.showLoading(context);
        shareApi.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LogUtils.e(share_media + "绑定返回!");
                LoadingDialog.dismissLoading();
                // A null map value leaves its key out, since JSONObject.put with a null value
                // removes the key; any exception while building the body ends in a toast and sends
                // no request.
                try {
                    JSONObject body = new JSONObject();
                    body.put("platform", "weixin");

                    JSONObject params = new JSONObject();
                    params.put("access_token", map.get("accessToken"));
                    params.put("expires_in", map.get("expiration"));
                    params.put("openid", map.get("openid"));
                    params.put("unionid", map.get("unionid"));

                    body.put("auth", params);
                    body.put("mobile", sp.getString("mobile", ""));

                    body.put("nickName", map.get("name"));
                    body.put("avatar", map.get("iconurl"));
                    body.put("gender", map.get("gender"));

                    LogUtils.e("绑定" + share_media + "参数:" + body.toString());
                    MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", body.toString(), new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e("绑定第三方返回:" + response);
                            // A body that isn't a success shows the bind-fail toast and does not
                            // reopen the dialog.
                            if (!MyHttpUtils.isSuccess(response)){
                                ToastUtils.show(context, getString(R.string.bind_fail));
                                return;
                            }
                            ToastUtils.showSuccess(context, getString(R.string.bind_success));
                            showSubscribeDialog(true);
                        }

                        @Override
                        public void onFail(ErrorResult result) {
                            MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "获取第三方用户信息失败");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(context, getString(R.string.bind_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(context, getString(R.string.bind_cancel));
            }
        });
    }

    /**
     * 加载第三方平台绑定状态
     */
    private void loadThirdStatus(){
        // Asks whether the account for the stored mobile has WEIXIN bound and opens the subscribe
        // dialog in the matching mode; if the body doesn't parse into a result, no dialog is
        // shown.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/users/third/status/" + sp.getString("mobile", ""), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取第三方绑定状态返回:" + response);
                ThridStatusBean bean = GsonUtils.fromJson(response, ThridStatusBean.class);
                if (bean != null && bean.getResult() != null){
                    showSubscribeDialog(bean.getResult().isWeixin());
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                LoadingDialog.dismissLoading();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    /**
     * 加载周报
     */
    private void loadReport(){
        // Without a reportTime extra there is nothing to load, so the activity finishes at once.
        String weekly = getIntent().getStringExtra("reportTime");
        if (!TextUtils.isEmpty(weekly)){
            // Any delivered response clears the error view and makes the title background
            // transparent. setupWebView runs only when the body is a success with a result.
            MyHttpUtils.requestGet(context,true, Constants.BaseUrl + "/v1/weekly/report/code?week=" + weekly, "", new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    titleBarBg.setAlpha(0f);
                    hideNetworkError();
                    if (MyHttpUtils.isSuccess(response)){
                        WeeklyShareContent text = GsonUtils.fromJson(response, WeeklyShareContent.class);
                        if (text != null && text.getResult() != null){
                            // These share fields feed shareWeekly later, and reportCode drives
                            // buildShareUrl.
                            shareTitle = text.getResult().getAction().getShareTitle();
                            shareContent = text.getResult().getAction().getShareContent();
                            shareImage = text.getResult().getAction().getImg();
                            pushed = text.getResult().getAction().isPushed();
                            reportCode = text.getResult().getCode();

                            setSubscribeVisible(!pushed);
                            setupWebView();
                        }
                    }
                }

                @Override
                public void onFail(ErrorResult result) {
                    // On request failure, the title background becomes opaque and the error view
                    // is shown; pageLoadFailed stays false, so retry repeats loadReport.
                    titleBarBg.setAlpha(1f);
                    showNetworkError();
                    MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                }
            });
        }else{
            finish();
        }
    }

    /**
     * Joins Constants.BaseAppWeb, with one trailing slash removed, to the hash route and report
     * code; for example, base "B/" and code "ab" give "B/introduce/weekly/#/index?code=ab".
     * Returns "" while no code is known.
     */
    private String buildShareUrl(){
        if (TextUtils.isEmpty(reportCode)){
            return "";
        }
        String baseUrl = Constants.BaseAppWeb;
        // Because the string ends with "/", lastIndexOf finds that final slash, so only one
        // character is cut; a base ending in "//" keeps one slash.
        if (baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
        }
        return baseUrl + "/introduce/weekly/#/index?code=" + reportCode;
    }

    /**
     * 开启周报推送
     */
    private void openWeeklyPush(){
        // Logs an open_push event, then posts isOpen=1. State 1 is written to sp and the field
        // only when a response reaches onSuccess, so after onFail the next subscribe tap posts
        // again.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "open_push");
        CollectorUtils.OnEvent(context, "study_weekly_detail", params);
        JSONObject body = new JSONObject();
        // JSONObject.put throws only for a null name, so with this constant key the catch exists
        // to satisfy the checked JSONException.
        try {
            body.put("isOpen", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/weekly/open_receive", body.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                sp.edit().putInt("receive_weekly_report", 1).commit();
                receiveReportState = 1;
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    /**
     * Builds the page URL, restores any cookie saved for it, and gives a ScrollWebView to AgentWeb
     * inside webParent. Title checks mark error pages, and onPageFinished saves cookies for good
     * loads. onLoadResource toggles the title bar by whether the WebView is still on pageUrl, and
     * scrolling fades the title bar in.
     */
    private void setupWebView() {
        pageUrl = buildShareUrl();
        if (!TextUtils.isEmpty(pageUrl)){
            // onPageFinished stores each page's cookie string in sp keyed by its URL, so a later
            // visit restores the last cookie saved for this exact URL.
            AgentWebConfig.syncCookie(pageUrl, sp.getString(pageUrl, ""));
        }
        ScrollWebView scrollWebView = new ScrollWebView(context);
        scrollWebView.setVerticalScrollBarEnabled(false);
        scrollWebView.getSettings().setSavePassword(false);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Error pages are detected only by substrings of the page title, e.g. any
                        // title containing "404"; once set, the flag stays true until retry.
                        if (title.contains("404") || title.contains("500") ||
                                title.contains("Error") || title.contains("找不到网页") ||
                                title.contains("网页无法打开")) {
                            pageLoadFailed = true;
                            titleBarBg.setAlpha(1f);
                            titleView.setVisibility(View.VISIBLE);
                            showNetworkError();
                        }
                    }
                }).setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        super.onPageFinished(webView, s);
                        // Skipped after an error title so the error view stays visible; otherwise
                        // the finished URL's cookie is saved in sp with that URL as the key.
                        if (!pageLoadFailed){
                            titleBarBg.setAlpha(0f);
                            hideNetworkError();
                            String cookie = CookieManager.getInstance().getCookie(s);
                            sp.edit().putString(s, cookie).commit();
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        LogUtils.e("WeeklyActivity", "originalUrl:" + pageUrl + "\n" + "currentUrl:" + view.getUrl());
                        // view.getUrl() is the page URL, not the loaded resource's URL. While it
                        // equals pageUrl, the title bar shows and subscribe follows pushed; after
                        // navigating elsewhere, both are hidden.
                        if (view.getUrl().equals(pageUrl)) {
                            titleBar.setVisibility(View.VISIBLE);
                            setSubscribeVisible(!pushed);
                        } else {
                            titleBar.setVisibility(View.GONE);
                            setSubscribeVisible(false);
                        }
                        super.onLoadResource(view, url);
                    }
                })
                .setAgentWebWebSettings(new UserAgentSettings())
                .setWebView(scrollWebView)
                .createAgentWeb()
                .ready()
                .go(pageUrl);

        // The fade distance is the AutoUtils-scaled height of 231 design units.
        float height = AutoUtils.getPercentHeightSize(231) * 1.0f;
        scrollWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Alpha rises linearly with the scroll offset. If height is 231, t=115 gives about
                // 0.5, any t of 231 or more clamps to 1, and a negative t is forced to 0; the
                // title text shows only at exactly 1.
                float alpha = t / height;
                if (alpha > 1f){
                    alpha = 1f;
                }else if (t < 1){
                    alpha = 0f;
                }
                titleView.setVisibility(alpha == 1f ? View.VISIBLE : View.GONE);
                titleBarBg.setAlpha(alpha);
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                // Resets only the background alpha at the top; title visibility keeps whatever the
                // last scroll event set.
                titleBarBg.setAlpha(0f);
            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

            }
        });
    }

    /**
     * The layout and its button are always shown or hidden together.
     */
    private void setSubscribeVisible(boolean visible){
        if (visible){
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
        }else{
            subscribeLayout.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one dialog, dismissing it if it is showing, and resets its mode and click listener
     * each time. With bind true, the click copies a fixed text and opens the WEIXIN client. With
     * false, it starts bindWeixin, whose success calls this method again with true.
     */
    private void showSubscribeDialog(boolean bind){
        if (subscribeDialog == null){
            subscribeDialog = new WeeklySubscribeDialog(context);
        }
        if (subscribeDialog.isShowing()){
            subscribeDialog.dismiss();
        }
        subscribeDialog.setJumpMode(bind);
        subscribeDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches need the WEIXIN client installed; this is checked at click time,
                // not when the dialog opens.
                if (!shareApi.isInstall(context, SHARE_MEDIA.WEIXIN)){
                    ToastUtils.show(context, "请先安装微信客户端!");
                    return;
                }
                if (bind){
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "copy_name");
                    CollectorUtils.OnEvent(context, "study_weekly_detail", params);
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The fixed text is copied before the other app is launched, so it stays on
                    // the clipboard even if the launch fails.
                    cmb.setPrimaryClip(ClipData.newPlainText("examplelearn", "示例书院"));
                    try {
                        // Launches the client's launcher activity by explicit component; a missing
                        // activity is only printed and nothing else tells the user.
                        Intent intent= new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "bind_wechat");
                    CollectorUtils.OnEvent(context, "study_weekly_detail", params);
                    bindWeixin();
                }
            }
        });
        subscribeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share and auth callbacks above fire after
        // returning from the other app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Goes back through WebView history first. The activity closes only when AgentWeb has
        // nothing to go back to, or before setupWebView has created it.
        if (agentWeb != null) {
            if (!agentWeb.back()) {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                // Share and subscribe taps that isFastClick reports as too quick are ignored.
                if (ViewSetUtils.isFastClick()){
                    return;
                }
                CollectorUtils.OnEvent(context, "study_weekly_share");
                // Sharing does nothing until loadReport has set reportCode.
                if (!TextUtils.isEmpty(reportCode)){
                    shareWeekly(buildShareUrl());
                }
                break;
            case R.id.btn_subscribe_weekly:
                if (ViewSetUtils.isFastClick()){
                    return;
                }
                // Push opens only while the state is 0, but the binding check runs on every tap,
                // so the dialog appears even after subscribing.
                if (receiveReportState == 0){
                    openWeeklyPush();
                }
                loadThirdStatus();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly);
        // The open event is logged only when a clickSource extra is present; initView must come
        // before loadReport because the report callbacks need the views.
        String clickSource = getIntent().getStringExtra("clickSource");
        if (!TextUtils.isEmpty(clickSource)){
            Map<String, Object> params = new HashMap<>();
            params.put("source", clickSource);
            CollectorUtils.OnEvent(context, "study_weekly_open", params);
        }
        initView();
        loadReport();
    }

    @Override
    protected void onDestroy() {
        // agentWeb stays null until setupWebView runs, so each lifecycle forward is guarded.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void retry() {
        super.retry();
        // After an error-title page, clears the flag and reloads the current page; otherwise the
        // failure came from the report request, so the report is requested again.
        if (pageLoadFailed){
            pageLoadFailed = false;
            if (agentWeb != null){
                agentWeb.getUrlLoader().reload();
            }
        }else{
            loadReport();
        }
    }
}
