/*
 * Supplies home-page banner pages to a ViewPager. Each page is an inflated image view mapped onto
 * the banner list by modulo, so the pager can scroll across far more positions than there are
 * banners. Unless the MyApplication flag check is true, each page gets a click handler. The
 * handler first compares the banner's version with the installed one. It then either opens the
 * daily screen, or logs a click event and routes by click type to an in-app web page, the system
 * browser or a JS-bridge web view. The config file opened in the constructor supplies the token
 * forwarded to the in-app page.
 */
package com.zendabex.student.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.homepage.DailyActivity;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.homepage.bean.HomepageInfoBean;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.VersionCheckUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页Banner适配器
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Shared by every page and indexed by position modulo its size, so it must be non-empty when
     * the pager asks for a page, or the modulo throws.
     */
    private List<HomepageInfoBean.HomepageInfoResult.Banner> banners;
    private Context context;
    private ConfigFileUtils configUtils;

    public BannerPagerAdapter(Context context, List<HomepageInfoBean.HomepageInfoResult.Banner> banner) {
        this.context = context;
        this.banners = banner;
        // Opens the config file under the app config directory; only its token entry is read, when
        // building the in-app web Intent.
        configUtils = ConfigFileUtils.getInstance(context,
                Constants.getConfigPath(context) + "/config");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the same view added in instantiateItem, so it is removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.item_banner, null);
        // Maps the virtual position onto a real banner; with 3 banners, position 7 gives index 1.
        final int index = position % banners.size();

        RoundedImageView imageView = view.findViewById(R.id.image);
        imageView.setCornerRadius(AutoUtils.getPercentWidthSize(40));


        // A fixed URL marker selects a bundled mipmap, stretched with FIT_XY, instead of loading a
        // remote image.
        if ("iflytek".equals(banners.get(index).getUrl())) {
            MyBitmapUtils.display(imageView, R.mipmap.xunfei_banner);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            MyBitmapUtils.display(imageView, banners.get(index).getUrl());
        }

        // When the MyApplication flag check is true, pages get no click listener, and getCount
        // reports a single page.
        if (!MyApplication.isXunfei(context)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomepageInfoBean.HomepageInfoResult.Banner banner = banners.get(index);
                    String action = banner.getAction();
                    String version = banner.getVersion();

                    // If the installed version is older than the banner's version, the update
                    // dialog replaces every other action.
                    if (context instanceof Activity && VersionCheckUtils.currentVersionIsOld(context, version)) {
                        ((BaseActivity) context).showUpdateDialog();
                        return;
                    }
                    // The jump action opens the daily screen without reading click details or
                    // logging an analytics event.
                    if ("jump".equals(action)) {
                        context.startActivity(new Intent(context, DailyActivity.class));
                        return;
                    }
                    // Without click details there is nothing to log or route, so the tap is
                    // ignored.
                    if (banners.get(index).getClick() == null) {
                        return;
                    }
                    Map<String, Object> aa = new HashMap<>();
                    aa.put("type", banners.get(index).getClick().getType());
                    // The analytics title falls back to the click subtitle when the description is
                    // empty or null.
                    aa.put("title", TextUtils.isEmpty(banners.get(index).getClick().getDescription()) ? banners.get(index).getClick().getSubTitle() : banners.get(index).getClick().getDescription());
                    CollectorUtils.OnEvent(context, "banner_click", aa);
                    // toInnerWeb opens WebActivity with share extras and the stored token, which
                    // falls back to an empty string when none is saved.
                    if ("toInnerWeb".equals(banners.get(index).getClick().getType())) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", banners.get(index).getClick().getUrl());
                        intent.putExtra("needShare", true);
                        LogUtils.e("aaaa image:" + banners.get(index).getUrl());
                        intent.putExtra("image", banners.get(index).getUrl());
                        intent.putExtra("share_title", banners.get(index).getClick().getTitle());
                        intent.putExtra("bannerTitle", banners.get(index).getClick().getTitle());
                        intent.putExtra("share_subtitle", banners.get(index).getClick().getSubTitle());
                        intent.putExtra("token", configUtils.getString("token", ""));
                        context.startActivity(intent);
                    } else if ("toOuterWeb".equals(banners.get(index).getClick().getType())) {
                        // toOuterWeb hands the click URL to whichever app handles ACTION_VIEW.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(banners.get(index).getClick().getUrl());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } else if ("hybrid".equals(banners.get(index).getClick().getType())) {
                        // hybrid passes the click URL as the target page of the JS-bridge web
                        // view.
                        Intent runjsIntent = new Intent(context, JsBridgeWebViewActivity.class);
                        runjsIntent.putExtra("wvjb_topage", banners.get(index).getClick().getUrl());
                        context.startActivity(runjsIntent);
                    } else if (context instanceof Activity) {
                        ((BaseActivity) context).showUpdateDialog();
                    }
                }
            });
        }
        // Scales the inflated layout for auto-layout screen adaptation before it is attached.
        AutoUtils.auto(view);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // The fixed count of 1000 lets the modulo mapping repeat the banners as the user swipes;
        // under the flag check only position 0, the first banner, exists.
        if (MyApplication.isXunfei(context)) {
            return 1;
        } else
            return 1000;
    }
}
