/*
 * Base for practice and test screens that shows pending medals each time the screen returns to the
 * foreground. A JSON list stored under "medalList" in sp is read, cleared, turned into share-mode
 * MedalDetailDialogs and handed to the MedalDialogQueue singleton, which shows them in order.
 */
package com.zendabex.student.task;

import android.text.TextUtils;

import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.medal.MedalDetailDialog;
import com.zendabex.student.medal.MedalDialogQueue;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习/考试页面的基类：提交后接口返回的勋章（MyHttpUtils 存在配置 "medalList" 中）在页面回到前台时依次弹出
 */
public class BaseShowMedalActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        showMedalDialog();
    }

    protected void showMedalDialog() {
        String medalJson = sp.getString("medalList", "");
        if (TextUtils.isEmpty(medalJson)) {
            return;
        }
        // Cleared with a synchronous commit before parsing, so each stored batch is shown at most
        // once, even when it fails to parse.
        sp.edit().putString("medalList", "").commit();
        ArrayList<MedalBean> medals = GsonUtils.fromJsonArray(medalJson, MedalBean.class);
        if (medals == null || medals.isEmpty()) {
            return;
        }
        List<MedalDetailDialog> dialogs = new ArrayList<>();
        for (MedalBean medal : medals) {
            dialogs.add(new MedalDetailDialog(this, medal).setShareMode(true));
        }
        MedalDialogQueue.getInstance().addDialogs(dialogs).show();
    }
}
