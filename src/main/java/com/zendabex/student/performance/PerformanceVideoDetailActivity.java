/*
 * Shows one performance video. The author header is filled straight from a Serializable "user"
 * extra. The like count and the video URL come from POSTing the "videoId" extra to the video
 * detail endpoint. onCreate binds the views, fills the header, then calls getData, whose success
 * callback writes the like text and starts playback; onPause pauses the player.
 */
package com.zendabex.student.performance;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.bean.User;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import org.json.JSONObject;

/**
 * 表演视频详情：播放视频，显示作者和点赞数
 */
public class PerformanceVideoDetailActivity extends BaseActivity {

    ImageView back;
    ImageView avatar;
    TextView nickname;
    TextView like;
    VideoView videoView;
    /**
     * Read once from the intent in onCreate and sent as the only request field.
     */
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_video_detail);
        videoId = getIntent().getStringExtra("videoId");
        User user = (User) getIntent().getSerializableExtra("user");
        back = findViewById(R.id.back);
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        like = findViewById(R.id.like);
        videoView = findViewById(R.id.videoview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a user extra, the avatar and nickname keep their layout defaults while the rest
        // of the screen still loads.
        if (user != null) {
            MyBitmapUtils.display(avatar, user.getAvatar());
            nickname.setText(user.getNickname());
        }
        getData();
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null id drops the key, because org.json's put removes a mapping when the value is
            // null, so the body becomes {}.
            jsonObject.put("videoId", videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/school/act/video/detail", jsonObject.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("表演视频详情返回:" + response);
                try {
                    // getJSONObject throws when "result" is missing or is not an object; the catch
                    // below then leaves the like text and the player untouched.
                    JSONObject video = new JSONObject(response).getJSONObject("result");
                    // optInt yields 0 when "like" is absent or not numeric, so a formatted 0 is
                    // shown.
                    like.setText(StringUtils.formatLargeNumber(video.optInt("like")));
                    String url = video.optString("url");
                    // An empty or missing URL skips playback, so only the like count is filled.
                    if (!TextUtils.isEmpty(url)) {
                        videoView.setVideoURI(Uri.parse(url));
                        videoView.start();
                    }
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

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; nothing here restarts it on
        // resume.
        videoView.pause();
    }
}
