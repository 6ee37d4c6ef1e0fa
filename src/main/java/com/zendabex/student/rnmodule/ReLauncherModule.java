/*
 * Exposes a React Native module registered as "relauncher" whose method clears the stored login
 * flag and opens the login screen marked as a re-login; it inherits every other bridge method from
 * RnModule.
 */
package com.zendabex.student.rnmodule;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.utils.ConfigFileUtils;

public class ReLauncherModule extends RnModule {

    public ReLauncherModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @ReactMethod
    public void relaunch(){
        // The flag is cleared with commit, which writes synchronously, before the login activity
        // is started.
        ConfigFileUtils.getInstance(getCurrentActivity(),"config").edit().putBoolean("isLogined", false).commit();
        Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
        intent.putExtra("isReLogin", true);
        getCurrentActivity().startActivity(intent);
    }


    @Override
    public String getName() {
        return "relauncher";
    }
}
