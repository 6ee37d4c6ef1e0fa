/*
 * Shows a finished speaking contest dubbing video with its score and plays a good or bad sound
 * effect, then lets the user go back to redo or upload the score. onCreate reads the part id,
 * score, video path, folder name and sources from the launching intent. findView then fills the
 * score views, prepares the sound and the video, and starts the score animation, whose start plays
 * the sound. Uploading goes through a confirm dialog to submitScore. On success it deletes local
 * recordings, cached videos and XML files and sets the two flags that onBackPressed reads to
 * decide how the screen closes. The playback position is kept across pause, resume and saved
 * instance state.
 */
package com.zendabex.student.speaking_contest;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.network.Result;
import com.zendabex.student.ui.SingleDubbingVideoView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakingContestDubbingPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the tv_score extra, 0 when absent; 80 or more selects the good image, comment and
     * sound, anything lower the bad ones.
     */
    int score;
    String partId;
    String videoName;
    String videoPath;
    List<Source> sources;
    /**
     * Set only after a successful upload; makes onBackPressed open the web view with REFRESH_PART
     * carrying partId and score.
     */
    boolean refreshRequired=false;
    /**
     * Set after a successful upload or after a failure with either of two specific codes; while
     * false, back press uses the default behaviour.
     */
    boolean resultReady=false;
    /**
     * Captured from the video view in onPause, stored under currentPosition in
     * onSaveInstanceState, and sought to in onResume.
     */
    int playbackPosition;
    //Views
    ImageView backButton;
    SingleDubbingVideoView dubbingVideoView;
    ViewGroup scoreContainer,scoreLayout;
    TextView scoreText,scoreCommentText;
    ImageView scoreImage;
    TextView redoText,uploadText;
    ViewGroup uploadSuccessLayout;
    TextView doMoreText;
    private CustomAlertDialog alertDialog;
    TryCatchMediaPlayer mediaPlayer;

    /**
     * Grows the score layout from zero to full size over 800 ms, pivoting at its horizontal centre
     * and top edge, and keeps the final size.
     */
    private void startScoreAnimation(){
        ScaleAnimation scaleAnimation=new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0);
        scaleAnimation.setDuration(800);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The sound effect starts with the animation only if the video isn't already
                // playing; mediaPlayer must already be prepared by findView.
                if (!dubbingVideoView.isPlaying())
                mediaPlayer.start();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scoreLayout.startAnimation(scaleAnimation);
    }

    /**
     * Posts tag, partId and score as JSON; if a put throws, the request still goes out with the
     * fields added before it.
     */
    private void submitScore(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("tag", getIntent().getStringExtra("tag"));
            jsonObject.put("partId", partId);
            jsonObject.put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, true, Constants.BaseUrl + "/v1/active/speaking/submit",
                jsonObject.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("上传配音成绩返回:" + s);

                // Cleanup and flag changes run only when the response body counts as success;
                // otherwise the screen stays as it is.
                if (MyHttpUtils.isSuccess(s)) {
                    ToastUtils.showSuccess(context, "上传成功");
                    // One index per source: with 3 sources it removes history entries 0, 1 and 2
                    // and deletes the matching .wav and .aac files for each.
                    for (int i = 0; i < sources.size(); i++) {
                        //录音文件
                        LogUtils.e("删除记录:_speaking_contest_dubbing_" + partId + "_" + i);
                        PracticeHistoryUtils.removeHistory(context, partId,
                                "speaking_contest_dubbing", i + "");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context)
                                + "/speaking_contest_dubbing_" + partId + "_" + i + ".wav");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context)
                                + "/speaking_contest_dubbing_" + partId + "_" + i + ".aac");
                    }
                    //清除视频缓存文件
                    List<String> urls=getIntent().getStringArrayListExtra("allUrls");
                    // The null check in the condition skips the loop when the allUrls extra is
                    // absent; each index i deletes a cached test<i>.mp4.
                    for (int i = 0; urls!=null&&i < urls.size(); i++) {
                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context)
                                + "/" + videoName + "/test" + i + ".mp4");
                    }
                    FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context)
                            + "/" + videoName + "/dubbing.mp4");
                    FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context)
                            + "/" + videoName + "/list.mp4");
                    FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context)
                            + "//temp.mp4");
                    FileUtils.deleteFile(Constants.getDubbingPcmPath(context)
                            + "/temp.wav");
                    //清除配音XML文件
                    FileUtils.removeAllFileInDir(Constants.getDubbingXmlsPath(context) + "/" + videoName);
                    PracticeHistoryUtils.setNeedUpload(context,partId,"speaking_contest_dubbing",true,"");

                    // Swaps the score panel for the success panel; the two flags then make any
                    // later back navigation send the refresh intent and finish.
                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                    scoreContainer.setVisibility(View.GONE);
                    refreshRequired=true;
                    resultReady=true;
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                if(errorResult!=null&& errorResult.getResult()!=null){
                    Result result=errorResult.getResult();
                    ToastUtils.showWarning(context,result.getError());
                    // For either of these two codes, resultReady is set before the delayed task,
                    // so its onBackPressed call finishes with result 1 and, with refreshRequired
                    // still false, sends no refresh intent.
                    if("40401".equals(result.getCode())||"40402".equals(result.getCode())){
                        resultReady=true;
                        // After 2 seconds the web view opens with the BACK_HOME action and this
                        // screen closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, JsBridgeWebViewActivity.class);
                                intent.putExtra(SpeakingContestActions.ACTION_SCHEME,SpeakingContestActions.BACK_HOME);
                                startActivity(intent);
                                onBackPressed();
                            }
                        },2000);
                    }else{
                        MyHttpUtils.onError(context,errorResult,"上传成绩失败");
                    }
                }else{
                    MyHttpUtils.onError(context,errorResult,"上传成绩失败");
                }
            }
        });

    }

    /**
     * Reuses one dialog instance, dismissing it first if it is showing, then resets its text and
     * listener; confirming dismisses it and calls submitScore.
     */
    private void confirmUpload(){
        if (alertDialog == null) {
            alertDialog = new CustomAlertDialog(context);
        }
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog.setTitleText("该配音只能上传一次，确定以这个成绩上传作品吗？");
        alertDialog.setConfirmText("确 认");
        alertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitScore();
            }
        });
        alertDialog.show();
    }

    private void findView(){
        backButton=(ImageView)findViewById(R.id.back);
        dubbingVideoView=(SingleDubbingVideoView)findViewById(R.id.dubbing_videoview);
        scoreContainer=(ViewGroup)findViewById(R.id.score_rl);
        scoreLayout=(ViewGroup)findViewById(R.id.score_ll);
        scoreText=(TextView)findViewById(R.id.dubbing_score);
        scoreImage=(ImageView)findViewById(R.id.dubbing_score_img);
        scoreCommentText=(TextView)findViewById(R.id.dubbing_score_comment);
        redoText=(TextView)findViewById(R.id.redo);
        uploadText=(TextView)findViewById(R.id.upload);
        uploadSuccessLayout=(ViewGroup)findViewById(R.id.upload_success_ll);
        doMoreText=(TextView)findViewById(R.id.do_more);

        // The threshold is inclusive: a score of 80 shows the good image and comment, 79 the bad
        // ones.
        scoreText.setText(score+"");
        if(score>=80){
            scoreImage.setImageResource(R.mipmap.speaking_contest_score_good);
            scoreCommentText.setText(getString(R.string.speaking_contest_score_good));
        }else{
            scoreImage.setImageResource(R.mipmap.speaking_contest_score_bad);
            scoreCommentText.setText(getString(R.string.speaking_contest_score_bad));
        }

        // The sound comes from a raw resource URI chosen by the same threshold and is prepared
        // synchronously; an IOException is only logged.
        try {
            if(score>=80)
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.score_good));
            else
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.score_bad));
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the file is missing, no cover frame, loop setting, preparation or start listener is
        // applied to the video view.
        File videoFile=new File(videoPath);
        if(videoFile.exists()){
            // A FileProvider URI whose authority is the package name plus .provider feeds both the
            // frame retriever and the video view; the first frame becomes the cover when one can
            // be read.
            Uri uri= FileProvider.getUriForFile(context, getPackageName()+".provider",videoFile);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            if(bitmap!=null){
                dubbingVideoView.setFirstPicture(bitmap);
            }
            // The loop choice persists in shared preferences under needLoop and is written back by
            // the listener in setListener.
            dubbingVideoView.setLoop(sp.getBoolean("needLoop",false));
            dubbingVideoView.prepare(uri);
            dubbingVideoView.setNeedBigPlay(true);
            dubbingVideoView.setOnStartListener(new SingleDubbingVideoView.OnStartListener() {
                @Override
                public void onStart() {
                    // Starting the video stops the sound effect so the two don't play together.
                    if(mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                }
            });
        }
        // Runs last, after mediaPlayer is prepared, because the animation's start callback plays
        // the sound.
        startScoreAnimation();
    }

    private void setListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Redo, upload and do-more clicks go to this activity's onClick.
        ViewSetUtils.setOnClick(this,redoText,uploadText,doMoreText);
        dubbingVideoView.setOnLoopChangedListener(new SingleDubbingVideoView.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean loop) {
                // commit writes the preference synchronously, so the next preview reads the new
                // loop choice.
                sp.edit().putBoolean("needLoop",loop).commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once a result exists the activity finishes with result code 1 instead of the default
        // back behaviour; the refresh intent is sent only after a successful upload.
        if(resultReady){
            if(refreshRequired){
                Intent intent = new Intent(context, JsBridgeWebViewActivity.class);
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("partId",partId);
                    jsonObject.put("score",score);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                intent.putExtra(SpeakingContestActions.ACTION_SCHEME,SpeakingContestActions.REFRESH_PART);
                intent.putExtra(SpeakingContestActions.ACTION_DATA,jsonObject.toString());
                startActivity(intent);
            }
            setResult(1);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Redo and do-more both act like back, so they follow the same result and refresh
            // handling.
            case R.id.redo:
                onBackPressed();
                break;
            case R.id.upload:
                confirmUpload();
                break;
            case R.id.do_more:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the position saved in onSaveInstanceState so onResume can seek to it; on a
        // fresh start it stays 0.
        if(savedInstanceState!=null){
            playbackPosition=savedInstanceState.getInt("currentPosition",0);
        }
        setContentView(R.layout.activity_speaking_contest_dubbing_preview);
        partId = getIntent().getStringExtra("partId");
        videoName = getIntent().getStringExtra("videoPathName");
        videoPath = getIntent().getStringExtra("videoPath");
        score = getIntent().getIntExtra("tv_score", 0);
        sources = getIntent().getParcelableArrayListExtra("sources");
        // Created before findView, which prepares it and starts the animation that plays it.
        mediaPlayer=new TryCatchMediaPlayer();
        findView();
        setListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dubbingVideoView!=null)
            dubbingVideoView.release();
        if(mediaPlayer!=null)
            mediaPlayer.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition",playbackPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        // Seeks on every resume, including the first, where the position is 0 unless restored.
        dubbingVideoView.seekTo(playbackPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position is read before pausing so the next resume continues from here; the sound effect
        // is stopped, not paused, so it doesn't resume.
        playbackPosition=dubbingVideoView.getCurrentPosition();
        CollectorUtils.onPause(this);
        if(dubbingVideoView.isPlaying()){
            dubbingVideoView.pause();
        }
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

    }
}
