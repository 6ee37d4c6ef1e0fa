/*
 * Linked-account screen. Each onResume refetches the linked accounts, and showList replaces the
 * adapter data. Adding first asks the server whether another link is allowed. Deleting asks for
 * confirmation and shows the delete response through showList. Switching posts the chosen mobile
 * and copies the returned user fields into sp. It then broadcasts RefreshWhenAccountSwitch and
 * closes.
 */
package com.zendabex.student.account_switch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.account_switch.adapter.AccountSwitchAdapter;
import com.zendabex.student.account_switch.bean.AccountSwitchBean;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.family_account.FamilyAccountAddActivity;
import com.zendabex.student.family_account.bean.FamilyAccountAddBean;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号：列出关联的账号，点击切换，左滑解除关联，添加关联账号
 */
public class AccountSwitchActivity extends BaseActivity {

    ImageView back;
    ListView listview;
    TextView add;
    AccountSwitchAdapter adapter;
    /**
     * showList replaces this list as a whole. The click listeners index into whatever list it
     * holds at click time, so it must stay in step with the adapter's rows.
     */
    List<AccountSwitchBean.RV> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_switch);
        back = findViewById(R.id.back);
        listview = findViewById(R.id.listview);
        add = findViewById(R.id.add);
        adapter = new AccountSwitchAdapter(this, datas, R.layout.item_account_switch);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view's tag is expected to hold its Integer position in datas.
                switchAccount(datas.get((Integer) v.getTag()));
            }
        });
        adapter.setOnItemDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(datas.get((Integer) v.getTag()));
            }
        });
        listview.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCanAdd();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate means the list is reloaded each time the
        // screen returns, including after FamilyAccountAddActivity.
        getData();
    }

    /**
     * 返回的 result 为 {rv: [...]}
     */
    private void showList(String response) throws Exception {
        // Two shapes are accepted: {"result":{"rv":[...]}} and {"result":[...]} both yield the
        // list. A response with neither gives an empty list.
        JSONObject object = new JSONObject(response);
        JSONObject result = object.optJSONObject("result");
        JSONArray array = result != null ? result.optJSONArray("rv") : object.optJSONArray("result");
        // datas is reassigned before updateData, so the listeners index the same list the adapter
        // shows.
        datas = GsonUtils.fromJsonArray(array == null ? "[]" : array.toString(), AccountSwitchBean.RV.class);
        adapter.updateData(datas);
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/link", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("关联账号列表返回:" + response);
                // Malformed JSON makes showList throw. The catch only prints the trace, so the
                // previous list stays on screen.
                try {
                    showList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void checkCanAdd() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/link/add", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The server decides whether another account may be linked. If it may, the add
                // screen opens; if not, the server's toast text is shown as the reason.
                FamilyAccountAddBean bean = GsonUtils.fromJson(s, FamilyAccountAddBean.class);
                if (bean.getResult().isCanJump()) {
                    startActivity(new Intent(context, FamilyAccountAddActivity.class));
                } else {
                    ToastUtils.show(context, bean.getResult().getToast());
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
            }
        });
    }

    private void confirmDelete(final AccountSwitchBean.RV bean) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleText("确定解除与" + bean.getRemarkName() + "的关联吗？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog closes first, so the delete request runs with no dialog on screen.
                dialog.dismiss();
                // The link is identified in the path by its mobile. The response is parsed by
                // showList, which assumes it has the same shape as the list call.
                MyHttpUtils.requestDelete(context, Constants.BaseUrl + "/v1/users/link/" + bean.getMobile(), "", new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            showList(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                    }
                });
            }
        });
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void switchAccount(AccountSwitchBean.RV bean) {
        try {
            // JSONObject.put declares JSONException, hence the surrounding try. The body is
            // {"mobile": ...}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", bean.getMobile());
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/users/link/switch", jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("切换账号返回:" + response);
                    // The switch response is parsed as a login result. Its user id, token, teacher
                    // flag and profile fields overwrite the stored session, and loginTime is reset
                    // to now.
                    LoginBean user = GsonUtils.fromJson(response, LoginBean.class);
                    ConfigFileUtils.Editor editor = sp.edit();
                    editor.putString("userId", user.getResult().getUserId());
                    editor.putLong("loginTime", System.currentTimeMillis());
                    editor.putBoolean("isTeacher", user.getResult().isTeacher());
                    editor.putString("token", user.getResult().getToken());
                    editor.putString("nickname", user.getResult().getUserInfo().getNickname());
                    editor.putString("trueName", user.getResult().getUserInfo().getTrueName());
                    editor.putString("avatar", user.getResult().getUserInfo().getAvatar());
                    // mobile is overwritten only when the response carries one, so an empty value
                    // keeps the number stored before.
                    if (!TextUtils.isEmpty(user.getResult().getMobile())) {
                        editor.putString("mobile", user.getResult().getMobile());
                    }
                    // The new session is committed before the toast and broadcast, then the screen
                    // finishes.
                    editor.commit();
                    if (!TextUtils.isEmpty(user.getResult().getToast())) {
                        ToastUtils.show(context, user.getResult().getToast());
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshWhenAccountSwitch"));
                    finish();
                }

                @Override
                public void onFail(ErrorResult result) {
                    MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
