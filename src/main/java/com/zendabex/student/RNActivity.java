/*
 * Shows a screen titled with the page name taken from the intent's "module" extra. It packs token,
 * uid and module into a Bundle of initial properties. It builds a ReactApplicationContext holding
 * two native modules. onCreate creates that context, and onResume and onDestroy then report the
 * host's lifecycle to it, so both depend on onCreate having set reactContext first. The back
 * button just finishes the activity.
 */
package com.zendabex.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.rnmodule.ReLauncherModule;
import com.zendabex.student.rnmodule.RnModule;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native 页面的宿主（教师端的布置作业 SetHomework、检查作业 CheckHomework、班级管理 ManageClass）。
 * intent 中 module 为页面名，token、uid 作为页面的初始属性；本页把原生模块挂到 React 上下文
 * 替身：这里没有 React Native 的运行时和页面的 JS 包，本页只显示页面名
 */
public class RNActivity extends BaseActivity {

    ImageView back;
    TextView title;

    /**
     * Set in onCreate and dereferenced in onResume and onDestroy; Android calls onCreate before
     * either, so neither sees it null.
     */
    ReactApplicationContext reactContext;
    /**
     * Filled in onCreate with RnModule and then ReLauncherModule, both bound to reactContext.
     */
    List<NativeModule> nativeModules = new ArrayList<>();
    Bundle initialProperties;
    String moduleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rn);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null for a missing extra, and that null is put into the bundle as
        // is.
        moduleName = getIntent().getStringExtra("module");
        initialProperties = new Bundle();
        initialProperties.putString("token", getIntent().getStringExtra("token"));
        initialProperties.putString("uid", getIntent().getStringExtra("uid"));
        initialProperties.putString("module", moduleName);
        title.setText(moduleName);

        // Built on the application context; the activity itself reaches React only through
        // onHostResume(this).
        reactContext = new ReactApplicationContext(getApplicationContext());
        nativeModules.add(new RnModule(reactContext));
        nativeModules.add(new ReLauncherModule(reactContext));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        // React is told the host is going away before super.onDestroy runs, the reverse of
        // onResume, which notifies after super.onResume.
        reactContext.onHostDestroy();
        super.onDestroy();
    }
}
