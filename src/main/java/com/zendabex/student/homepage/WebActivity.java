/*
 * Shows an H5 page, given by the "url" Intent extra, inside an AgentWeb view with a title bar,
 * back and close buttons and an optional share button. initView reads the Intent extras and
 * restores the cookie saved for the start URL. It then builds the AgentWeb with a chrome client
 * that manages the title and share-button visibility, and a view client that tracks main-frame
 * errors, and wires the buttons. Lifecycle calls are forwarded to AgentWeb, and onActivityResult
 * goes to the share SDK so the callbacks set in share can fire.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载 H5 页面，支持分享
 */
public class WebActivity extends BaseActivity {
    TextView titleView;
    ViewGroup backView;
    TextView closeView;
    ImageView shareView;
    ViewGroup agentWebParent;
    AgentWeb agentWeb;
    CustomAlertDialog alertDialog;

    /**
     * Set by onReceivedError for a main-frame failure, then read and cleared by onPageFinished,
     * which the WebView still calls after a failed load; this keeps the error view up and stops
     * the failed page's cookie from being stored, and clearing it lets the next load, such as one
     * from retry, start fresh.
     */
    private boolean hasError = false;

    /**
     * 分享
     *
     * @param url 分享的 URL 地址
     */
    private void share(String url) {
        // The picker lists only share targets that are installed, and an installed QQ adds both QQ
        // and QZONE, so with QQ and WEIXIN installed the list is QQ, QZONE, WEIXIN; an empty list
        // never opens the share panel and shows a toast instead.
        List<SHARE_MEDIA> list = new ArrayList<>();
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.QQ)) {
            list.add(SHARE_MEDIA.QQ);
            list.add(SHARE_MEDIA.QZONE);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN)) {
            list.add(SHARE_MEDIA.WEIXIN);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            list.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.SINA)) {
            list.add(SHARE_MEDIA.SINA);
        }
        if (list.size() != 0) {
            // Title, subtitle and thumbnail come from the share_title, share_subtitle and image
            // Intent extras, while the shared link is the url argument.
            new ShareAction(context)
                    .withText(getIntent().getStringExtra("share_title"))
                    .withMedia(new UMWeb(url, getIntent().getStringExtra("share_title"), getIntent().getStringExtra("share_subtitle"),
                            new UMImage(context, getIntent().getStringExtra("image"))))
                    .setDisplayList(list.toArray(new SHARE_MEDIA[]{}))
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // After a successful share, asks the server for a share reward; the
                            // user sees a success toast whatever this request returns, since the
                            // share itself has already gone through.
                            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/share/award", "{\"type\":\"score\"}", new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    LogUtils.e("分享得分返回:" + s);
                                    if (MyHttpUtils.isSuccess(s)) {
                                        TaskResultBean taskResultBean = GsonUtils.fromJson(s, TaskResultBean.class);
                                        // Only a parsed result with a non-zero increase_coin
                                        // mentions the reward: increase_coin 5 shows the
                                        // first-share message with 5 coins, while 0, an unparsable
                                        // body or a failed request falls back to the plain success
                                        // toast.
                                        if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward().getIncrease_coin() != 0) {
                                            ToastUtils.showSuccess(context, "今日首次分享成功！获得" + taskResultBean.getResult().getAward().getIncrease_coin() + "可币奖励");
                                        } else {
                                            ToastUtils.showSuccess(context, "分享成功");
                                        }
                                    } else {
                                        ToastUtils.showSuccess(context, "分享成功");
                                    }
                                }

                                @Override
                                public void onFail(ErrorResult obj) {
                                    ToastUtils.showSuccess(context, "分享成功");
                                }
                            });
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            ToastUtils.show(context, "分享失败");
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            LogUtils.e("分享取消" + share_media);
                            ToastUtils.show(context, "已取消分享");
                        }
                    }).open();
        } else {
            ToastUtils.show(context, "暂时没有平台可分享");
        }
    }


    private void initView() {
        titleView = (TextView) findViewById(R.id.title);
        backView = (ViewGroup) findViewById(R.id.back);
        closeView = (TextView) findViewById(R.id.close);
        shareView = (ImageView) findViewById(R.id.share);
        agentWebParent = (ViewGroup) findViewById(R.id.agentweb_parene);
        // Title priority is the title extra, then bannerTitle, then blank; only when both extras
        // are empty does onReceivedTitle later replace it with the page's own title.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("bannerTitle")))
                titleView.setText(getIntent().getStringExtra("bannerTitle"));
            else titleView.setText("");
        } else titleView.setText(getIntent().getStringExtra("title"));
        // On API 21 and below the legacy CookieSyncManager is created and started before any
        // cookie is written, so the cookies reach the WebView's store.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(context).startSync();
        if (getIntent().getBooleanExtra("needShare", false))
            shareView.setVisibility(View.VISIBLE);
        else shareView.setVisibility(View.GONE);
        // Restores the cookie string that an earlier onPageFinished saved under the start URL key,
        // carrying a previous session over; an empty string is passed when nothing was saved.
        AgentWebConfig.syncCookie(getIntent().getStringExtra("url"),
                sp.getString(getIntent().getStringExtra("url"), ""));//同步自己的cookie

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(agentWebParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // The share button follows navigation: it shows only on the start URL and
                        // only when needShare is set, and is hidden once the user follows a link
                        // to any other page.
                        if (getIntent().getStringExtra("url").equals(view.getUrl())) {
                            if (getIntent().getBooleanExtra("needShare", false))
                                shareView.setVisibility(View.VISIBLE);
                            else shareView.setVisibility(View.GONE);
                        } else
                            shareView.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && TextUtils.isEmpty(getIntent().getStringExtra("bannerTitle")))
                            titleView.setText(title);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!hasError) {
                            hideNetworkError();
                            // The cookie is stored under the URL that just finished loading, but
                            // only the entry for the start URL is read back in initView.
                            sp.edit().putString(url, CookieManager.getInstance().getCookie(url)).commit();//更新自己的cookie
                        }
                        hasError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // Failures of sub-resources such as images are ignored; only a failed main
                        // document switches to the error view.
                        if (request.isForMainFrame()) {
                            hasError = true;
                            showNetworkError();
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("url"));
        // Stops the WebView from offering to store form passwords.
        agentWeb.getAgentWebSettings().getWebSettings().setSavePassword(false);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() returns true when it stepped back in the page history; the activity
                // closes only when there is no history left.
                if (agentWeb.back()) {
                } else {
                    finish();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For isXunfei the button is hidden at start, whatever needShare says.
        if (MyApplication.isXunfei(context)) shareView.setVisibility(View.GONE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always shares the start URL, not the page currently shown.
                share(getIntent().getStringExtra("url"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results coming back from the share target apps to the share SDK, so it can deliver
        // them to the UMShareListener set in share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the page history first, like the back button, and leaves the
        // activity only when that history is used up.
        if (!agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void onDestroy() {
        // In destroy, pause and resume the AgentWeb lifecycle call runs before the superclass
        // call, so the WebView is paused, resumed and torn down together with the activity.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void retry() {
        super.retry();
        // Reloads the current page after the base retry; hasError was already cleared by the
        // failed load's onPageFinished, so a good reload hides the error view.
        agentWeb.getUrlLoader().reload();
    }
}
