/*
 * Builds JSON payloads for task and practice results and posts them, optionally after uploading
 * audio recordings. Each method puts the scalar fields and any JSONObject or JSONArray content
 * into one JSONObject. It then either posts that object directly, or first uploads the recording
 * files and adds the returned list under "records" before posting. A successful response is parsed
 * as TaskResultBean, and a nonzero level increment in its award sets the needLevelUp flag in the
 * "config" preferences before the caller's listener is called.
 */
package com.zendabex.student.task.model;

import android.content.Context;

import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务相关接口
 */

public class TaskModelImp implements TaskModel {

    /**
     * 提交闯关任务
     */
    @Override
    public void commitHomework(Context context, String type, int score, String taskId, Object content, List<String> msgList, List<String> beans, OnRequestListener<String> listener, int time) {
        // The upload path runs only when both lists are non-null and non-empty. Only beans, the
        // second list, is uploaded; msgList only decides whether the upload happens. The interface
        // calls these parameters beans and paths, so their position, not their name, decides which
        // list is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("taskId", taskId);
            jsonObject.put("score", score);
            // time is sent as costTime exactly as given; no unit conversion happens here.
            jsonObject.put("costTime", time);
            //如果内容不是空,装入其中
            if (content != null) {
                //判断是否是JSONObject
                if (content instanceof JSONObject) {
                    // Content of any other type, such as a String or Map, is left out of the
                    // payload.
                    jsonObject.put("content", (JSONObject) content);
                }
                if (content instanceof JSONArray) {
                    // The two instanceof checks are independent, and no value is both, so at most
                    // one of the puts runs.
                    jsonObject.put("content", (JSONArray) content);
                }
            }

            // Example: msgList ["a"] with beans [] fails this check, so the payload goes straight
            // to the else branch with no records key.
            if (msgList != null && msgList.size() != 0 && beans!=null && beans.size()!=0) {  //判断路径是否为空
                //上传录音文件,然后提交
                MyHttpUtils.uploadFileList(context, beans, "homework", "正在上传录音文件", true, new OnRequestListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> body) {
                        // body holds the stored paths that the upload call returned.
                        LogUtils.e("上传录音文件列表返回:"+body);
                        // A null or empty list is treated as a failed upload, even though
                        // onSuccess was called.
                        if (body != null && body.size() != 0) {
                            try {
                                //上传录音文件成功,开始将录音路径存入
                                JSONArray array=new JSONArray();
                                // Entries keep their returned order, e.g. ["r1","r2"] becomes
                                // "records": ["r1","r2"].
                                for (int x=0;x<body.size();x++){
                                    array.put(body.get(x));
                                }
                                // jsonObject is captured from the enclosing method, so records is
                                // added only after the upload finishes and before the payload is
                                // serialized below.
                                jsonObject.put("records",array);
                            } catch (Exception e) {
                                // If adding records throws, the payload is still posted without
                                // that key.
                                e.printStackTrace();
                            }

                            // The payload string is fixed here, so nothing added to jsonObject
                            // later is sent.
                            LogUtils.e("提交作业请求参数:"+jsonObject.toString());


                            //发送请求
                            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v3/homeworks", jsonObject.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String body) {

                                    // Each link from result to award is null-checked, so a
                                    // response without an award, or one that parses to null, still
                                    // reaches the listener.
                                    TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                                    if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                                        // Only a nonzero increment writes the flag. Zero leaves
                                        // any earlier true value in place, because this code never
                                        // writes false. Example: level_increment 1 gives
                                        // needLevelUp = true.
                                        if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                            // commit() writes synchronously, so the flag is
                                            // already stored when the listener runs next.
                                            ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                                        }
                                    }
                                    // The raw response string, not the parsed bean, is handed on.
                                    listener.onSuccess(body);
                                    LoadingDialog.dismissLoading();
                                }

                                @Override
                                public void onFail(ErrorResult result) {
                                    // The server's ErrorResult is forwarded unchanged.
                                    listener.onFail(result);
                                    LoadingDialog.dismissLoading();
                                }
                            });

                        } else {
                            ToastUtils.show(context, "上传录音文件失败!");
                            // An empty upload result reaches the caller as onFail(null), so
                            // listeners must accept a null ErrorResult.
                            listener.onFail(null);
                            LoadingDialog.dismissLoading();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        ToastUtils.show(context, "上传录音文件失败!");
                        // The upload's own ErrorResult is dropped, and the caller also gets null
                        // here.
                        listener.onFail(null);
                        LoadingDialog.dismissLoading();
                    }
                });

            } else {
                // Without recordings this branch posts to the v2 practices endpoint rather than v3
                // homeworks, and the payload never contains records.
                LogUtils.e("提交练习请求参数:"+jsonObject.toString());
                MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v2/practices", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                        if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                            if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                // Same level-up rule as the upload branch: only a nonzero
                                // increment sets the flag.
                                ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                            }
                        }
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        // Failures forward the server's ErrorResult, unlike the upload failures
                        // above.
                        listener.onFail(result);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        } catch (JSONException e) {
            // A JSONException while putting the fields ends the method here, before any upload or
            // request starts.
            e.printStackTrace();
        }


    }

    /**
     * 提交闯关任务
     * 跟闯关任务提交的地址有一点点不同
     */
    @Override
    public void commitOtherHomework(Context context, String type, int score, String taskId, Object content, List<String> msgList, List<String> beans,OnRequestListener<String> listener,int costTime) {
        // Follows the same flow as commitHomework, with two differences. Both branches post to v3
        // homeworks. Any exception while building the payload is reported to the listener as
        // onFail(null).
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("taskId", taskId);
            jsonObject.put("score", score);
            jsonObject.put("costTime",costTime);
            //如果内容不是空,装入其中
            if (content != null) {
                //判断是否是JSONObject
                if (content instanceof JSONObject) {
                    jsonObject.put("content", (JSONObject) content);
                }
                if (content instanceof JSONArray) {
                    jsonObject.put("content", (JSONArray) content);
                }
            }

            // msgList gates the upload and beans is the list uploaded, the same as in
            // commitHomework.
            if (msgList != null && msgList.size() != 0 && beans!=null && beans.size()!=0) {
                //上传录音文件,然后提交
                MyHttpUtils.uploadFileList(context, beans, "homework", "正在上传录音文件", true, new OnRequestListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> body) {
                        LogUtils.e("上传录音文件列表返回:"+body);
                        // An empty upload result counts as failure here as well.
                        if (body != null && body.size() != 0) {
                            try {
                                //上传录音文件成功,开始将录音路径存入
                                JSONArray array=new JSONArray();
                                for (int x=0;x<body.size();x++){
                                    array.put(body.get(x));
                                }
                                // Records are added to the shared jsonObject after the upload and
                                // before serialization.
                                jsonObject.put("records",array);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The payload is serialized now; both this branch and the direct one
                            // post to the same endpoint.
                            LogUtils.e("提交作业请求参数:"+jsonObject.toString());


                            //发送请求
                            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v3/homeworks", jsonObject.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String body) {

                                    TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                                    if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                                        if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                            // The flag is stored only for a nonzero
                                            // level_increment and is never cleared here.
                                            ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                                        }
                                    }
                                    listener.onSuccess(body);
                                    // The listener is notified before the loading dialog is
                                    // dismissed.
                                    LoadingDialog.dismissLoading();
                                }

                                @Override
                                public void onFail(ErrorResult result) {
                                    listener.onFail(result);
                                    LoadingDialog.dismissLoading();
                                }
                            });

                        } else {
                            ToastUtils.show(context, "上传录音文件失败!");
                            // Callers see null rather than a server error when the upload returns
                            // nothing.
                            listener.onFail(null);
                            LoadingDialog.dismissLoading();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        ToastUtils.show(context, "上传录音文件失败!");
                        // The upload's ErrorResult is discarded, and a fixed toast is shown
                        // instead.
                        listener.onFail(null);
                        LoadingDialog.dismissLoading();
                    }
                });

            } else {
                LogUtils.e("提交作业请求参数:"+jsonObject.toString());
                // Without recordings, the payload carries only type, taskId, score, costTime and
                // any content.
                MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v3/homeworks", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                        if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                            if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                            }
                        }
                        listener.onSuccess(body);
                        // Both outcomes of this direct post dismiss the loading dialog.
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        // The server's ErrorResult passes through unchanged.
                        listener.onFail(result);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers any Exception, not only JSONException, so the caller hears of
            // every failure while building the payload, with a null ErrorResult.
            listener.onFail(null);
        }
    }

    /**
     * 提交练习接口
     */
    @Override
    public void commitPractice(Context context, String type, int score, String courseId, ArrayList<Integer> pages, boolean isGui, boolean isEva,Object content, List<String> names, List<String> paths, OnRequestListener<String> listener) {
        // Builds a practice payload keyed by courseId. When both lists are non-empty, it uploads
        // paths, not names, into the "practice" category. Both branches post to v2 practices.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);  //设置作业类型
            jsonObject.put("courseId", courseId);  //设置课程的ID
            jsonObject.put("score", score);  //成绩
            // isGui and isEva are sent as JSON booleans.
            jsonObject.put("isGui", isGui);
            // A null pages list omits the key, while an empty list sends "pages": []. Example: [3,
            // 4] becomes "pages": [3,4].
            if (pages != null) {
                JSONArray pageArray = new JSONArray();
                for (int i = 0; i < pages.size(); i++) {
                    pageArray.put(pages.get(i));
                }
                jsonObject.put("pages", pageArray);
            }
            //如果内容不是空,装入其中
            if (content != null) {
                //判断是否是JSONObject
                if (content instanceof JSONObject) {
                    jsonObject.put("content", (JSONObject) content);
                }
                if (content instanceof JSONArray) {
                    jsonObject.put("content", (JSONArray) content);
                }
            }
            // The order of keys has no meaning in the JSON, so putting isEva after content changes
            // nothing.
            jsonObject.put("isEva",isEva);
            // names only gates the upload; its contents are never read or sent.
            if (paths != null && paths.size() != 0 && names!=null && names.size()!=0) {
                //上传录音文件,然后提交
                MyHttpUtils.uploadFileList(context, paths, "practice", "正在上传录音文件", true, new OnRequestListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> body) {
                        LogUtils.e("上传录音文件列表返回:"+body);
                        // A null or empty upload result is handled as a failure, even inside
                        // onSuccess.
                        if (body != null && body.size() != 0) {
                            try {
                                //上传录音文件成功,开始将录音路径存入
                                JSONArray array=new JSONArray();
                                // Returned paths are copied in order into the records array.
                                for (int x=0;x<body.size();x++){
                                    array.put(body.get(x));
                                }
                                jsonObject.put("records",array);
                            } catch (Exception e) {
                                // If records cannot be added, the practice is still posted without
                                // it.
                                e.printStackTrace();
                            }

                            // Serialization happens here, after records has been added.
                            LogUtils.e("提交练习请求参数:"+jsonObject.toString());
                            //发送请求
                            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v2/practices", jsonObject.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String body) {

                                    // The nested null checks let responses without an award pass
                                    // straight to the listener.
                                    TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                                    if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                                        if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                            // Only a nonzero level_increment writes needLevelUp,
                                            // and only as true.
                                            ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                                        }
                                    }
                                    listener.onSuccess(body);
                                    // The listener runs before the loading dialog is dismissed.
                                    LoadingDialog.dismissLoading();
                                }

                                @Override
                                public void onFail(ErrorResult result) {
                                    listener.onFail(result);
                                    LoadingDialog.dismissLoading();
                                }
                            });

                        } else {
                            ToastUtils.show(context, "上传录音文件失败!");
                            // The caller gets onFail(null) when the upload returns an empty list.
                            listener.onFail(null);
                            LoadingDialog.dismissLoading();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        // Unlike the homework methods, this failure hands the upload's ErrorResult
                        // to MyHttpUtils.onError together with the network_fail text. The caller
                        // still receives null.
                        MyHttpUtils.onError(context,result,context.getString(R.string.network_fail));
                        listener.onFail(null);
                        LoadingDialog.dismissLoading();
                    }
                });

            } else {
               // Without recordings, the payload carries only the scalar fields, pages, content
               // and isEva.
               LogUtils.e("提交练习请求参数:"+jsonObject.toString());
                MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v2/practices", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // The response is parsed only to check for a level increment; the listener
                        // still gets the raw string.
                        TaskResultBean taskResultBean = GsonUtils.fromJson(body, TaskResultBean.class);
                        if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward() != null) {
                            if (taskResultBean.getResult().getAward().getLevel_increment() != 0) {
                                ConfigFileUtils.getInstance(context, "config").edit().putBoolean("needLevelUp", true).commit();
                            }
                        }
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFail(ErrorResult result) {
                        // The server's ErrorResult is passed to the caller unchanged.
                        listener.onFail(result);
                    }
                });
            }

        } catch (JSONException e) {
            // A JSONException while building the payload stops the method before any request is
            // sent.
            e.printStackTrace();
        }
    }
}
