/*
 * Plays a level-up celebration and offers to share it. onCreate reads the level from the intent,
 * hides the animated pieces, clears the "needLevelUp" preference and starts the flag drop. The
 * animators form a chain: when the flag bounce ends, the texts and close button appear and
 * startLaunchSequence runs the rocket slide. When the slide ends, the exhaust images appear, spin
 * and fade in, while the point image scrolls into place. The share button asks the server for an
 * image URL and opens the Umeng share panel. A completed share triggers an award request whose
 * reply picks the toast text.
 */
package com.zendabex.student.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelUpActivity extends Activity {

	/**
	 * Chained in order flag, rocket, bottom fade; each starts from the previous one's end
	 * listener.
	 */
	ObjectAnimator flagAnimator;
	ValueAnimator rocketAnimator;
	ValueAnimator bottomFadeAnimator;
	RelativeLayout flag;
	ImageView rocketBottom, rocketBottom2, rocketBottom3, rocket, point;
	ImageView closeButton;
	ImageView shareButton;
	RotateAnimation clockwiseRotation;
	RotateAnimation counterRotation;
	View detailView;
	TextView levelUpText;
	TextView levelUpText1;
	
	/**
	 * Read from the "level" extra (0 if absent) and shown as "Lv. n".
	 */
	int level;
	
	private double progress = 0;
	private int rocketIndex = 0;
	/**
	 * Holds this activity for use as the context inside anonymous listeners.
	 */
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_up);
		// Must be set before initViews, which writes the level text.
		level = getIntent().getIntExtra("level", 0);
		activity = this;
		initViews();
		// Each hidden view is revealed by an animator: the rocket on the rocket slide's first
		// frame, the point on the fade's first frame, and the texts when the flag drop ends.
		point.setVisibility(View.INVISIBLE);
		rocket.setVisibility(View.INVISIBLE);
		detailView.setVisibility(View.INVISIBLE);
		levelUpText.setVisibility(View.INVISIBLE);
		levelUpText1.setVisibility(View.INVISIBLE);
		// Added after initViews has created flagAnimator and before it starts, so the end event is
		// never missed.
		flagAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				startLaunchSequence();
				detailView.setVisibility(View.VISIBLE);
				levelUpText.setVisibility(View.VISIBLE);
				levelUpText1.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
			}
		});
		// Committed synchronously as soon as the screen opens, before any animation runs.
		ConfigFileUtils.getInstance(activity, "config").edit().putBoolean("needLevelUp", false).commit();
		flagAnimator.start();
	}
	private void initViews() {
		point = (ImageView) findViewById(R.id.point);
		rocket = (ImageView) findViewById(R.id.rocket);
		rocketBottom = (ImageView) findViewById(R.id.level_up_rocket_bottom);
		rocketBottom2 = (ImageView) findViewById(R.id.level_up_rocket_bottom2);
		rocketBottom3 = (ImageView) findViewById(R.id.level_up_rocket_bottom3);
		closeButton = (ImageView) findViewById(R.id.close);
		shareButton = (ImageView) findViewById(R.id.share);
		levelUpText = (TextView) findViewById(R.id.level_up_text);
		levelUpText1 = (TextView) findViewById(R.id.level_up_text1);
		flag = (RelativeLayout) findViewById(R.id.flag);
		detailView = findViewById(R.id.view1);
		
		// Offsets the point image's content before it is shown; the fade animator later scrolls it
		// back to 0.
		point.scrollTo(0, AutoUtils.getPercentHeightSize(120));
		
		// Two infinite, linear, one-second full turns about each view's centre, one in each
		// direction, for the two spinning exhaust images.
		clockwiseRotation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		counterRotation = new RotateAnimation(0, -360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		clockwiseRotation.setRepeatCount(Animation.INFINITE);
		counterRotation.setRepeatCount(Animation.INFINITE);
		clockwiseRotation.setInterpolator(new LinearInterpolator());
		counterRotation.setInterpolator(new LinearInterpolator());
		clockwiseRotation.setDuration(1000);
		counterRotation.setDuration(1000);

		// Animates the flag's y from 0 to a screen-scaled 233 over one second with a bounce; the
		// update listener also copies each value into topMargin.
		flagAnimator = ObjectAnimator
				.ofFloat(
						flag,
						"y",
						AutoUtils.getPercentHeightSize(0),
						AutoUtils.getPercentHeightSize(233)).setDuration(1000);
		flagAnimator.setInterpolator(new BounceInterpolator());
		flagAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float animatedValue = (Float) valueAnimator.getAnimatedValue();
				if (null != flag) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flag
							.getLayoutParams();
					params.topMargin = (int) animatedValue;
					flag.setLayoutParams(params);
				}
			}
		});

		// Runs 0 to 300 in 200 ms; scrollTo(0, v - 300) moves the rocket's content from a scroll
		// of -300 (shifted down 300 px) to 0, so the rocket rises into its resting place.
		rocketAnimator = ObjectAnimator.ofInt(0, 300).setDuration(200);
		rocketAnimator.setInterpolator(new LinearInterpolator());
		rocketAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator valueAnimator) {
						int animatedValue = (Integer) valueAnimator
								.getAnimatedValue();
						if (null != rocket) {
							// Made visible on the first frame, so the rocket is never seen at rest
							// before it slides.
							if (rocket.getVisibility() != View.VISIBLE) {
								rocket.setVisibility(View.VISIBLE);
							}
							rocket.scrollTo(0, animatedValue - 300);
						}
					}
				});
		rocketAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The exhaust images become visible at alpha 0, so the fade starts from fully
				// transparent rather than flashing.
				rocketBottom.setVisibility(View.VISIBLE);
				rocketBottom2.setVisibility(View.VISIBLE);
				rocketBottom3.setVisibility(View.VISIBLE);
				rocketBottom.setAlpha(0.0F);
				rocketBottom2.setAlpha(0.0F);
				rocketBottom3.setAlpha(0.0F);
				rocketBottom2.setAnimation(clockwiseRotation);
				rocketBottom3.setAnimation(counterRotation);
				bottomFadeAnimator.start();
				clockwiseRotation.start();
				counterRotation.start();
			}
		});

		// Runs 0 to 120 over 1.5 s; at v = 60 the point scrolls to 60 and all three exhaust images
		// have alpha 0.5; at 120 the scroll is 0 and alpha is 1.
		bottomFadeAnimator = ObjectAnimator.ofInt(0, 120).setDuration(1500);
		bottomFadeAnimator.setInterpolator( new LinearInterpolator());
		bottomFadeAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator valueAnimator) {
						int animatedValue = (Integer) valueAnimator
								.getAnimatedValue();
						if (null != point) {
							if (point.getVisibility() != View.VISIBLE) {
								point.setVisibility(View.VISIBLE);
							}
							point.scrollTo(0, 120 - animatedValue);
							rocketBottom.setAlpha(animatedValue / 120.0F);
							rocketBottom2.setAlpha(animatedValue / 120.0F);
							rocketBottom3.setAlpha(animatedValue / 120.0F);
						}

					}
				});
		levelUpText.setText("Lv. "+level);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Hidden for the isXunfei case; the click listener below is still attached.
		if(MyApplication.isXunfei(activity)){
			shareButton.setVisibility(View.GONE);
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the server for an upgrade share image; on success result.url becomes the
				// shared image, while onFail does nothing and a JSON error is only logged.
				MyHttpUtils.requestPost(activity, Constants.BaseUrl+"/v1/share/score", "{\"type\":\"upgrade\"}", new OnRequestListener() {
					
					@Override
					public void onSuccess(Object result) {
						String responseJson = (String) result;
						handleShareResponse(responseJson);
					}
					public void handleShareResponse(String responseJson){
						if(MyHttpUtils.isSuccess(responseJson)){
							try {
								JSONObject object = new JSONObject(responseJson);
								String url = object.getJSONObject("result").getString("url");
								share(url);
								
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
		});
	}
	private void startLaunchSequence() {
		// Resets the launch state and hides the exhaust images, which the rocket slide's end
		// listener shows again.
		progress = 0;
		rocketIndex = 0;
		rocketBottom.setVisibility(View.GONE);
		rocketBottom2.setVisibility(View.GONE);
		rocketBottom3.setVisibility(View.GONE);
		rocketAnimator.start();
	}
	private void share(String url) {
		List<SHARE_MEDIA> platformList = new ArrayList<>();
		// Sina is always offered; the QQ, Qzone and WeChat targets are added only when their app
		// is installed.
		platformList.add(SHARE_MEDIA.SINA);

		if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)){
			platformList.add(SHARE_MEDIA.QQ);
			platformList.add(SHARE_MEDIA.QZONE);
		}
		if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
			platformList.add(SHARE_MEDIA.WEIXIN);
		}
		if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)){
			platformList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		if(platformList.size() == 0){
			ToastUtils.show(activity, "暂时没有平台可分享");
		}
		else{
			ShareAction shareAction = new ShareAction(activity);
			// The image is built from the URL the server returned.
			UMImage media = new UMImage(activity, url);
			shareAction.withMedia(media);
			shareAction.setDisplayList(platformList.toArray(new SHARE_MEDIA[0]));
	  		shareAction.setCallback(new UMShareListener() {
	  			
	  			@Override
	  			public void onStart(SHARE_MEDIA platform) {
	  				// Logs an analytics event naming the chosen channel.
	  				CollectorUtils.OnEvent(activity, "分享到"+shareChannelName(platform));
	  			}
	  			
	  			@Override
	  			public void onResult(SHARE_MEDIA platform) {
	  				CollectorUtils.OnEvent(activity, "分享到"+shareChannelName(platform)+"成功");
	  				// A completed share asks the server for the share award.
	  				MyHttpUtils.requestPost(activity,false, Constants.BaseUrl+"/v1/share/award", "{\"type\":\"score\"}", new OnRequestListener() {
	  					
	  					@Override
	  					public void onSuccess(Object result) {
	  						String responseJson = (String) result;
	  						handleAwardResponse(responseJson);
	  					}
	  					
	  					public void handleAwardResponse(String responseJson){
	  						LogUtils.e("分享得分返回:"+responseJson);
	  						if(MyHttpUtils.isSuccess(responseJson)){
	  							TaskResultBean resultBean = GsonUtils.fromJson(responseJson, TaskResultBean.class);
	  							// The plain success toast is used when the reply has no parsed
	  							// bean or result, or when the coin increase is 0; otherwise the
	  							// toast reports the coins earned.
	  							if(resultBean == null || resultBean.getResult() == null || resultBean.getResult().getAward().getIncrease_coin() == 0){
	  								ToastUtils.show(activity, "分享成功");
	  							}
	  							else{
	  								ToastUtils.show(activity, "今日首次分享成功！获得"+resultBean.getResult().getAward().getIncrease_coin()+"金币奖励");
	  							}
	  						
	  						}
	  						else{
	  							ToastUtils.show(activity, "分享成功");
	  						}
	  					}
	  					
	  					@Override
	  					public void onFail(ErrorResult errorResult) {
	  						// The share itself succeeded, so a failed award request still shows
	  						// the plain success toast.
	  						ToastUtils.show(activity, "分享成功");
	  					}
	  				});
	  			}
	  			
	  			@Override
	  			public void onError(SHARE_MEDIA platform, Throwable t) {
	  				ToastUtils.show(activity, "分享失败");
	  				CollectorUtils.OnEvent(activity, "分享到"+shareChannelName(platform)+"失败");
	  		        t.printStackTrace();
	  		    }
	  			
	  			@Override
	  			public void onCancel(SHARE_MEDIA platform) {
	  				LogUtils.e("分享取消"+platform);
	  				ToastUtils.show(activity, "分享取消");
	  				CollectorUtils.OnEvent(activity, "取消分享到"+shareChannelName(platform));
	  			}
	  		}).open();
		}
	}
	/**
	 * Maps the platform's enum name to a display label; any unlisted platform yields an empty
	 * string, so its event names just omit the channel.
	 */
	private String shareChannelName(SHARE_MEDIA platform){
		String channelName = "";
		switch (platform.toString()) {
		case "WEIXIN":
			channelName = "微信联系人";
			break;
		case "WEIXIN_CIRCLE":
			channelName = "朋友圈";
			break;
		case "SINA":
			channelName = "微博";
			break;
		case "QQ":
			channelName = "QQ";
			break;
		case "QZONE":
			channelName = "QQ空间";
			break;
		}
		return channelName;
	}
}
