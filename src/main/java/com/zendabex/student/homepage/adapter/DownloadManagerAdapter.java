/*
 * Binds a list of course dubbing-package download rows, each with a title, a progress strip and a
 * control icon chosen from the bean's status code (0 not queried, 1 querying, 2 paused, 3
 * downloading, 4 complete). The first bind of a row at status 0 asks the server for the zip URL
 * and video list. handleDownloadDetail then checks the local files against that list and moves the
 * row to complete or paused. Progress is stored as a float in a config file under the key
 * md5(zipUrl)+"_progress", which DeleteDoneRunnable also edits. Taps go to ControlClickListener,
 * which calls back into startDownload, handleDownloadDetail and updateProgress.
 */
package com.zendabex.student.homepage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.DownloadDetail;
import com.zendabex.student.homepage.bean.DownloadManagerBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends RecyclerView.Adapter<DownloadManagerAdapter.DownloadViewHolder> {
    List<DownloadManagerBean.DownloadManager> downloadList; // 下载列表
    Activity activity; // 上下文对象
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; DeleteFilesRunnable uses it to return from its worker thread.
     */
    Handler handler;

    /**
     * Download queue keyed by course name: startDownload adds to it and a pause tap removes from
     * it.
     */
    VideoCacheUtils videoCache;
    ConfigFileUtils progressConfig; // 下载进度记录文件
    // 记录每个课程名称对应的zip地址，当URL地址变化时，需要删除原来已下载或者下载到一半的文件
    ConfigFileUtils zipUrlConfig;

    // 构造适配器
    public DownloadManagerAdapter(Activity activity, List<DownloadManagerBean.DownloadManager> downloadList, VideoCacheUtils videoCache) {
        this.activity = activity;
        this.downloadList = downloadList;
        handler = new Handler();
        this.videoCache = videoCache;

        // Both config files sit under the app config path; this adapter writes progress values of
        // 0 or 1 and reads them as fractions scaled by 100.
        progressConfig = ConfigFileUtils.getInstance(activity,
                Constants.getConfigPath(activity) + "/downloadProgress");
        zipUrlConfig = ConfigFileUtils.getInstance(activity,
                Constants.getConfigPath(activity) + "/zip_url");
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // 将自定义的布局文件转换为View对象
        @SuppressLint("InflateParams")
        View item = View.inflate(activity, R.layout.item_video_manage, null);

        // 返回自定义的ViewHolder对象，并传入转换好的View对象作为参数
        return new DownloadViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, final int position) {
        // Captured as finals because the anonymous request callback below uses them after this
        // method returns, by which time the holder may be showing another row.
        final ImageView progressView = holder.progressView;
        final ImageView controlView = holder.controlView;
        View topMarginView = holder.topMarginView;
        TextView titleView = holder.titleView;

        final DownloadManagerBean.DownloadManager manager = downloadList.get(position);

        titleView.setText(manager.getCourse_name());

        // Only the first row shows the extra top spacing; the else branch is needed because
        // recycled holders keep their earlier visibility.
        if (position == 0) {
            topMarginView.setVisibility(View.VISIBLE);
        } else {
            topMarginView.setVisibility(View.GONE);
        }

        switch (manager.getStatus()) {
            // Statuses 0 through 2 all show the download icon; an unknown status leaves whatever
            // icon the recycled view already had.
            case 0: // 未下载状态，正常显示
            case 1: // 正在查询验证情况
                MyBitmapUtils.display(controlView, R.mipmap.download_manager_download);
                break;
            case 2: // 暂停
                MyBitmapUtils.display(controlView, R.mipmap.download_manager_download);
                break;
            case 3: // 正在下载
                MyBitmapUtils.display(controlView, R.mipmap.download_manager_pause);
                break;
            case 4: // 下载完成，删除
                MyBitmapUtils.display(controlView, R.mipmap.download_manager_delete);
                break;
        }

        // The tag records which course this holder currently shows, and async callbacks compare it
        // with their bean's course name before touching the views.
        holder.itemView.setTag(manager.getCourse_name());
        // 每次绑定view的时候，都要更新一下下载进度，否则就可能因为view复用出现进度异常
        if (!TextUtils.isEmpty(manager.getZipUrl())) {
            // With no zip URL yet, as before the first query succeeds, there is no progress key to
            // read, so the strip is hidden.
            updateProgress(MD5Utils.getMD5(manager.getZipUrl()), progressView);
        } else {
            progressView.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that its captured bean, views and position
        // match the current row.
        controlView.setOnClickListener(new ControlClickListener(this, manager, progressView, controlView, position, holder));
        
        // 如果还没有查询过，则请求获取下载地址和资源列表
        if (manager.getStatus() == 0) {
            manager.setStatus(1);
            // 请求获取每个资源的名称和下载地址列表
            MyHttpUtils.requestGet(activity, false,
                    Constants.BaseUrl + "/v1/download/dubbing/" + manager.getPurchased_course_id(),
                    "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (MyHttpUtils.isSuccess(response)) {
                                handleDownloadDetail(manager, response, progressView, controlView, position, holder.itemView);
                            } else {
                                manager.setStatus(0);
                                ToastUtils.show(activity, "查询" + manager.getCourse_name() + "失败，请点击重新查询");
                            }
                        }

                        @Override
                        public void onFail(ErrorResult errorResult) {
                            manager.setStatus(0);
                            MyHttpUtils.onError(activity, errorResult, activity.getString(R.string.network_fail));
                        }
                    });
        }
    }

    /**
     *  开始下载某个zip包
     */
    final void startDownload(DownloadManagerBean.DownloadManager manager, ImageView controlView) {
        // 添加缓存任务，切换为下载状态
        manager.setStatus(3);
        // 图标变更为暂停
        MyBitmapUtils.display(controlView, R.mipmap.download_manager_pause);
        // 加入缓存队列
        videoCache.addDownload(manager.getCourse_name(), manager.getZipUrl());
    }

    /**
     *  处理课程播放课程配音资源下载详情
     *  解析下载地址和资源列表，校验本地已下载的视频文件，并据此更新下载状态和进度
     */
    final void handleDownloadDetail(final DownloadManagerBean.DownloadManager manager,
                                    String response, final ImageView progressView, final ImageView controlView,
                                    final int position, final View itemView) {
        // Refreshes the bean's zip URL and size from the response, so later progress keys and the
        // mobile-data size prompt use the server's current values.
        DownloadDetail detail = GsonUtils.fromJson(response, DownloadDetail.class);

        manager.setZipUrl(detail.getResult().getCourse_download_url());
        // 同时更新一下zip文件大小
        manager.setZip_size(detail.getResult().getZip_size());

        // 获取所有视频文件的名字列表
        List<String> videoFileList = new ArrayList<>();
        // Builds the expected file list: each source adds all of its dubbing videos followed by
        // its page video, so two sources with 3 dubbing videos each give 8 names.
        for (int i = 0; i < detail.getResult().getSource().size(); i++) {
            DownloadDetail.DownloadSource source = detail.getResult().getSource().get(i);
            for (int j = 0; j < source.getDownload_info_video().size(); j++) {
                videoFileList.add(source.getDownload_info_video().get(j).getDubbing_info_video());
            }

            videoFileList.add(source.getPage_video());
        }

        // 和之前已下载的课程包地址不同，删除原来的下载记录和文件，重新下载
        if (!zipUrlConfig.getString(manager.getCourse_name(), "").equals(manager.getZipUrl())) {
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(activity) +
                    "/" + manager.getCourse_name() + "/" + manager.getPurchased_course_id()));
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(activity) +
                    "/" + manager.getCourse_name()));
            FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(activity) +
                    "/" + manager.getCourse_name());

            // 重置下载进度标记
            progressConfig.edit().putFloat(MD5Utils.getMD5(manager.getZipUrl()) + "_progress", 0f).commit();
        }

        // 校验该课程已下载的视频文件，得到出错的文件列表
        final List<String> checkErrors = VideoCacheUtils.checkVideo(activity,
                manager.getCourse_name() + "/" + manager.getPurchased_course_id(), videoFileList);
        // 上传课程包验证错误文件列表
        if (checkErrors != null && checkErrors.size() != 0) {
            // Only a non-empty error list is reported, and it is tagged with the course taken from
            // the response.
            MyHttpUtils.uploadVideoError(activity, checkErrors, detail.getResult().getCourse());
        }

        // 如果沒有错误，则表示已完成，切换为删除按钮图标
        if (checkErrors != null && checkErrors.size() == 0) {
            // 表示已经下载完成，切换为删除图标
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Posted on a Handler bound to the current thread's looper, so this runs after
                    // handleDownloadDetail returns and after its trailing progress update.
                    manager.setStatus(4);
                    // 将下载进度标记为完成
                    progressConfig.edit().putFloat(MD5Utils.getMD5(manager.getZipUrl()) + "_progress", 1f).commit();

                    // The views change only if the holder still shows this course;
                    // notifyItemChanged then rebinds the row, which reads status 4, shows the
                    // delete icon and sends no new query.
                    if (manager.getCourse_name().equals(itemView.getTag())) {
                        // 设置下载进度
                        MyBitmapUtils.display(progressView, R.mipmap.download_manager_progress_30);
                        MyBitmapUtils.display(controlView, R.mipmap.download_manager_delete);

                        // 可能之前已经缓存了这个item的视图
                        notifyItemChanged(position);
                    }
                }
            });
        } else { // 否则表示有错误，继续下载
            // Reached for a non-empty or a null error list; only a row still at status 1 is moved
            // to paused, so a row already downloading or set to 2 by DownloadRequestCallback is
            // left alone.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // 如果还没有加入下载列表，则更改为已暂停状态
                    if (manager.getStatus() == 1) {
                        manager.setStatus(2);
                        // 如果之前下载完成，但是验证文件后发现有错误，则将下载进度更改为0
                        float progress = progressConfig.getFloat(MD5Utils.getMD5(manager.getZipUrl()) + "_progress", 0f);
                        // A stored value of 1 means an earlier run finished; the files now fail
                        // the check, so it is reset and the strip no longer shows full.
                        if (progress >= 1f) {
                            progressConfig.edit().putFloat(MD5Utils.getMD5(manager.getZipUrl()) + "_progress", 0f).commit();
                        }

                        // 可能之前已经缓存了这个item的视图
                        if (manager.getCourse_name().equals(itemView.getTag())) {
                            // 更新并显示下载进度
                            updateProgress(MD5Utils.getMD5(manager.getZipUrl()), progressView);
                            MyBitmapUtils.display(controlView, R.mipmap.download_manager_download);
                        }
                    }
                }
            });
        }

        // 可能之前已经缓存了这个item的视图
        if (manager.getCourse_name().equals(itemView.getTag())) {
            // 更新并显示下载进度
            updateProgress(MD5Utils.getMD5(manager.getZipUrl()), progressView);
        }
    }

    /**
     *  更新下载进度
     */
    final void updateProgress(String md5Url, ImageView progressView) {
        // 默认下载进度为30张图标
        float progress = progressConfig.getFloat(md5Url + "_progress", 0f);
        // A zero or missing progress hides the strip entirely.
        if (progress != 0) {
            progressView.setVisibility(View.VISIBLE);
            // The fraction is scaled to a whole percent by truncation, so 0.5 gives 50 and 0.999
            // gives 99.
            int percent = (int) (progressConfig.getFloat(md5Url + "_progress", 0f) * 100);
            // Stays 0 when no step matches, such as a percent below 3.3 (for example 2), which
            // leaves a visible strip of zero width.
            int width = 0;
            for (int i = 1; i <= 30; i++) {
                // Picks the step i whose open band (i*3.3, (i+1)*3.3) contains the percent: 50
                // gives i = 15 because 49.5 < 50 < 52.8, so the width is 390 and image progress_15
                // is shown; 100 gives i = 30 and a width of 780.
                if (i * 3.3f < percent && (i + 1) * 3.3f > percent) {
                    width = i * 26;
                    // The image is looked up by name at runtime, so the mipmaps
                    // download_manager_progress_1 through _30 must all exist.
                    MyBitmapUtils.display(progressView, ResIdUtil.getMipmapResId(activity, "download_manager_progress_" + i));
                    break;
                }
            }

            // Sizes are in AutoUtils design units and are converted for the current screen; the
            // strip grows by 26 units per step at a fixed height of 134.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    AutoUtils.getPercentWidthSize(width),
                    AutoUtils.getPercentHeightSize(134)
            );
            params.topMargin = AutoUtils.getPercentHeightSize(3);
            params.leftMargin = AutoUtils.getPercentWidthSize(8);
            progressView.setLayoutParams(params);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return downloadList == null ? 0 : downloadList.size();
    }

    /**
     * Holds the four views of one row; DownloadRequestCallback reaches its itemView through
     * ControlClickListener for the tag check in handleDownloadDetail.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        ImageView progressView; // 下载进度
        ImageView controlView; // 控制按钮
        View topMarginView; // 顶部距离，第一个item之上
        TextView titleView; // 标题

        public DownloadViewHolder(View itemView) {
            super(itemView);

            progressView = itemView.findViewById(R.id.progress);
            controlView = itemView.findViewById(R.id.control);
            topMarginView = itemView.findViewById(R.id.topmargin);
            titleView = itemView.findViewById(R.id.text);
        }
    }
}
