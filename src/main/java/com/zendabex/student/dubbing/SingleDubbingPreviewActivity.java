/*
 * Shows the result screen for one dubbing attempt. It reads the grade, score, recorded video path
 * and script content from the launching intent, plays the recorded video, and plays a short grade
 * sound when the intro animation ends. Submit uploads the video file, then posts the returned url
 * with the score and content to the dubbing page endpoint. On success it deletes this page's local
 * recordings and caches, opens the reward screen with the award values and finishes with result 1.
 * The celebration runs as one chain driven by end listeners: the bowknot swings, the balls tilt
 * and the scrips fly out, then the grade, comment and submit scale in, then the stars pulse.
 * currentPosition carries the video position across pause, resume and recreation.
 */
package com.zendabex.student.dubbing;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.RewardActivity;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.ui.SingleDubbingVideoView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleDubbingPreviewActivity extends BaseActivity {
    ImageView back;
    ViewGroup ball_rl;
    ImageView ball_left;
    ImageView ball_right;
    SingleDubbingVideoView dubbing_videoview;
    ImageView scrip1;
    ImageView scrip2;
    ImageView scrip3;
    ImageView scrip4;
    ImageView scrip5;
    ImageView scrip6;
    ImageView scrip7;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    ImageView star6;
    ImageView star7;
    TextView grade;
    ImageView comment;
    TextView submit;

    /**
     * Grade letter from the intent; it selects the sound and the comment image, and is sent to
     * analytics and to the reward screen.
     */
    String grade_text;
    /**
     * Only its size is read, as the count of per-sentence recordings to delete after a successful
     * submit.
     */
    List<Source> sources;
    int page;
    String videoPath;
    String url;
    /**
     * Read from the "tv_score" extra and posted as the "score" field.
     */
    int score;
    /**
     * JSON text that is parsed into an object and posted as the "content" field.
     */
    String content;
    String courseId;
    String pageId;
    String dubbingId;
    /**
     * Video position: written in onPause, stored in the saved-state bundle, and applied by seekTo
     * in onResume.
     */
    int currentPosition;

    /**
     * Plays the grade sound once the bowknot swing ends; stopped when the video starts or the
     * screen pauses.
     */
    TryCatchMediaPlayer mediaPlayer;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored position stays in the field until onResume seeks to it; on a first launch
        // it stays 0.
        if(savedInstanceState != null){
            currentPosition = savedInstanceState.getInt("currentPosition",0);
        }
        setContentView(R.layout.activity_single_dubbing_preview);
        page = getIntent().getIntExtra("page",0);
        pageId = getIntent().getStringExtra("pageId");
        courseId = getIntent().getStringExtra("courseId");
        url = getIntent().getStringExtra("url");
        videoPath = getIntent().getStringExtra("videoPath");
        score = getIntent().getIntExtra("tv_score",0);
        content = getIntent().getStringExtra("content");
        grade_text = getIntent().getStringExtra("grade");
        dubbingId = getIntent().getStringExtra("dubbingId");
        sources = getIntent().getParcelableArrayListExtra("sources");
        mediaPlayer = new TryCatchMediaPlayer();
        // The sound is prepared here so it can start at once when the swing animation ends; an
        // IOException is only printed and leaves the player unprepared.
        try{
            // grade A plays a different raw sound than the other grades
            if("A".toLowerCase().equals(grade_text.toLowerCase())){
                mediaPlayer.setDataSource(this.context, Uri.parse("android.resource://" + context.getPackageName() + "/2131689474"));
            }else{
                mediaPlayer.setDataSource(this.context, Uri.parse("android.resource://" + context.getPackageName() + "/2131689473"));
            } 
            mediaPlayer.prepare();
        }catch(IOException e){
            e.printStackTrace();
        }
        // findView must run after the intent extras are read, because it uses grade_text and
        // videoPath; setListener needs the views that findView binds.
        findView();
        setListener();
    }

    private void findView(){
        back = (ImageView)findViewById(R.id.back);
        ball_rl = (ViewGroup)findViewById(R.id.ball_rl);
        ball_left = (ImageView)findViewById(R.id.ball_left);
        ball_right = (ImageView)findViewById(R.id.ball_right);
        dubbing_videoview = (SingleDubbingVideoView)findViewById(R.id.dubbing_videoview);
        scrip1 = (ImageView)findViewById(R.id.scrip1);
        scrip2 = (ImageView)findViewById(R.id.scrip2);
        scrip3 = (ImageView)findViewById(R.id.scrip3);
        scrip4 = (ImageView)findViewById(R.id.scrip4);
        scrip5 = (ImageView)findViewById(R.id.scrip5);
        scrip6 = (ImageView)findViewById(R.id.scrip6);
        scrip7 = (ImageView)findViewById(R.id.scrip7);
        star1 = (ImageView)findViewById(R.id.star1);
        star2 = (ImageView)findViewById(R.id.star2);
        star3 = (ImageView)findViewById(R.id.star3);
        star4 = (ImageView)findViewById(R.id.star4);
        star5 = (ImageView)findViewById(R.id.star5);
        star6 = (ImageView)findViewById(R.id.star6);
        star7 = (ImageView)findViewById(R.id.star7);
        grade = (TextView)findViewById(R.id.grade);
        comment = (ImageView)findViewById(R.id.comment);
        submit = (TextView)findViewById(R.id.submit);
        grade.setText(grade_text);
        dubbing_videoview.setFirstPicture(getIntent().getStringExtra("share_image"));
        // The loop choice is read from sp here and written back by the loop listener registered in
        // setListener.
        dubbing_videoview.setLoop(sp.getBoolean("needLoop",false));
        // A, B and C each have their own comment image; any other value, null included, gets the D
        // image.
        if("A".equals(grade_text)){
            MyBitmapUtils.display(comment,R.mipmap.comment_a);
        }else if("B".equals(grade_text)){
            MyBitmapUtils.display(comment,R.mipmap.comment_b);
        }else if("C".equals(grade_text)){
            MyBitmapUtils.display(comment,R.mipmap.comment_c);
        }else{
            MyBitmapUtils.display(comment,R.mipmap.comment_d);
        }
        // The recorded file is passed through FileProvider with the authority package name plus
        // ".provider", so videoPath must lie under a path that provider exposes.
        dubbing_videoview.prepare(FileProvider.getUriForFile(context,getPackageName() + ".provider",new File(videoPath)));
        dubbing_videoview.setNeedBigPlay(true);
        // The celebration starts as soon as the views are bound, in parallel with the video
        // preparing.
        startBowknotAnimation();
        // Logs the result event with the grade; the submit handler sends the same event name with
        // an extra "upload" key.
        Map<String,Object> map = new HashMap<>();
        map.put("dubbing_score",grade_text);
        CollectorUtils.OnEvent(context,"dubbing_result",map);
    }

    private void setListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Submit runs two requests in sequence: a file upload, then a post of the uploaded url,
        // and only the second one's success leads to the reward screen.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> map = new HashMap<>();
                map.put("dubbing_score",grade_text);
                map.put("upload","upload");
                CollectorUtils.OnEvent(context,"dubbing_result",map);
                // The loading dialog stays up through both requests; it is dismissed on the
                // failure paths, and on success the activity finishes instead.
                LoadingDialog.showLoadingWithText(context,"上传中...");
                MyHttpUtils.uploadFile(context, videoPath, "dub_video", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult errorResult) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context,"视频上传失败");

                    }

                    @Override
                    public void onSuccess(String result) {
                        // isSuccess checks the response body, so the transport can succeed while
                        // this branch still reports a failed video upload.
                        if(MyHttpUtils.isSuccess(result)){

                            JSONObject newObj = null;
                            try {
                                // Expects a body such as {"result":{"url":...}}; result is reused
                                // to hold that url, and a new body {"url", "score", "content"} is
                                // built with content as a nested object, not a string.
                                newObj = new JSONObject(result);
                                JSONObject result1 = newObj.getJSONObject("result");
                                result = result1.getString("url");
                                newObj = new JSONObject();
                                JSONObject json = new JSONObject(content);
                                newObj.put("url",result);
                                newObj.put("score",score);
                                newObj.put("content",json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog is shown again before the second request.
                            LoadingDialog.showLoadingWithText(context,"上传中...");
                            // Posts to BaseUrl plus "/v2/dubbing/pages/" plus pageId; for example,
                            // pageId "12" targets ".../v2/dubbing/pages/12".
                            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v2/dubbing/pages/" + pageId, newObj.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    LoadingDialog.dismissLoading();
                                    ToastUtils.show(context,"上传失败");
                                }

                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("上传配音返回:" + result);
                                    // The response is parsed before the success check, but the
                                    // bean is read only in the success branch.
                                    TaskResultBean bean = GsonUtils.fromJson(result,TaskResultBean.class);
                                    if (MyHttpUtils.isSuccess(result)) {
                                        // Clears each sentence's history and audio: for courseId
                                        // "c1", page 2 and index 0, it removes history entry "0"
                                        // under "_single_dubbing_2" and deletes
                                        // single_dubbing_c1_2_0.wav and single_dubbing_c1_2_0.aac.
                                        for(int i = 0 ; i < sources.size() ; i ++) {
                                            LogUtils.e("删除记录:" + courseId + "_single_dubbing_" + page + "_" + i);
                                            PracticeHistoryUtils.removeHistory(context, courseId, "_single_dubbing_" + page, i + "");
                                            FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/single_dubbing_" + courseId + "_" + page + "_" + i + ".wav");
                                            FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/single_dubbing_" + courseId + "_" + page + "_" + i + ".aac");
                                        }
                                        // The number of allUrls decides how many test clips are
                                        // deleted (test0.mp4, test1.mp4, …) from the folder named
                                        // by video_name_cn; if the extra is absent, none are
                                        // deleted.
                                        List<String> urls = getIntent().getStringArrayListExtra("allUrls");
                                        if(urls != null) {
                                            for (int i = 0; i < urls.size(); i++) {
                                                FileUtils.deleteFile((Constants.getDubbingVideoCacheDirPath(context) + "/" +getIntent().getStringExtra("video_name_cn") + "/test" + i + ".mp4"));
                                            }
                                        }
                                        // Removes the merged dubbing and list videos for this
                                        // title and the shared temp video and temp wav, then
                                        // empties the title's xml folder.
                                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + getIntent().getStringExtra("video_name_cn") + "/dubbing.mp4");
                                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + getIntent().getStringExtra("video_name_cn") + "/list.mp4");
                                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "//" + "temp.mp4");
                                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/temp.wav");
                                        FileUtils.removeAllFileInDir(Constants.getDubbingXmlsPath(context) + "/" + getIntent().getStringExtra("video_name_cn"));
                                        // The reward screen gets the grade, ids and the award
                                        // amounts from the post response, plus the share image and
                                        // title to carry forward.
                                        Intent intent = new Intent(context, RewardActivity.class);
                                        intent.putExtra("type",1);
                                        intent.putExtra("grade",grade_text);
                                        intent.putExtra("page",page);
                                        intent.putExtra("pageId",pageId);
                                        intent.putExtra("courseId",getIntent().getStringExtra("courseId"));
                                        intent.putExtra("get_exp",bean.getResult().getAward().getIncrease_exp());
                                        intent.putExtra("get_coin",bean.getResult().getAward().getIncrease_coin());
                                        intent.putExtra("extra_coin",bean.getResult().getAward().getExtra_coin());
                                        intent.putExtra("extra_exp",bean.getResult().getAward().getExtra_exp());
                                        intent.putExtra("dubbingId",bean.getResult().getDubbingId());
                                        // A nonzero level increment sets "needLevelUp" in the
                                        // "config" preferences; commit writes it before the
                                        // activity finishes.
                                        if(bean.getResult().getAward().getLevel_increment() != 0){
                                            ConfigFileUtils.getInstance(context,"config").edit().putBoolean("needLevelUp",true).commit();
                                        }
                                        intent.putExtra("share_image", getIntent().getStringExtra("share_image"));
                                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                        startActivity(intent);
                                        // The page's history is flagged with true after the
                                        // cleanup, under the same "_single_dubbing_" plus page key
                                        // used above.
                                        PracticeHistoryUtils.setNeedUpload(context, courseId, "_single_dubbing_" + page, true, "");
                                        // Result code 1 tells a caller that started this screen
                                        // for a result that the dubbing was submitted.
                                        setResult(1);
                                        finish();
                                    }else{
                                        LoadingDialog.dismissLoading();
                                        ToastUtils.show(context,"上传失败");
                                    }
                                }
                            });
                        }else{
                            LoadingDialog.dismissLoading();
                            ToastUtils.show(context,"视频上传失败");
                        }
                    }
                });
            }
        });
        // Starting the video stops the grade sound so the two do not play over each other.
        dubbing_videoview.setOnStartListener(new SingleDubbingVideoView.OnStartListener() {
            @Override
            public void onStart() {
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
            }
        });
        // Stores each loop toggle so the next preview opens with the same setting.
        dubbing_videoview.setOnLoopChangedListener(new SingleDubbingVideoView.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean needLoop) {
                sp.edit().putBoolean("needLoop",needLoop).commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        dubbing_videoview.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentPosition = dubbing_videoview.getCurrentPosition();
        CollectorUtils.onPause(this);
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(dubbing_videoview.isPlaying()){
            dubbing_videoview.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        // Seeks back to the saved position, 0 on a first launch, each time the screen returns to
        // the foreground.
        dubbing_videoview.seekTo(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position captured in onPause so that onCreate can restore it after recreation.
        outState.putInt("currentPosition",currentPosition);
    }

    /**
     * Swings ball_rl in three chained rotations, each started from the previous one's end
     * listener: 45° to -45° over 800 ms, -45° to 45° over 800 ms, then 45° to 0 over 500 ms, for
     * 2.1 s in all. The pivot is 43% across the view's width, on its top edge.
     */
    public void startBowknotAnimation(){
        RotateAnimation rotateAnimation1 = new RotateAnimation(45,-45,Animation.RELATIVE_TO_SELF,0.43f,Animation.RELATIVE_TO_SELF,0f);
        rotateAnimation1.setDuration(800);
        rotateAnimation1.setInterpolator(new LinearInterpolator());
        RotateAnimation rotateAnimation2 = new RotateAnimation(-45,45,Animation.RELATIVE_TO_SELF,0.43f,Animation.RELATIVE_TO_SELF,0f);
        rotateAnimation2.setDuration(800);
        rotateAnimation2.setInterpolator(new LinearInterpolator());
        RotateAnimation rotateAnimation3 = new RotateAnimation(45,0,Animation.RELATIVE_TO_SELF,0.43f,Animation.RELATIVE_TO_SELF,0f);
        rotateAnimation3.setDuration(500);
        rotateAnimation3.setInterpolator(new LinearInterpolator());

        // ball_left pivots on its top-right corner to 45° and ball_right on its top-left corner to
        // -45°; fillAfter keeps both tilted after the 200 ms run.
        final RotateAnimation rotateAnimation4 = new RotateAnimation(0,45,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
        final RotateAnimation rotateAnimation5 = new RotateAnimation(0,-45,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        rotateAnimation4.setDuration(200);
        rotateAnimation4.setInterpolator(new LinearInterpolator());
        rotateAnimation4.setFillAfter(true);
        rotateAnimation5.setDuration(200);
        rotateAnimation5.setInterpolator(new LinearInterpolator());
        rotateAnimation5.setFillAfter(true);
        rotateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ball_rl.startAnimation(rotateAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ball_rl.startAnimation(rotateAnimation3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The sound starts only if the user has not already started the video during the
                // swing.
                if(!dubbing_videoview.isPlaying()){
                    mediaPlayer.start();
                }
                ball_left.startAnimation(rotateAnimation4);
                ball_right.startAnimation(rotateAnimation5);
                startScripAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts the chain; the later stages run only from these end listeners.
        ball_rl.startAnimation(rotateAnimation1);
    }

    /**
     * Makes the view visible, then moves it from its layout position by (x − 513, y − 747) design
     * units, scaled by AutoUtils, while fading it from 0.3 to full alpha over 300 ms. For example,
     * scrip1 at (322, 870) moves by (−191, 123) before scaling.
     */
    private AnimatorSet getAnimatorSet(final View view, float x , float y){
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view,"translationX",new float[]{0,AutoUtils.getPercentWidthSize((int) (x - 513))}).setDuration(300);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view,"translationY",new float[]{0,AutoUtils.getPercentHeightSize((int) (y - 747))}).setDuration(300);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(view,"alpha",new float[]{0.3f,1}).setDuration(300);
        set.setDuration(300);
        set.playTogether(objectAnimator1,objectAnimator2,objectAnimator3);
        return set;
    }

    /**
     * All seven scrips start together with equal 300 ms durations, so only scrip7's end listener
     * is used to start the next stage.
     */
    private void startScripAnimation(){
        getAnimatorSet(scrip1,322,870).start();
        getAnimatorSet(scrip2,406,810).start();
        getAnimatorSet(scrip3,440,872).start();
        getAnimatorSet(scrip4,503,823).start();
        getAnimatorSet(scrip5,555,787).start();
        getAnimatorSet(scrip6,630,827).start();
        AnimatorSet set = getAnimatorSet(scrip7,759,863);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The stars are made visible here but stay still until the comment stage finishes.
                ViewSetUtils.setViewVisible(View.VISIBLE,star1,star2,star3,star4,star5,star6,star7);
                startCommentAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Pulses a view from full size down to 0.3 and back over 500 ms, on both axes together.
     */
    private AnimatorSet getStarScaleAnimator(View v){
        v.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v,"scaleX", new float[]{1,0.3f,1}).setDuration(500);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v,"scaleY", new float[]{1,0.3f,1}).setDuration(500);
        set.setDuration(500);
        set.playTogether(animatorX,animatorY);
        return set;
    }

    /**
     * Grows a view from 0.3 to full size over 500 ms, after making it visible.
     */
    private AnimatorSet getCommentScaleAnimator(View v){
        v.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v,"scaleX", new float[]{0.3f,1}).setDuration(500);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v,"scaleY", new float[]{0.3f,1}).setDuration(500);
        set.setDuration(500);
        set.playTogether(animatorX,animatorY);
        return set;
    }

    /**
     * Pulses stars 1, 5 and 7 together, then stars 2, 3 and 6 when star 7's pulse ends; star 4 is
     * shown but is not pulsed.
     */
    private void startStarAnimation(){
        getStarScaleAnimator(star1).start();
        getStarScaleAnimator(star5).start();
        AnimatorSet set7 = getStarScaleAnimator(star7);
        set7.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getStarScaleAnimator(star2).start();
                getStarScaleAnimator(star3).start();
                AnimatorSet set6 = getStarScaleAnimator(star6);
                set6.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set6.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set7.start();
    }

    /**
     * Scales in the grade, comment image and submit button together; the submit button's end
     * listener starts the star pulses, which are the last stage of the chain.
     */
    private void startCommentAnimation(){
        getCommentScaleAnimator(grade).start();
        getCommentScaleAnimator(comment).start();
        final AnimatorSet commentScaleAnimator = getCommentScaleAnimator(submit);
        commentScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startStarAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        commentScaleAnimator.start();
    }

}
