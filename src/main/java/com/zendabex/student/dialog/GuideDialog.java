/*
 * Shows a sequence of full-screen guide images one at a time, advancing on each tap and closing
 * after the last. The list comes either from loadGuides or from the caller. loadGuides picks fixed
 * entries by screen type and by the isTeacher flag in the config file. initViews shows the first
 * entry, and a click listener on rootView then steps through the rest using index. handler and
 * enableClickRunnable block taps for 500 ms after each step, and showGuide reveals each image 300
 * ms after moving it. setFullScreen must be called before show to choose immersive mode.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends Dialog {

    View rootView;
    ImageView imageView;
    /**
     * Entries to show, in order; the list constructors replace it with the caller's own list
     * reference.
     */
    List<GuideBean> guideBeans = new ArrayList<>();
    /**
     * Position of the next entry to show; after every step it is one past the visible entry.
     */
    int index = 0;

    public GuideDialog(@NonNull Context context, int type) {
        super(context, R.style.mydialog);
        // FLAG_TRANSLUCENT_STATUS lets the window's content extend under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // loadGuides reads configFileUtils, so it has to be assigned before loadGuides runs.
        configFileUtils = ConfigFileUtils.getInstance(context,
                Constants.getConfigPath(context) + "/config");
        loadGuides(type);
        initViews();
    }

    private void loadGuides(int type) {
        // Clearing first means the chosen type alone decides the entries; a type with no case
        // leaves the list empty.
        guideBeans.clear();
        // Type -1 gives the role-based homepage entries without the message entry that type 0 puts
        // first. For example, a teacher gets three entries with -1 and four with 0, and a student
        // gets one with -1 and three with 0.
        switch (type) {
            case -1:
                // A missing isTeacher key counts as false, so the student entries are used.
                if (configFileUtils.getBoolean("isTeacher", false)) {
                    // Sizes and offsets are design-size numbers passed through the AutoUtils
                    // percent helpers, so they scale with the screen; horizontal values use the
                    // width helper and vertical values the height helper.
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_manage_class,
                            AutoUtils.getPercentWidthSize(264),
                            AutoUtils.getPercentHeightSize(607),
                            AutoUtils.getPercentWidthSize(755),
                            AutoUtils.getPercentHeightSize(384)));
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_set_homework,
                            AutoUtils.getPercentWidthSize(207),
                            AutoUtils.getPercentHeightSize(843),
                            AutoUtils.getPercentWidthSize(695),
                            AutoUtils.getPercentHeightSize(367)));
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_check_homework,
                            AutoUtils.getPercentWidthSize(283),
                            AutoUtils.getPercentHeightSize(843),
                            AutoUtils.getPercentWidthSize(769),
                            AutoUtils.getPercentHeightSize(367)));
                } else {
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_practice,
                            AutoUtils.getPercentWidthSize(109),
                            AutoUtils.getPercentHeightSize(852),
                            AutoUtils.getPercentWidthSize(763),
                            AutoUtils.getPercentHeightSize(404)));
                }
                break;
            case 0://主页面
                guideBeans.add(new GuideBean(R.mipmap.guide_homepage_message1,
                        AutoUtils.getPercentWidthSize(339),
                        AutoUtils.getPercentHeightSize(72),
                        AutoUtils.getPercentWidthSize(723),
                        AutoUtils.getPercentHeightSize(387)));
                if (configFileUtils.getBoolean("isTeacher", false)) {
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_manage_class,
                            AutoUtils.getPercentWidthSize(264),
                            AutoUtils.getPercentHeightSize(607),
                            AutoUtils.getPercentWidthSize(755),
                            AutoUtils.getPercentHeightSize(384)));
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_set_homework,
                            AutoUtils.getPercentWidthSize(207),
                            AutoUtils.getPercentHeightSize(843),
                            AutoUtils.getPercentWidthSize(695),
                            AutoUtils.getPercentHeightSize(367)));
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_check_homework,
                            AutoUtils.getPercentWidthSize(283),
                            AutoUtils.getPercentHeightSize(843),
                            AutoUtils.getPercentWidthSize(769),
                            AutoUtils.getPercentHeightSize(367)));
                } else {
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_practice,
                            AutoUtils.getPercentWidthSize(109),
                            AutoUtils.getPercentHeightSize(852),
                            AutoUtils.getPercentWidthSize(763),
                            AutoUtils.getPercentHeightSize(404)));
                    guideBeans.add(new GuideBean(R.mipmap.guide_homepage_class,
                            AutoUtils.getPercentWidthSize(279),
                            AutoUtils.getPercentHeightSize(841),
                            AutoUtils.getPercentWidthSize(724),
                            AutoUtils.getPercentHeightSize(499)));
                }
                break;
            case 1://课程详情页
                // These entries pass -1, -1 as their last two values; showGuide treats a width of
                // -1 as filling the whole root.
                guideBeans.add(new GuideBean(R.mipmap.guide_course_chapter,
                        AutoUtils.getPercentWidthSize(91),
                        AutoUtils.getPercentHeightSize(435),
                        -1, -1));
                guideBeans.add(new GuideBean(R.mipmap.guide_course_practice,
                        AutoUtils.getPercentWidthSize(123),
                        AutoUtils.getPercentHeightSize(1479),
                        -1, -1));
                break;
            case 2://章节列表
                guideBeans.add(new GuideBean(R.mipmap.guide_chapter_video,
                        AutoUtils.getPercentWidthSize(91),
                        AutoUtils.getPercentHeightSize(435),
                        -1, -1));
                guideBeans.add(new GuideBean(R.mipmap.guide_chapter_dubbing,
                        AutoUtils.getPercentWidthSize(123),
                        AutoUtils.getPercentHeightSize(1479),
                        -1, -1));
                break;
            case 3://播放页面
                guideBeans.add(new GuideBean(R.mipmap.guide_video_dubbing,
                        AutoUtils.getPercentWidthSize(91),
                        AutoUtils.getPercentHeightSize(435),
                        -1, -1));
                guideBeans.add(new GuideBean(R.mipmap.guide_video_subtitle,
                        AutoUtils.getPercentWidthSize(123),
                        AutoUtils.getPercentHeightSize(1479),
                        -1, -1));
                break;
            case 4://选择作业
                guideBeans.add(new GuideBean(R.mipmap.guide_homework_select_blue,
                        AutoUtils.getPercentWidthSize(338),
                        AutoUtils.getPercentHeightSize(60),
                        AutoUtils.getPercentWidthSize(704),
                        AutoUtils.getPercentHeightSize(678)));
                break;
            case 5:
                guideBeans.add(new GuideBean(R.mipmap.guide_select_chapter,
                        AutoUtils.getPercentWidthSize(399),
                        AutoUtils.getPercentHeightSize(700),
                        AutoUtils.getPercentWidthSize(662),
                        AutoUtils.getPercentHeightSize(334)));
                break;
            case 6:
                guideBeans.add(new GuideBean(R.mipmap.guide_shop,
                        AutoUtils.getPercentWidthSize(290),
                        AutoUtils.getPercentHeightSize(1275),
                        AutoUtils.getPercentWidthSize(730),
                        AutoUtils.getPercentHeightSize(647)));
                break;

        }
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_guide, null);
        imageView = view.findViewById(R.id.guide);
        rootView = view.findViewById(R.id.root);
        AutoUtils.auto(view);
        // The content view is set before the empty check, so even with no entries the dialog has a
        // layout to show.
        setContentView(view);
        // A null or empty list returns before any click listener is set, so taps on the root do
        // not close the dialog.
        if (null == guideBeans || guideBeans.size() == 0) {
            return;
        }
        // The first entry appears at once and index moves to 1, the position the first tap will
        // show.
        showGuide(guideBeans.get(index));
        index++;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two entries, the constructor shows entry 0 and sets index to 1. The first
                // tap shows entry 1 and sets index to 2. The second tap finds 2 > 1 and dismisses.
                if (index > guideBeans.size() - 1) {
                    dismiss();
                } else {
                    showGuide(guideBeans.get(index));
                    index++;
                    // Taps are disabled right after each step and re-enabled by
                    // enableClickRunnable 500 ms later, so a quick double tap cannot skip an
                    // entry.
                    rootView.setClickable(false);
                    handler.postDelayed(enableClickRunnable, 500);
                }
            }
        });
        // The same 500 ms lock also covers the first entry shown by initViews.
        rootView.setClickable(false);
        handler.postDelayed(enableClickRunnable, 500);
    }

    private void showGuide(GuideBean guideBean) {
        // The image stays hidden while its bitmap and layout change, and the runnable posted below
        // makes it visible 300 ms later.
        imageView.setVisibility(View.INVISIBLE);
        MyBitmapUtils.display(imageView, guideBean.getImageId());
        RelativeLayout.LayoutParams params;
        // A width of -1 fills the whole root. Any other entry uses its own width and height,
        // placed by left and top margins taken from getX and getY.
        if (guideBean.getWidth() == -1) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(guideBean.getWidth(), guideBean.getHeight());
            params.leftMargin = guideBean.getX();
            params.topMargin = guideBean.getY();
        }
        imageView.setLayoutParams(params);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
            }
        },300);
    }

    /**
     * Field initializers run before any constructor body. So handler and enableClickRunnable
     * already exist when the constructors call initViews, even though they are declared further
     * down.
     */
    Handler handler = new Handler();
    Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            rootView.setClickable(true);
        }
    };

    /**
     * Uses the caller's list as given, without reading the config file or calling loadGuides, so
     * configFileUtils stays null for dialogs built this way.
     */
    public GuideDialog(@NonNull Context context, List<GuideBean> guideBeans) {
        super(context, R.style.mydialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.guideBeans = guideBeans;
        initViews();
    }

    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // From KITKAT on, sticky immersive mode hides both the navigation bar and the status
            // bar; a swipe brings them back only briefly.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Read only by show, so setFullScreen affects only later calls to show.
     */
    private boolean fullScreen = true;

    public void setHasNavigationBar(boolean hasNavigationBar) {
        // Bottom padding equals the navigation bar height when true and is reset to zero when
        // false. rootView is already set here, because every constructor calls initViews.
        rootView.setPadding(0, 0, 0, hasNavigationBar ? BaseActivity.getNavigationBarHeight(getContext()) : 0);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void show() {
        // Any exception from window setup or super.show is printed and swallowed, so a failed show
        // gives the caller neither an error nor a dialog.
        try {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(attributes);
            // System bars are hidden before super.show, while the window is still being set up.
            if (fullScreen) {
                hideSystemUi();
            }
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only by the type-based constructors and read only by loadGuides.
     */
    ConfigFileUtils configFileUtils;

    /**
     * Same as the two-argument type constructor, but uses the caller's theme instead of mydialog.
     */
    public GuideDialog(@NonNull Context context, int type, int themeResId) {
        super(context, themeResId);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        configFileUtils = ConfigFileUtils.getInstance(context,
                Constants.getConfigPath(context) + "/config");
        loadGuides(type);
        initViews();
    }

    /**
     * Same as the two-argument list constructor, but uses the caller's theme.
     */
    public GuideDialog(@NonNull Context context, List<GuideBean> guideBeans, int themeResId) {
        super(context, themeResId);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.guideBeans = guideBeans;
        initViews();
    }
}
