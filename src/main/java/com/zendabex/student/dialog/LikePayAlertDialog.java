/*
 * Asks the user to confirm paying coins to like a dubbing, then sends the like request. The caller
 * sets the coin amount and button texts through chained setters and must call
 * setOnConfirmListener, because initView gives only the cancel button a handler. Confirming
 * dismisses the dialog, posts the coin amount and reports the new like counts, or -1 and -1,
 * through LikeCallback. On error code 10301 it refetches the common settings into a local config
 * file.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LikePayAlertDialog extends Dialog {
  private TextView coinView;
  private TextView cancelView;
  private TextView confirmView;
  /**
   * Config file named common_config under the app's config path. fetchConfig writes showExamBar
   * and twice_like_coin into it.
   */
  private ConfigFileUtils configFile;
  private Context context;
  private String dubbingId;
  /**
   * The amount set by setCoin and sent as pay_coin. It stays 0 if setCoin is never called.
   */
  private int coinAmount;

  public LikePayAlertDialog(@NonNull Context context, @NonNull String dubbingId) {
    super(context, R.style.mydialog);
    this.context = context;
    this.dubbingId = dubbingId;
    configFile = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/common_config");
    initView();
  }

  /**
   * Fetches the common settings and stores them. showExamBar is true only when showExam equals
   * "true" ignoring case, for example "TRUE". A failed request or a body that throws JSONException
   * leaves the stored values as they were.
   */
  private void fetchConfig() {
    MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/settings/common_conf", "", new OnRequestListener<String>() {
      @Override
      public void onSuccess(String result) {
        if (MyHttpUtils.isSuccess(result)) {
          try {
            JSONObject json = new JSONObject(result);
            JSONObject jsonObject = json.optJSONObject("result");
            String showExam = jsonObject.optString("showExam");
            int twice_like_coin = jsonObject.optInt("twice_like_coin");
            configFile.edit().putBoolean("showExamBar", "true".equals(showExam.toLowerCase())).apply();
            configFile.edit().putInt("twice_like_coin", twice_like_coin).apply();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFail(ErrorResult errorResult) {

      }
    });
  }


  private void initView() {
    View view = View.inflate(getContext(), R.layout.dialog_like_pay_alert, null);
    coinView =view.findViewById(R.id.coin);
    cancelView =view.findViewById(R.id.cancel);
    confirmView =view.findViewById(R.id.confirm);
    AutoUtils.auto(view);
    setContentView(view);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LikePayAlertDialog.this.dismiss();
      }
    });
  }

  public LikePayAlertDialog setCancelText(String text) {
    this.cancelView.setText(text);
    return this;
  }

  public LikePayAlertDialog setCoin(int coin) {
    this.coinAmount = coin;
    this.coinView.setText(String.valueOf(coin));
    return this;
  }

  public LikePayAlertDialog setConfirmText(String text) {
    this.confirmView.setText(text);
    return this;
  }

  /**
   * The like URL reads dubbingId when confirm is clicked, so a change here applies to later
   * clicks.
   */
  public void setDubbingId(String dubbingId) {
    this.dubbingId = dubbingId;
  }

  public LikePayAlertDialog setOnConfirmListener(LikeCallback listener) {
    this.confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog closes before the request goes out, so the result reaches the user only
        // through toasts and the callback.
        LikePayAlertDialog.this.dismiss();
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("pay_coin", coinAmount);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The POST body is {"pay_coin": coinAmount}; for example, setCoin(5) sends {"pay_coin":5}.
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/dubbing/" + dubbingId + "/like", jsonObject.toString(), new OnRequestListener<String>() {

          @Override
          public void onSuccess(String result) {
            if (MyHttpUtils.isSuccess(result)) {
              PraiseBean praiseBean = GsonUtils.fromJson(result, PraiseBean.class);
              // The callback, success toast and the refreshMine and refreshHomepage local
              // broadcasts run only when a listener is set and the body parses.
              if (listener != null&&praiseBean!=null) {
                listener.onClick(praiseBean.getResult().getLikeCount(),praiseBean.getResult().getLikes() );
                ToastUtils.showSuccess(context, context.getString(R.string.like_success));

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshMine"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
              }
            } else {
              // A response that MyHttpUtils.isSuccess rejects is reported as -1, -1.
              if (listener!=null){
                listener.onClick(-1,-1);
              }
            }
          }

          @Override
          public void onFail(ErrorResult result) {
            if (result != null && result.getResult() != null) {
              // Code 10301 shows a toast and triggers fetchConfig. Other codes go to
              // MyHttpUtils.onError with an empty message, and a null error or null result falls
              // back to the network_fail text.
              if ("10301".equals(result.getResult().getCode())) {
                ToastUtils.show(context, "配置错误，请稍后再试");
                fetchConfig();
              } else {
                MyHttpUtils.onError(context, result, "");
              }
            } else {
              MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
            // Every failure path ends by passing -1, -1 to the listener.
            if (listener!=null){
              listener.onClick(-1,-1);
            }
          }
        });
      }
    });
    return this;
  }

  @Override
  public void show() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);
    // The window animation style is set before super.show, so it applies to this showing.
    getWindow().setWindowAnimations(R.style.historyDialogAnimation);
    super.show();
  }

  /**
   * Receives the server's like counts on success, or -1 for both on any failure.
   */
  public interface LikeCallback {
    void onClick(int likeCount,int likes);
  }
}
