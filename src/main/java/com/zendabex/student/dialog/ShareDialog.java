/*
 * Bottom-anchored share sheet: it shows a caller-supplied list of ShareIconBean entries in a
 * four-column grid and, when one is tapped, sends the image from setShareImage to the matching
 * SHARE_MEDIA platform through a UMeng ShareAction. The constructor only copies the icons.
 * onCreate then sets the layout, wires the cancel row, pins the window to the bottom and builds
 * the grid. That order matters because initViews must look up recyclerView before initShareGrid
 * uses it. The tap handler reads shareImage and platformListener at tap time, so both must be set
 * before a tap. Every share outcome comes back through the shared shareListener as a toast on the
 * host activity.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.adapter.ShareIconAdapter;
import com.zendabex.student.dialog.bean.ShareIconBean;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {
    /**
     * The dialog's own list. It is filled once in the constructor, so later changes to the
     * caller's list do not reach the grid.
     */
    private List<ShareIconBean> iconList = new ArrayList<>();
    private OnSharePlatformListener platformListener;
    private Activity activity;
    /**
     * Media attached to each share. It stays null until setShareImage is called and is read when
     * an icon is tapped, not when the dialog is built.
     */
    private UMImage shareImage;

    RecyclerView recyclerView;
    RelativeLayout cancelLayout;

    /**
     * One callback shared by every ShareAction this dialog starts. It only logs and shows a toast
     * on activity, so share outcomes never reach platformListener.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.d("onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.d("onResult");
            ToastUtils.showSuccess(activity, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.d("onError");
            ToastUtils.show(activity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.d("onCancel");
            ToastUtils.show(activity, "已取消分享");
        }
    };
    private ShareIconAdapter adapter;

    /**
     * Tells the host which platform was tapped. It fires before the share starts and before the
     * dialog is dismissed.
     */
    public interface OnSharePlatformListener {
        void onPlatformSelected(SHARE_MEDIA type);
    }

    public ShareDialog(@NonNull Activity activity, List<ShareIconBean> iconBeans) {
        super(activity, R.style.ShareDialog);
        this.activity = activity;
        iconList.clear();
        // addAll throws NullPointerException if iconBeans is null, so callers must pass a list,
        // possibly an empty one.
        iconList.addAll(iconBeans);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_share);
        cancelLayout = findViewById(R.id.ll_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard skips dismiss when the dialog is already gone.
                if (ShareDialog.this.isShowing()) {
                    ShareDialog.this.dismiss();
                }
            }
        });
    }

    private void initShareGrid() {
        // Four columns, so five icons give one full row and one icon on a second row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same bottom gap, including the last row, scaled by AutoUtils
                // from the design value 40.
                outRect.bottom = AutoUtils.getPercentHeightSize(40);
            }
        });

        adapter = new ShareIconAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Icons are handed over after the adapter is attached. The click listener is set right
        // after, before the dialog can receive any tap.
        adapter.setIcons(iconList);
        adapter.setClickListener(new ShareIconAdapter.ShareIconClickListener() {
            @Override
            public void onIconClick(ShareIconBean bean) {
                if (bean == null) {
                    return;
                }
                // The host is told first, so it hears about the tap even for a type that has no
                // share case below.
                if (platformListener != null) {
                    platformListener.onPlatformSelected(bean.getType());
                }

                //分享
                switch (bean.getType()) {
                    // Each case builds a fresh ShareAction on the activity with the same image and
                    // callback. A type not listed here starts no share, and the dialog still
                    // closes below.
                    case QQ:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                                .withMedia(shareImage)
                                .setCallback(shareListener)
                                .share();
                        break;
                    case QZONE:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                                .withMedia(shareImage)
                                .setCallback(shareListener)
                                .share();
                        break;
                    case WEIXIN:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(shareImage)
                                .setCallback(shareListener)
                                .share();
                        break;
                    case WEIXIN_CIRCLE:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(shareImage)
                                .setCallback(shareListener)
                                .share();
                        break;
                    case SINA:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                                .withMedia(shareImage)
                                .setCallback(shareListener)
                                .share();
                        break;
                }

                //隐藏
                if (ShareDialog.this.isShowing()) {
                    // Closing happens as soon as share() returns, not when shareListener reports a
                    // result.
                    ShareDialog.this.dismiss();
                }
            }
        });
    }

    private void configureWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Full width, content height and BOTTOM gravity make the dialog a sheet sized to its grid
        // and pinned to the screen bottom.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
    }

    public void setPlatformListener(OnSharePlatformListener platformListener) {
        this.platformListener = platformListener;
    }

    /**
     * A null image is passed unchanged to withMedia at tap time.
     */
    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews; otherwise findViewById returns null for the
        // grid and the cancel row.
        setContentView(R.layout.layout_dialog_share);

        initViews();
        configureWindow();
        initShareGrid();
    }
}
