/*
 * Keeps one shared, full-screen loading overlay in static fields. On first use, showLoading or
 * showLoadingWithText builds it through create. They set or hide the caption, and they show the
 * dialog and start its frame animation only when it is not already visible. dismissLoading
 * dismisses it and drops the shared instance, so the next show inflates a new one. All views,
 * listeners and the frame counter are static, so every caller in the process sees the same dialog.
 * Set any back listener after showing, because each show clears it.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.utils.FrameAnimationUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 加载loading
 *
 */
public class LoadingDialog extends Dialog {
    /**
     * Single shared dialog. It is null before the first show and again after any dismiss, and each
     * show method tests for null to decide whether to rebuild it.
     */
    private static LoadingDialog instance;
    private static ImageView loadingImage;
    private static TextView loadingText;
    private static TextView cancelButton;
    private static FrameAnimationUtils frameAnimation;
    private static CancelPressedListener cancelListener;
    /**
     * Public and static. It is reset to null by both show methods and by dismiss, so a listener
     * lives for one showing at most.
     */
    public static BackPressedListener backListener;
    private static Handler handler;
    private static Runnable showCancelTask;
    private static Runnable frameTask;
    /**
     * Animation frames in playback order. The 17 rows of four give 68 entries.
     */
    private static final int[] frameResIds = new int[]{
            R.drawable.loading_0000, R.drawable.loading_0001, R.drawable.loading_0002, R.drawable.loading_0003,
            R.drawable.loading_0004, R.drawable.loading_0005, R.drawable.loading_0006, R.drawable.loading_0007,
            R.drawable.loading_0008, R.drawable.loading_0009, R.drawable.loading_0010, R.drawable.loading_0011,
            R.drawable.loading_0012, R.drawable.loading_0013, R.drawable.loading_0014, R.drawable.loading_0015,
            R.drawable.loading_0016, R.drawable.loading_0017, R.drawable.loading_0018, R.drawable.loading_0018,
            R.drawable.loading_0020, R.drawable.loading_0021, R.drawable.loading_0022, R.drawable.loading_0023,
            R.drawable.loading_0024, R.drawable.loading_0025, R.drawable.loading_0026, R.drawable.loading_0027,
            R.drawable.loading_0028, R.drawable.loading_0028, R.drawable.loading_0030, R.drawable.loading_0031,
            R.drawable.loading_0032, R.drawable.loading_0033, R.drawable.loading_0034, R.drawable.loading_0035,
            R.drawable.loading_0036, R.drawable.loading_0037, R.drawable.loading_0038, R.drawable.loading_0038,
            R.drawable.loading_0040, R.drawable.loading_0041, R.drawable.loading_0042, R.drawable.loading_0043,
            R.drawable.loading_0044, R.drawable.loading_0045, R.drawable.loading_0046, R.drawable.loading_0047,
            R.drawable.loading_0048, R.drawable.loading_0048, R.drawable.loading_0050, R.drawable.loading_0051,
            R.drawable.loading_0052, R.drawable.loading_0053, R.drawable.loading_0054, R.drawable.loading_0055,
            R.drawable.loading_0056, R.drawable.loading_0057, R.drawable.loading_0058, R.drawable.loading_0058,
            R.drawable.loading_0060, R.drawable.loading_0061, R.drawable.loading_0062, R.drawable.loading_0063,
            R.drawable.loading_0064, R.drawable.loading_0065, R.drawable.loading_0066, R.drawable.loading_0067

    };
    /**
     * Position in frameResIds for the next frame. dismiss resets it to 0 so the next showing
     * restarts from the first frame.
     */
    private static int frameIndex = 0;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Replaces the shared instance and rebinds every static view field to the newly inflated
     * layout, so older dialogs' views are no longer referenced here. Touching outside the dialog
     * does not close it.
     */
    public static LoadingDialog create(Context context) {
        instance = new LoadingDialog(context, R.style.LoadingDialogStyle);
        instance.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_loading, null);
        AutoUtils.auto(view);
        instance.setContentView(view);
        loadingImage = instance.findViewById(R.id.loading);
        AutoUtils.auto(loadingImage);
        loadingText = instance.findViewById(R.id.text);
        cancelButton = instance.findViewById(R.id.cancel);
        frameAnimation = new FrameAnimationUtils(loadingImage, frameResIds, 33);
        frameAnimation.setRepeat(true);
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls this, and later
     * posts run on that thread.
     */
    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Builds one shared runnable lazily. Each run removes its pending copies, shows the current
     * frame and reposts itself 16 ms later. With 68 frames, the run that finds frameIndex at 68
     * resets it to 0 and shows frame 0 without advancing, so frame 0 appears on two ticks in a
     * row.
     */
    private static Runnable getFrameTask() {
        if (frameTask == null) {
            frameTask = new Runnable() {
                @Override
                public void run() {
                    getHandler().removeCallbacks(this);
                    if (frameIndex < frameResIds.length && loadingImage != null) {
                        MyBitmapUtils.display(loadingImage, frameResIds[frameIndex]);
                        frameIndex++;
                    } else {
                        frameIndex = 0;
                        MyBitmapUtils.display(loadingImage, frameResIds[frameIndex]);
                    }
                    getHandler().postDelayed(this, 16);
                }
            };
        }
        return frameTask;
    }

