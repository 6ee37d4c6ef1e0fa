/*
 * Lets the user switch the server environment at runtime. Each environment button clears the
 * config file, writes one Environment entry, overwrites the static Constants.BaseUrl that request
 * code reads, and restarts TimerService. The dialog then closes and, unless the current screen is
 * LoginActivity, the app opens the login screen and finishes the current activity. The fifth
 * button only closes the dialog.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.service.TimerService;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ViewSetUtils;

public class EnvironmentSelectDialog extends Dialog{

    ConfigFileUtils configFile;
    Activity activity;

    public EnvironmentSelectDialog(@NonNull Activity activity) {
        super(activity);

        this.activity = activity;
        // The config file lives under the app's config path and is opened once per dialog.
        configFile = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity)+"/config");

        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.dialog_environment, null);

        Button button1 = view.findViewById(R.id.button1);
        Button button2 = view.findViewById(R.id.button3);
        Button button3 = view.findViewById(R.id.ev4);
        Button button4 = view.findViewById(R.id.button4);
        Button button5 = view.findViewById(R.id.button5);
        TextView current = view.findViewById(R.id.current);

        // Shows the base URL in effect when the dialog opens.
        current.setText("当前："+Constants.BaseUrl);

        // One listener serves all five buttons and switches on view id; the local variable names
        // do not match the ids they hold.
        ViewSetUtils.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart intent is built on every click but started only in the environment
                // branches.
                Intent intent = new Intent(activity, TimerService.class);
                intent.setAction("TimerService.restart");
                switch (v.getId()) {
                    case R.id.button1:
                        // The edit chain clears the file before storing the new Environment value,
                        // and BaseUrl is updated in memory so later requests use it at once.
                        configFile.edit().clear().putString("Environment","ENV_STG_2").commit();
                        Constants.BaseUrl = "http://192.168.100.87:8000";
                        // From API 26 on, startForegroundService is used, which requires the
                        // started service to call startForeground soon after.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                        break;
                    case R.id.button3:
                        configFile.edit().clear().putString("Environment","ENV_STG_PRD").commit();
                        Constants.BaseUrl = "https://pre-app.studyapp.example:9601";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                        break;
                    case R.id.button4:
                        configFile.edit().clear().putString("Environment","ENV_PRD").commit();
                        Constants.BaseUrl = "https://api.studyapp.example";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                        break;
                    case R.id.button5:
                        // The cancel button returns early, skipping the log and the navigation
                        // below.
                        dismiss();
                        return;
                    case R.id.ev4:
                        configFile.edit().clear().putString("Environment","ENV_STG_4").commit();
                        Constants.BaseUrl = "http://test-app.studyapp.example:9101";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                        break;
                }

                // Logs the stored value, falling back to a placeholder string when the key is
                // missing.
                LogUtils.e("当前环境:"+configFile.getString("Environment","啊啊啊"));

                // The check compares exact classes, so a subclass of LoginActivity also takes the
                // navigation branch.
                if (activity.getClass() != LoginActivity.class) {
                    dismiss(); //关闭自己

                    //跳转到登录页面
                    activity.startActivity(new Intent(activity,LoginActivity.class));

                    //关闭当前页面
                    activity.finish();
                } else {
                    dismiss();
                }
            }
        },button1,button2,button3,button4, button5);

        setContentView(view);

        setTitle("切换环境");
    }
}
