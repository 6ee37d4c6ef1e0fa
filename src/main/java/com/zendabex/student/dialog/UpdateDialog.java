/*
 * Full-screen update notice that shows a version number and the release notes of every advertised
 * version newer than the installed one, read from an UpdateBean. The constructor receives the
 * installed version as a list of integer parts. initView compares each advertised version string
 * with it part by part, setting both the title and the notes text before setContentView. When
 * states is true the close icon is hidden, leaving the update button, whose action the host
 * supplies through setUpdateListener.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.dialog.bean.UpdateBean;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UpdateDialog extends Dialog {
    private View.OnClickListener clickListener;
    Activity activity;

    public UpdateDialog(@NonNull Activity activity, UpdateBean updateBean, List<Integer> integers, boolean states) {
        super(activity, R.style.mydialog);
        this.activity = activity;
        initView(updateBean,integers,states);
    }

    private void initView(UpdateBean bean, List<Integer> integers, boolean states) {
        View layoutView = View.inflate(getContext(), R.layout.dialog_update,null);

        TextView versionView = (TextView) layoutView.findViewById(R.id.version);
        TextView contentView = (TextView) layoutView.findViewById(R.id.content);
        ImageView updateView = (ImageView) layoutView.findViewById(R.id.update);
        ImageView closeView = (ImageView) layoutView.findViewById(R.id.close);
        ScrollView scrollView = (ScrollView) layoutView.findViewById(R.id.scrollview);
        // Only logs the installed version parts.
        for (int i = 0;i<integers.size();i++){
            LogUtils.e("versionName:"+String.valueOf(integers.get(i)));
        }
        try {
            // Keys are dotted version strings such as 1.3.0. The list keeps the map's iteration
            // order and is walked from its last entry to its first.
            Set<String> set = bean.getResult().getVersions().keySet();
            ArrayList<String> list = new ArrayList<>(set);
            // "0.0.0" marks that no displayed version has been chosen yet.
            String version = "0.0.0";
            LogUtils.e("lastVersion:"+version);
            String updateInfo = "";
            for (int n = list.size()-1;n>=0;n--){
                String versionName = list.get(n);
                String[] split = versionName.split("\\.");
                String[] split2 = version.split("\\.");//取出最新版本
                for (int m = 0;m<split.length;m++){
                    LogUtils.e("split:"+split[m]);
                    try {
                        // While version is still "0.0.0", any key with a non-zero part becomes the
                        // displayed version. So the title shows the first key visited that has a
                        // non-zero part, that is the one closest to the end of the list, not the
                        // numerically largest.
                        if (version.equals("0.0.0") && Integer.parseInt(split[m]) > Integer.parseInt(split2[m])) {
                            version = versionName;
                        }
                        LogUtils.e("lastVersion:" + version);
                        // Parts are compared left to right with the installed parts: greater
                        // appends this key's notes and stops, equal moves to the next part,
                        // smaller stops. Example: installed [1,2,0] and key 1.3.0 gives part 0
                        // equal, then part 1 with 3 > 2, so "1.3.0\n" plus its info is appended.
                        if (Integer.parseInt(split[m]) > integers.get(m)) {
                            if (version.equals("0.0.0")) {
                                version = versionName;
                            }
                            LogUtils.e("lastVersion111:" + version);
                            // Entries are joined with no separator, so one key's info runs
                            // straight into the next key's name.
                            updateInfo = updateInfo + versionName + "\n" + bean.getResult().getVersions().get(versionName).getInfo();
                        } else if (Integer.parseInt(split[m]) == integers.get(m)) {
                            continue;
                        }
                    }catch (Exception e){
                        // A non-numeric part, or a key with more parts than the installed list,
                        // ends up here and moves on to the next part instead of stopping.
                        e.printStackTrace();
                        continue;
                    }
                    // Reached only when the advertised part is smaller than the installed one.
                    break;

                }

            }
            // The title is set before the notes, so it still shows even if the next line throws.
            versionView.setText("V" + version);
            LogUtils.e("updateInfo:" + updateInfo);
                // Drops the last two characters of the collected notes. With no newer version,
                // updateInfo is empty, substring throws, and the outer catch leaves the content
                // view unchanged.
                contentView.setText(updateInfo.substring(0, updateInfo.length() - 2));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When states is true, the dialog cannot be closed from its own close icon.
        if(states){
            closeView.setVisibility(View.GONE);
        }else {
            closeView.setVisibility(View.VISIBLE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update button never dismisses the dialog itself; the host listener decides
                // what happens.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        AutoUtils.auto(contentView);
        AutoUtils.auto(scrollView);
        AutoUtils.auto(layoutView);
        setContentView(layoutView);
    }

    public void setUpdateListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
        super.show();
    }

}
