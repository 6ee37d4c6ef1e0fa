/*
 * Shows the scored result of one recitation attempt and lets the learner replay it, record again
 * or submit all attempts gathered so far. onCreate reads the attempt from the launching intent,
 * then initData parses its result XML, applies spans to the recited text, shows a 0–100 score and
 * appends the attempt to four index-aligned lists (audio paths, XML paths, scores, sentences) that
 * travel between this screen and ReciteActivity as intent extras. Submitting averages those
 * scores, builds a per-word JSON report, merges the audio and XML files and posts them through
 * TaskModel, and the shared listener decides which screen follows.
 */
package com.zendabex.student.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.GuideReciteDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.ui.ScrollViewInScroll;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MergeUtil;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciteResultActivity extends BaseActivity implements View.OnClickListener {
    WordClickTextView contentTextView;
    ScrollView scrollView1;
    ScrollViewInScroll scrollView2;
    ImageView back, guide;
    ImageView recite_again, recite_play, recite_complite;
    /**
     * Sections picked for this recitation; their LRC lines become the displayed text and their
     * non-zero pages fill pages. May be null, which leaves the text empty unless this is a teacher
     * preview.
     */
    ArrayList<ContentSelectBean> contents;
    ListView listview;
    TextView tv_score, tv_tip;
    /**
     * Page numbers sent with the submission; submit adds a "pages" array to each attempt only when
     * this list is non-empty.
     */
    private ArrayList<Integer> pages;
    List<LRC> lrcs;
    TryCatchMediaPlayer mediaPlayer;
    String resultXml;
    String filePath,xmlFilePath,courseId,content,fileName;
    /**
     * Integer score of this attempt alone, total_score × 20 truncated; e.g. 4.37 gives 87.4 and
     * then 87, while currentScore keeps the unrounded 87.4.
     */
    int score;
    TaskModel model;
    /**
     * Same value as score before truncation; its string form is what goes into the scores list
     * that submit averages.
     */
    double currentScore = 0;
    Dialog guideDialog;
    boolean isHomework;
    /**
     * One parser instance, used both for this attempt's XML and for each stored XML file in
     * submit.
     */
    XmlResultParser resultParser=new XmlResultParser();
    /**
     * Keeps setDataSource and prepare to the first play; a MediaPlayer that already has a source
     * throws IllegalStateException on a second setDataSource.
     */
    boolean isFirst = true;

    private void findView() {
        back = findViewById(R.id.back);
        guide = findViewById(R.id.guide);
        listview=findViewById(R.id.listview);
        tv_score = (TextView)findViewById(R.id.score);
        tv_tip = (TextView)findViewById(R.id.tip);
        recite_again = (ImageView)findViewById(R.id.recite_again);
        recite_play = (ImageView)findViewById(R.id.recite_play);
        recite_complite = (ImageView)findViewById(R.id.recite_complite);
        contentTextView = (WordClickTextView)findViewById(R.id.contentText);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView2 = (ScrollViewInScroll) findViewById(R.id.scrollView2);
        // The inner scroll view is handed the outer one as its parent before any text is set.
        scrollView2.parentScrollView =scrollView1;
        contentTextView.setSource("recitation");

    }

    /**
     * Must run after onCreate has read the intent extras and created mediaPlayer, since it uses
     * both and ends by starting playback or the guide.
     */
    private void initData() {
        lrcs = new ArrayList<>();
        pages = new ArrayList<>();
        String lrcText="";
        if (contents!=null) {
            for (int i = 0; i < contents.size(); i++) {
                ContentSelectBean content = contents.get(i);
                // All sections' lines are flattened into one list in section order, so the text
                // below follows the order of contents.
                lrcs.addAll(content.getContents());
                if(content.getPage()!=0){
                    pages.add(content.getPage());
                }
            }

            for (int i = 0; i < lrcs.size(); i++) {
                LRC lrc = lrcs.get(i);
                // Each line is indented by four spaces and followed by a blank line; e.g. lines
                // "A" and "B" give "    A\n\n    B\n\n".
                lrcText+="    "+lrc.getContent()+"\n\n";

            }
        }
        // A teacher preview replaces the built text with the sentencesString extra and records the
        // page extra, which is added even when it is the default 0.
        if (isTeacherPreview){
            lrcText = getIntent().getStringExtra("sentencesString");
            pages.add(getIntent().getIntExtra("page",0));
        }
        Result result = resultParser.parse(resultXml);
        //通过科大讯飞的结果微调一下
        KHScoreUtils.fix(this, result);
        SpannableString spans = new SpannableString(lrcText);
        // The parsed total appears to be on a five-point scale; multiplying by 20 maps it to
        // 0–100, so 5.0 shows as 100.
        currentScore =  result.total_score*20;
        LogUtils.e("currentScore:" + currentScore);
        HomeworkUtils.setSpan(context, result.sentences, spans);
        HomeworkUtils.showTips(tv_tip, result, false);
        HomeworkUtils.setWordClickInfo(contentTextView, result, filePath);
        contentTextView.setText(spans);
        score = (int)( result.total_score*20);
        tv_score.setText( score +"");
        HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context),score, 2);
        AutoUtils.autoTextSize(contentTextView);
        // Lists carried over from earlier attempts of the same recitation; a missing extra means
        // this is the first attempt, so each starts empty.
        records = getIntent().getStringArrayListExtra("records");
        xmls = getIntent().getStringArrayListExtra("xmls");
        scores = getIntent().getStringArrayListExtra("scores");
        if (records == null) records = new ArrayList<>();
        if (xmls == null) xmls = new ArrayList<>();
        if (scores == null) scores = new ArrayList<>();
        // These four appends keep the lists index-aligned: entry i of records, xmls, scores and
        // sentences all describe attempt i, and submit relies on that pairing.
        records.add(filePath);
        xmls.add(xmlFilePath);
        scores.add(currentScore+"");
        sentences = getIntent().getStringArrayListExtra("sentences");
        if (sentences==null)sentences = new ArrayList<>();
        sentences.add(content);
        // Playback waits while the word-dictionary guide is shown; the guide's dismiss listener
        // starts it, so the recording plays in both branches.
        if (HomeworkUtils.hasBadWordPronunciation(result) && GuideUtils.needGuide(context, "word_dictionary")){
            showWordDictionaryGuide();
        }else {
            playRecord();
        }
    }

    /**
     * Toggles playback and the play button image. The first call sets the source and prepares it
     * with start issued from the prepared listener; later calls resume with start. Any exception,
     * such as an unreadable file, ends in a toast, and the button keeps its previous image.
     */
    private void playRecord() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            MyBitmapUtils.display(recite_play,R.mipmap.recite_play);
        } else {
            try {
                if (isFirst) {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    isFirst = false;
                } else {
                    mediaPlayer.start();
                }
                // Re-registered on every start so the button returns to the play image once the
                // recording ends.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MyBitmapUtils.display(recite_play,R.mipmap.recite_play);
                    }
                });
                MyBitmapUtils.display(recite_play,R.mipmap.recite_pause);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context, "播放录音出错!");
            }
        }
    }

    /**
     * Deletes every recorded audio and XML file in the running lists and writes a history entry
     * keyed "_recite_" plus the page extra, for the stored userId.
     */
    private void removePreviewCache(){
        FileUtils.removeFileList(xmls);
        FileUtils.removeFileList(records);
        PracticeHistoryUtils.addHistory(context, courseId, sp.getString("userId",""),"_recite_"+getIntent().getIntExtra("page",0),"0","");
    }

    private void setListener() {
        back.setOnClickListener(this);
        ViewSetUtils.setOnClick(this, back, recite_again, recite_play, recite_complite, guide);
    }

    private void showWordDictionaryGuide() {
        List<GuideBean> list = new ArrayList<>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        // The guide image is laid out with AutoUtils percent sizes horizontally and half the
        // display height vertically; on a display 1920 pixels high its y value is 960.
        list.add(new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200),height/2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166)));
        GuideDialog guideDialog = new GuideDialog(context, list);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Marks the guide as shown before playing, so needGuide no longer asks for it on
                // later results.
                GuideUtils.setGuide(context, "word_dictionary");
                playRecord();
            }
        });
        guideDialog.setFullScreen(false);
        guideDialog.show();
    }

    ArrayList<String> records;
    ArrayList<String> xmls, scores,sentences;
    boolean isTeacherPreview;
    double total_score;
    /**
     * Handles the server reply to commitPractice for every branch of submit. On success it stamps
     * this attempt's score on each section, deletes the temporary files and writes one history
     * entry per section page. Then it either opens RewardActivity, when the award exists and both
     * coin and experience gains are non-zero, or shows a toast, broadcasts finishContentSelect and
     * closes.
     */
    OnRequestListener listener = new OnRequestListener<String>() {
        @Override
        public void onSuccess(String data) {
            LogUtils.e("提交背诵作业返回:" + data);
            TaskResultBean resultBean = GsonUtils.fromJson(data,TaskResultBean.class);
            Intent intent = new Intent(ReciteResultActivity.this.context, ContentSelectActivity.class);
            for (int i = 0; i < contents.size(); i++) {
                contents.get(i).setScore(score);
            }
            FileUtils.removeFileList(xmls);
            FileUtils.removeFileList(records);
            for (int i = 0; i <contents.size() ; i++) {
                LogUtils.e("添加背诵历史:" + courseId +"          type:_recite_"+contents.get(i).getPage());
                PracticeHistoryUtils.addHistory(ReciteResultActivity.this.context, courseId, sp.getString("userId",""),"_recite_"+contents.get(i).getPage(),"0","");
            }

            intent.putExtra("canCommit", getIntent().getBooleanExtra("canCommit", false));
            intent.putExtra("isHomework", isHomework);
            intent.putExtra("contents", contents);
            if(resultBean.getResult().getAward()!=null&&resultBean.getResult().getAward().getIncrease_coin()!=0&&resultBean.getResult().getAward().getIncrease_exp()!=0){
                Intent rewardIntent = new Intent(context, RewardActivity.class);
                rewardIntent.putExtra("get_coin",resultBean.getResult().getAward().getIncrease_coin());
                rewardIntent.putExtra("get_exp",resultBean.getResult().getAward().getIncrease_exp());
                // The reward screen gets the averaged score from submit, truncated, not the score
                // of the last attempt alone.
                rewardIntent.putExtra("score",(int)total_score);
                rewardIntent.putExtra("video_name",getIntent().getStringExtra("video_name"));
                rewardIntent.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));
                rewardIntent.putExtra("extra_coin",resultBean.getResult().getAward().getExtra_coin());
                rewardIntent.putExtra("extra_exp",resultBean.getResult().getAward().getExtra_exp());
                startActivity(rewardIntent);
                finish();
                LoadingDialog.dismissLoading();
            }else {
                ToastUtils.showSuccess(ReciteResultActivity.this.context, "提交成功!");
                ReciteResultActivity.this.sendBroadcast(new Intent("finishContentSelect"));
                finish();
            }
        }

        @Override
        public void onFail(ErrorResult error) {
            LoadingDialog.dismissLoading();
            recite_complite.setClickable(true);
            MyHttpUtils.onError(ReciteResultActivity.this.context, error,ReciteResultActivity.this.context.getString(R.string.network_fail));
        }
    };

    /**
     * Averages every stored attempt score, builds the JSON report from the stored XML files, then
     * merges the audio and XML before committing. The button stays unclickable from here until the
     * listener finishes the screen or an error re-enables it.
     */
    private void submit() {
        recite_complite.setClickable(false);
        total_score = 0;
        for (int i = 0; i < scores.size(); i++) {
            try {
                // A score that fails to parse is skipped but still counts in the divisor below;
                // e.g. "80" and "x" give 80 / 2 = 40.
                total_score += Double.parseDouble(scores.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtils.e("scores size:" + scores.size());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < xmls.size(); i++) {
            try {
                String xml = FileUtils.fileToString(xmls.get(i));
                // Each stored file is parsed again and corrected, so the per-attempt scores in the
                // report come from the files, not from the scores list.
                Result result = resultParser.parse(xml);
                //通过科大讯飞的结果微调一下
                KHScoreUtils.KHScoreBean khScoreBean = KHScoreUtils.fix(this, result);
                JSONObject object = new JSONObject();
                // Relies on sentences being index-aligned with xmls; an attempt whose file cannot
                // be read or parsed is dropped from the report entirely.
                object.put("content",sentences.get(i));
                object.put("score",(int)( result.total_score * 20));
                object.put("iFlyScore",khScoreBean.getiFlyScore());
                object.put("optType",khScoreBean.getOptType());
                if (pages.size()>0){
                    JSONArray pageArray = new JSONArray();
                    for (int j = 0; j < pages.size(); j++) {
                        pageArray.put(pages.get(j));
                    }
                    object.put("pages",pageArray);
                }
                JSONArray sentenceArray = new JSONArray();
                for (int j = 0; j < result.sentences.size(); j++) {
                    JSONArray wordArray = new JSONArray();
                    Sentence sentence = result.sentences.get(j);
                    for (int k = 0; k < sentence.words.size(); k++) {
                        JSONObject wordObject = new JSONObject();
                        String word = sentence.words.get(k).content.toLowerCase();
                        // Entries whose lowercase content is sil, silv or fil are left out, so
                        // only recognised words reach the word list.
                        if (word.equals("sil") || word.equals("silv") || word.equals("fil"))
                            continue;
                        wordObject.put("content",word );
                        wordObject.put("score", (int) (sentence.words.get(k).total_score * 20));
                        wordArray.put(wordObject);
                    }
                    sentenceArray.put(wordArray);
                }
                object.put("sentences",sentenceArray);
                jsonArray.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sentences",jsonArray);
            LogUtils.e("json:",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Average over all attempts; e.g. scores "80.0" and "90.0" give 85.0. A result outside
        // 0–100 stops the submission and restores the button.
        total_score /= scores.size();
        if (total_score<0||total_score>100){
            ToastUtils.show(context, "分数异常，请重做此项~");
            recite_complite.setClickable(true);
            return;
        }
        LogUtils.e("total_score:"+total_score);
        // Four outcomes follow: merged audio with merged XML, merged audio with the separate XML
        // files, separate recordings with merged XML, or separate recordings with separate XML.
        // When the audio merge succeeds the averaged total_score is sent; when it fails, score,
        // the last attempt's value, is sent instead.
        MergeUtil.mergeWav(records, Constants.getPcmPath(context,true)+"/temp.wav", new OnRequestListener() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<String> recordPaths= new ArrayList<>();
                recordPaths.add(Constants.getPcmPath(context,true)+"/temp.wav");
                MergeUtil.mergeXmlByFile(xmls, Constants.getXmlPath(context,true)+"/temp.xml", new OnRequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                        ArrayList<String> xmlPaths= new ArrayList<>();
                        xmlPaths.add(Constants.getXmlPath(context,true)+"/temp.xml");
                        model.commitPractice(context, "recitation", (int) total_score, courseId, pages, getIntent().getBooleanExtra("isGui", false),true,jsonObject,xmlPaths, recordPaths, listener);
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        model.commitPractice(context, "recitation", (int) total_score, courseId, pages, getIntent().getBooleanExtra("isGui", false),true,jsonObject,xmls, recordPaths, listener);
                    }
                });
            }

            @Override
            public void onFail(ErrorResult error) {
                MergeUtil.mergeXmlByFile(xmls, Constants.getXmlPath(context,true)+"/temp.xml", new OnRequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                        ArrayList<String> xmlPaths= new ArrayList<>();
                        xmlPaths.add(Constants.getXmlPath(context,true)+"/temp.xml");
                        model.commitPractice(context, "recitation", score, courseId, pages, getIntent().getBooleanExtra("isGui", false),true,jsonObject,xmlPaths, records, listener);
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        model.commitPractice(context, "recitation", score, courseId, pages, getIntent().getBooleanExtra("isGui", false),true,jsonObject,xmls, records, listener);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A teacher preview leaves at once after deleting its temporary files; everyone else must
        // confirm before their unsubmitted attempts are abandoned.
        if (isTeacherPreview){
            removePreviewCache();
            super.onBackPressed();
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleText(getResources().getString(R.string.practice_score_onback));
        // The cancel slot carries the 确定 label and its listener is the one that logs the back
        // event and closes the screen; the confirm slot, labelled 取消, only dismisses.
        dialog.setCancelText("确定");
        dialog.setConfirmText("取消");
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Map<String,Object> params = new HashMap<>();
                params.put("action","back");
                params.put("type","recital");
                CollectorUtils.OnEvent(context, "practice_result", params);
                // Here dialog is the outer CustomAlertDialog, since the listener's own parameter
                // is named dialogInterface.
                dialog.dismiss();
                finish();
            }
        });
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Map<String,Object> params = new HashMap<>();
        params.put("type","recital");
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.guide:
                // The recitation guide dialog is built once and reused on later taps.
                if (guideDialog == null) {
                    guideDialog = new GuideReciteDialog(context);
                    guideDialog.show();
                } else {
                    guideDialog.show();
                }
                break;
            case R.id.recite_again:
                params.put("action","redo");
                CollectorUtils.OnEvent(context, "practice_result", params);
                // Redo drops the entry this screen appended to each running list so the discarded
                // attempt is not submitted, then forwards the history lists as read from the
                // launching intent.
                if(records!=null&&records.size()>0)
                    records.remove(records.size() - 1);
                if(xmls!=null&&xmls.size()>0)
                    xmls.remove(xmls.size() - 1);
                if(scores!=null&&scores.size()>0)
                    scores.remove(scores.size() - 1);
                if(sentences!=null&&sentences.size()>0)
                    sentences.remove(sentences.size() - 1);
                Intent intent1 = new Intent(context, ReciteActivity.class);
                intent1.putParcelableArrayListExtra("contents", contents);
                intent1.putExtra("isHomework", isHomework);
                intent1.putExtra("messageId",getIntent().getStringExtra("messageId"));
                intent1.putExtra("courseId", getIntent().getStringExtra("courseId"));
                intent1.putStringArrayListExtra("xmls", getIntent().getStringArrayListExtra("xmls"));
                intent1.putStringArrayListExtra("records", getIntent().getStringArrayListExtra("records"));
                intent1.putStringArrayListExtra("scores", getIntent().getStringArrayListExtra("scores"));
                intent1.putStringArrayListExtra("sentences", getIntent().getStringArrayListExtra("sentences"));
                intent1.putExtra("canCommit",getIntent().getBooleanExtra("canCommit",false));
                intent1.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));
                intent1.putExtra("video_name",getIntent().getStringExtra("video_name"));
                intent1.putIntegerArrayListExtra("pages",getIntent().getIntegerArrayListExtra("pages"));
                intent1.putExtra("isGui",getIntent().getBooleanExtra("isGui",false));
                intent1.putExtra("isTeacherPreview",getIntent().getBooleanExtra("isTeacherPreview",false));
                intent1.putExtra("sentencesString",getIntent().getStringExtra("sentencesString"));
                intent1.putExtra("courseName",getIntent().getStringExtra("courseName"));
                intent1.putExtra("page",getIntent().getIntExtra("page",0));
                intent1.putExtra("time",getIntent().getIntExtra("time",0));
                intent1.putExtra("text",getIntent().getStringExtra("text"));
                startActivity(intent1);
                finish();
                break;
            case R.id.recite_play:
                playRecord();
                break;
            case R.id.recite_complite:
                // isFastClick filters repeated taps on the submit button before any dialog or
                // request is made.
                if(!ViewSetUtils.isFastClick(R.id.recite_complite)) {
                    // Homework needs an explicit confirmation, since the submission cannot be
                    // withdrawn; only the confirm button leads to submit.
                    if (isHomework) {
                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitleText("确认提交，\n提交后无法撤回");
                        dialog.setConfirmText("提交");
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submit();
                            }
                        });
                        dialog.show();
                    } else {
                        // A teacher preview never submits: it clears its temporary files and
                        // simply closes.
                        if (isTeacherPreview){
                            removePreviewCache();
                            finish();
                            return;
                        }
                        params.put("action","submit");
                        CollectorUtils.OnEvent(context, "practice_result", params);
                        submit();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite_result);

        model = new TaskModelImp();
        // All extras are read before findView and initData, which depend on them; contents may be
        // null when the extra is absent.
        contents = getIntent().getParcelableArrayListExtra("contents");
        resultXml = getIntent().getStringExtra("resultXml");
        filePath = getIntent().getStringExtra("filePath");
        xmlFilePath = getIntent().getStringExtra("xmlFilePath");
        courseId = getIntent().getStringExtra("courseId");
        content = getIntent().getStringExtra("content");
        fileName = getIntent().getStringExtra("fileName");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        // Created before initData, because initData may start playback straight away.
        mediaPlayer = new TryCatchMediaPlayer();

        findView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped, released and set to null; onPause checks for null before touching
        // it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        // Pausing here keeps the recording from playing in the background and puts the play image
        // back so the button matches the player.
        if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            MyBitmapUtils.display(recite_play,R.mipmap.recite_play);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }
}
