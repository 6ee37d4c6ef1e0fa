/*
 * Screen for joining a class by invite code. Search trims the code, asks GroupApi for the group
 * and, if the result parses, fills and shows the info card; join then sends a request for that
 * group. groupInfo is the state the two steps share, so join does nothing until a search has
 * succeeded. After a successful join it broadcasts refreshHomepage and refreshMine, then replaces
 * itself with MyApplyActivity or ClassInfoActivity, depending on the returned status.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.api.GroupApi;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 加入班级：输入班级码查找班级，申请加入
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    EditText class_code;
    TextView search;
    View class_info;
    TextView group_name;
    TextView teacher_name;
    TextView org_name;
    TextView join;

    /**
     * Backend for the group calls, created in onCreate before any click can reach it.
     */
    GroupApi repository;
    /**
     * Set by each search response, and null when that response can't be parsed; join sends
     * whichever group it holds.
     */
    GroupBean.GroupInfo groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class);
        repository = new GroupApiImpl();
        back = findViewById(R.id.back);
        class_code = findViewById(R.id.class_code);
        search = findViewById(R.id.search);
        class_info = findViewById(R.id.class_info);
        group_name = findViewById(R.id.group_name);
        teacher_name = findViewById(R.id.teacher_name);
        org_name = findViewById(R.id.org_name);
        join = findViewById(R.id.join);
        // The card stays hidden until a search finds a group.
        class_info.setVisibility(View.GONE);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        join.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // Trimmed, so a code made only of spaces counts as empty and no request is sent.
                String code = class_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(context, "请输入班级码");
                    return;
                }
                searchClass(code);
                break;
            case R.id.join:
                // A tap on join before any successful search is ignored.
                if (groupInfo != null) {
                    joinClass();
                }
                break;
        }
    }

    private void searchClass(String code) {
        repository.getGroupByInviteCode(context, code, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("班级码查找班级返回:" + result);
                try {
                    // Expects JSON with the group under result; a missing key or malformed text
                    // throws, and that is treated the same as finding no group.
                    groupInfo = GsonUtils.fromJson(new JSONObject(result).getString("result"), GroupBean.GroupInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    groupInfo = null;
                }
                // Hides the card so no earlier group's details stay on screen.
                if (groupInfo == null) {
                    class_info.setVisibility(View.GONE);
                    return;
                }
                group_name.setText(groupInfo.getGroupName());
                teacher_name.setText(groupInfo.getTeacherName());
                org_name.setText(groupInfo.getOrgName());
                class_info.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(ErrorResult result) {
                // Hides the card and hands the error to MyHttpUtils.onError together with the
                // network_fail string.
                class_info.setVisibility(View.GONE);
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void joinClass() {
        repository.joinGroup(context, groupInfo.getGroupId(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("申请加入班级返回:" + result);
                // Starts from the group found by search, so the page can still move on when the
                // join response has no parseable result; a parsed result replaces it.
                GroupBean.GroupInfo info = groupInfo;
                try {
                    GroupBean.GroupInfo parsed = GsonUtils.fromJson(new JSONObject(result).getString("result"), GroupBean.GroupInfo.class);
                    if (parsed != null) {
                        info = parsed;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both broadcasts go through LocalBroadcastManager, so only receivers registered
                // with it in this app get them, and they are sent before this page closes.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshMine"));
                Intent intent;
                // A status of exactly pending opens MyApplyActivity with the application details;
                // any other status, including null, opens ClassInfoActivity.
                if ("pending".equals(info.getStatus())) {
                    intent = new Intent(context, MyApplyActivity.class);
                    intent.putExtra("orgName", info.getOrgName());
                    intent.putExtra("groupName", info.getGroupName());
                    intent.putExtra("class_code", info.getInviteCode());
                    intent.putExtra("apply_time", info.getCreatedAt());
                    intent.putExtra("groupId", info.getGroupId());
                } else {
                    intent = new Intent(context, ClassInfoActivity.class);
                    intent.putExtra("groupId", info.getGroupId());
                    intent.putExtra("groupAmount", info.getGroupAmount());
                    intent.putExtra("teacherName", info.getTeacherName());
                    intent.putExtra("orgName", info.getOrgName());
                }
                // Finishing right after starting the next page means back from that page skips
                // this screen.
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }
}