    /**
     * Builds one shared runnable lazily. When run, it makes the cancel button visible and wires
     * its click to dismiss the shared dialog.
     */
    private static Runnable getShowCancelTask() {
        if (showCancelTask == null) {
            showCancelTask = new Runnable() {
                @Override
                public void run() {
                    if (cancelButton != null) {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (instance != null) {
                                    instance.dismiss();
                                    if (cancelListener != null) {
                                        cancelListener.onCancelPressed();
                                    }
                                }
                            }
                        });
                    }
                }
            };
        }
        return showCancelTask;
    }


    /**
     * Returns false when no instance exists, without touching any views.
     */
    public static boolean isLoadingShowing() {
        return instance != null && instance.isShowing();
    }

    public static void setBackListener(BackPressedListener listener) {
        backListener = listener;
    }

    public static void setCancelListener(CancelPressedListener listener) {
        cancelListener = listener;
    }

    /**
     * Skips an Application context, because a dialog window needs an Activity's window token to
     * show. The text is set but hidden, so only the animation is visible. Errors are printed and
     * swallowed rather than thrown.
     */
    public static void showLoading(Context context) {
        try {
            if (context instanceof MyApplication) {
                return;
            }
            // Clears any back listener from an earlier showing, so a caller must call
            // setBackListener after this method.
            backListener = null;
            if (LoadingDialog.instance == null) {
                LoadingDialog.create(context);
            }
            loadingText.setText(context.getResources().getString(R.string.loading));
            loadingText.setVisibility(View.GONE);
            // A repeat call while the dialog is visible only updates the caption and does not
            // restart the animation.
            if (!instance.isShowing()) {
                instance.show();
                frameAnimation.start();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showLoading, but the given text stays visible under the animation. If the
     * dialog is already up, only the text changes.
     */
    public static void showLoadingWithText(Context context, String content) {
        if (context instanceof MyApplication) {
            return;
        }
        try {
            backListener = null;
            if (LoadingDialog.instance == null) {
                LoadingDialog.create(context);
            }
            loadingText.setText(content);
            loadingText.setVisibility(View.VISIBLE);
            if (!instance.isShowing()) {
                instance.show();
                frameAnimation.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showLoadingWithFlag(Context context, String content, boolean flag) {
    }

    /**
     * Runs the overridden dismiss first, which resets the frame counter and listeners, and then
     * clears the shared references. frameAnimation is still non-null here, because create assigned
     * it when it built the instance.
     */
    public static void dismissLoading() {
        try {
            if (LoadingDialog.instance != null) {
                instance.dismiss();
                instance = null;
                loadingImage = null;
                showCancelTask = null;
                frameAnimation.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (instance != null && instance.isShowing()) {
                super.dismiss();
                frameIndex = 0;
                cancelListener = null;
                backListener = null;
            }
            instance = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface CancelPressedListener {
        public void onCancelPressed();
    }


    @Override
    public void onBackPressed() {
        if (LoadingDialog.backListener != null) {
            LoadingDialog.backListener.onBackPressed();
        }
    }

    public interface BackPressedListener {
        public void onBackPressed();
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        super.show();
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    // the theme argument is ignored; the loading style is always used
    public LoadingDialog(Context context, int theme) {
        super(context, R.style.LoadingDialogStyle);
    }
}
