/*
 * Shows the list of downloadable course packages from the server and lets the user resume, pause
 * or drop their downloads, while VideoCacheUtils holds the queue and the active downloadMap.
 * onCreate builds the VideoCacheUtils, binds the views and requests the list. A successful
 * response fills manageBean and a fresh adapter, and one second later the user is offered any
 * queued entries to resume. The BaseActivity hooks OnWifiDisconnect and onProgressUpDate change
 * row statuses and pause or restart downloads as Wi-Fi changes. The lifecycle methods and the back
 * button check downloadMap to decide whether to prompt, pause or stop.
 */
package com.zendabex.student.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.adapter.DownloadManagerAdapter;
import com.zendabex.student.homepage.bean.DownloadManagerBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoManageActivity extends BaseActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    DownloadManagerAdapter adapter;
    /**
     * Stays null until the first successful response, and onFail and onProgressUpDate test that
     * null to know nothing has loaded yet.
     */
    DownloadManagerBean manageBean;
    ViewGroup emptyView;
    /**
     * Created in onCreate before initData, so the lifecycle methods below that read its
     * downloadMap find it set.
     */
    VideoCacheUtils cacheUtils;

    private void initData() {
        // Called from onCreate and from retry, and each success rebuilds the adapter and layout
        // manager from the new result rather than updating the old ones.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/download/management", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("下载管理数据返回:" + result);
                hideNetworkError();
                manageBean = GsonUtils.fromJson(result, DownloadManagerBean.class);
                // An empty result shows the empty view, but an adapter is still installed, so
                // later progress updates have one to notify.
                if (manageBean.getResult().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter = new DownloadManagerAdapter(context, manageBean.getResult(), cacheUtils);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The queue is used as a map from course name to download URL, as the
                        // casts and addDownload calls below show.
                        final Map queue = cacheUtils.getQueue();
                        if (queue.size() != 0) {
                            CustomAlertDialog dialog = new CustomAlertDialog(context);
                            dialog.setTitleText(getString(R.string.out_download_pause));
                            // On this dialog the cancel button carries the resume label, so
                            // setCancelListener holds the resume path and setConfirmListener the
                            // discard path.
                            dialog.setCancelText("继续下载");
                            dialog.setConfirmText("取消");
                            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // When not on Wi-Fi, a second prompt is shown, and resuming
                                    // happens only if the user presses its cancel-side button. The
                                    // return skips the Wi-Fi loop below.
                                    if (!NetworkUtils.isWifiConnected(context)) { //移动网络则提示
                                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                                        dialog.setTitleText("当前正在使用移动网络，下载该配音包需要流量，建议在wifi环境下载");
                                        dialog.setCancelText("立即下载");
                                        dialog.setConfirmText("取消");
                                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        dialog.setCancelListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                // Example: with queue {A: urlA} and list [A, B],
                                                // only row 0 is re-added, set to status 3 and
                                                // redrawn, and B is left as it was.
                                                for (int i1 = 0; i1 < manageBean.getResult().size(); i1++) {
                                                    DownloadManagerBean.DownloadManager item = manageBean.getResult().get(i1);
                                                    if (queue.keySet().contains(item.getCourse_name())) {
                                                        LogUtils.e("继续下载:" + item.getCourse_name() + "   url:  " + (String) queue.get(item.getCourse_name()));
                                                        cacheUtils.addDownload(item.getCourse_name(), (String) queue.get(item.getCourse_name()));
                                                        item.setStatus(3);
                                                        adapter.notifyItemChanged(i1);
                                                    }
                                                }
                                            }
                                        });
                                        dialog.show();
                                        return;
                                    }
                                    // This is the same resume loop as on mobile data, run straight
                                    // away because Wi-Fi is connected.
                                    for (int i1 = 0; i1 < manageBean.getResult().size(); i1++) {
                                        DownloadManagerBean.DownloadManager item = manageBean.getResult().get(i1);
                                        if (queue.keySet().contains(item.getCourse_name())) {
                                            LogUtils.e("继续下载:" + item.getCourse_name() + "   url:  " + (String) queue.get(item.getCourse_name()));
                                            cacheUtils.addDownload(item.getCourse_name(), (String) queue.get(item.getCourse_name()));
                                            item.setStatus(3);
                                            adapter.notifyItemChanged(i1);
                                        }
                                    }
                                }
                            });
                            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Downloads are stopped, then the queue is emptied, then
                                    // saved, so the persisted queue ends up empty.
                                    cacheUtils.stopDownload();
                                    cacheUtils.clearQueue();
                                    cacheUtils.saveQueue();
                                }
                            });
                            dialog.show();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // The error page appears only when nothing has loaded yet. After an earlier
                // success, the list stays on screen and only the error message is shown.
                if (manageBean == null) {
                    showNetworkError();
                }
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        backButton = (ImageView) findViewById(R.id.back);
        emptyView = (ViewGroup) findViewById(R.id.download_empty);
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void OnWifiDisconnect(Intent intent) {
        super.OnWifiDisconnect(intent);
        // A missing extra yields 0, which equals WIFI_STATE_DISABLING, so that case only logs.
        switch (intent.getIntExtra("wifi_state", 0)) {
            case WifiManager.WIFI_STATE_DISABLING:
                LogUtils.e("wifi关闭中");
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                LogUtils.e("wifi关闭");
                // Wi-Fi is off but another network is up, so downloads are paused and the user is
                // asked whether to go on over mobile data. With no network at all, they are
                // stopped outright.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (cacheUtils.downloadMap.size() != 0) {
                        cacheUtils.pause();
                        CustomAlertDialog dialog1 = new CustomAlertDialog(context);
                        dialog1.setTitleText("当前正在使用移动网络，下载该配音包需要流量，建议在wifi环境下载");
                        dialog1.setCancelText("立即下载");
                        dialog1.setConfirmText("取消");
                        dialog1.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // downloadMap is cloned before stopDownload and the clone put back
                                // afterwards, so the pending entries are kept for a later
                                // startDownload whatever stopDownload does to the map.
                                LinkedHashMap bak = (LinkedHashMap) cacheUtils.downloadMap.clone();
                                cacheUtils.stopDownload();
                                cacheUtils.downloadMap = (LinkedHashMap) bak.clone();
                                dialogInterface.dismiss();
                            }
                        });
                        dialog1.setCancelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The cancel-side button is labelled as download now, so it
                                // restarts the paused downloads over mobile data.
                                cacheUtils.startDownload();
                            }
                        });
                        dialog1.show();

                    }
                } else {
                    cacheUtils.stopDownload();
                }
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                LogUtils.e("wifi开启中");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                LogUtils.e("wifi连接上了");
                // When Wi-Fi comes back with pending entries, confirming resumes them, and
                // cancelling leaves them paused.
                if (cacheUtils.downloadMap.size() != 0) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(context);
                    dialog.setTitleText("有未完成任务，是否继续下载？");
                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            cacheUtils.startDownload();
                        }
                    });
                    dialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }

                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                LogUtils.e("wifi未知");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.e("downloadMap.size  :" + cacheUtils.downloadMap.size());
        // With active downloads, leaving needs confirmation. The confirm path saves the queue
        // before calling stopDownload, so the saved copy is the queue as it stood before stopping.
        if (cacheUtils.downloadMap.size() != 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText("现在返回下载将暂停，确定现在返回？");
            dialog.setCancelText("继续下载");
            dialog.setConfirmText("确认返回");
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    LogUtils.e("save:" + GsonUtils.objectToJson(cacheUtils.queue));
                    cacheUtils.saveQueue();
                    cacheUtils.stopDownload();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so they are already in place when
        // BaseActivity's onCreate runs.
        needListenerNetWork = true;
        needListenerProgress = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        // This must come before initView and initData, because the request callbacks and every
        // lifecycle method read cacheUtils.
        cacheUtils = new VideoCacheUtils(context);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Downloads are stopped only when downloadMap still has entries.
        if (cacheUtils.downloadMap.size() != 0) {
            cacheUtils.stopDownload();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        CollectorUtils.onPause(this);
        super.onPause();
    }

    /**
     * Finds the first row whose course name matches the broadcast and maps the broadcast status to
     * a row status: 0 becomes 3, 2 becomes 4, 3 becomes 2 with a failure toast, and 1 becomes 2
     * only once the course is no longer in downloadMap. Example: name "A" with status 2 sets row A
     * to 4 and redraws it. Any other status leaves the row unchanged but still redraws it.
     */
    @Override
    protected void onProgressUpDate(Intent intent) {
        super.onProgressUpDate(intent);
        String course_name = intent.getStringExtra("name");
        int status = intent.getIntExtra("status", -1);
        // Progress broadcasts can arrive before the list has loaded, and then there are no rows to
        // update.
        if (manageBean == null) {
            return;
        }
        for (int i = 0; i < manageBean.getResult().size(); i++) {
            if (manageBean.getResult().get(i).getCourse_name().equals(course_name)) {
                DownloadManagerBean.DownloadManager item = manageBean.getResult().get(i);
                // This break leaves the for loop, so a matching row with an empty zip URL is
                // neither changed nor redrawn.
                if (TextUtils.isEmpty(item.getZipUrl())) {
                    break;
                }
                switch (status) {
                    case 0:
                        item.setStatus(3);
                        break;
                    case 2:
                        item.setStatus(4);
                        break;
                    case 1:
                        if (!cacheUtils.downloadMap.containsKey(course_name)) {
                            item.setStatus(2);
                        }
                        break;
                    case 3:
                        item.setStatus(2);
                        ToastUtils.show(context, course_name + "下载失败");
                        break;
                    default:
                        break;

                }
                LogUtils.e("finalI:" + i);
                adapter.notifyItemChanged(i);
                // Only the first row with a matching name is updated.
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // This also runs right after onCreate. Unlike the dialog in initData, here the confirm
        // button resumes and the cancel button stops.
        if (cacheUtils.downloadMap.size() != 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText(getString(R.string.out_download_pause));
            dialog.setCancelText("取消");
            dialog.setConfirmText("继续下载");
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    cacheUtils.startDownload();
                }
            });
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    cacheUtils.stopDownload();
                }
            });
            dialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (cacheUtils.downloadMap.size() != 0) {
            // Pausing rather than stopping keeps the pending entries, so onResume can offer to
            // continue them.
            cacheUtils.pause();
        }
        super.onStop();
    }

    @Override
    protected void retry() {
        super.retry();
        // Requests the list again. The old manageBean stays in place until a new response
        // succeeds.
        initData();
    }
}
