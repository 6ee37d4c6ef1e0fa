/*
 * Lists a student's saved recitation attempts for one homework message or course, works out which
 * of the selected content pages those attempts already cover, and offers three actions: recite
 * again from scratch, continue with the remaining pages, or submit. onCreate binds the views, then
 * initData loads intent extras and the saved history names, then setListener wires the buttons.
 * History names carry page numbers after "recitation_", which fill completeContents. When that
 * list matches contents in size, the continue button becomes a submit button. Submitting reads
 * each attempt's XML result, builds a JSON payload with per-word scores, and uploads it with the
 * audio through TaskModel.
 */
package com.zendabex.student.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.adapter.ReciteHistoryAdapter;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciteTaskHistoryActivity extends BaseActivity {
    ImageView back;
    TextView retice;
    TextView retice_continue;
    ListView listview;
    String messageId;
    String courseName;
    boolean isHomework;
    boolean isComplete;
    /**
     * Full paths of the result XML files sent with a submission; the submit click rebuilds this
     * list, and the files are deleted after a successful upload.
     */
    List<String> xmls = new ArrayList<>();
    /**
     * WAV recording paths, kept parallel to xmls and deleted with them after a successful upload.
     */
    List<String> records = new ArrayList<>();
    String courseId;
    /**
     * Saved attempt names for this task, keyed by messageId for homework or courseId for practice;
     * each name is also the base file name of its .xml and .wav.
     */
    List<String> historys;
    ReciteHistoryAdapter adapter;
    /**
     * Pages chosen for recitation; the continue path removes completed pages from this same list
     * before passing it on.
     */
    ArrayList<ContentSelectBean> contents;
    ArrayList<ContentSelectBean> completeContents;
    /**
     * Only created once every page counts as complete, which is the only state in which the submit
     * path uses it.
     */
    XmlResultParser resultParser;
    JSONArray sentences;
    /**
     * Must run after initView, because it sets the adapter on listview and setCompleteContents
     * writes to retice_continue.
     */
    private void initData() {
        contents=getIntent().getParcelableArrayListExtra("contents");
        completeContents = new ArrayList<>();
        isHomework = getIntent().getBooleanExtra("isHomework",false);
        courseName = getIntent().getStringExtra("courseName");
        // The key that history is stored under depends on the task kind, so the same key must be
        // used later when history is removed.
        if (isHomework) {
            messageId = getIntent().getStringExtra("messageId");
            historys = PracticeHistoryUtils.queryHistory(context,messageId);
        } else {
            courseId = getIntent().getStringExtra("courseId");
            historys = PracticeHistoryUtils.queryHistory(context,courseId);
        }
        LogUtils.e("historys:"+historys.size());
        adapter = new ReciteHistoryAdapter(context,historys, R.layout.item_recite_history,courseName);
        listview.setAdapter(adapter);
        sentences = new JSONArray();
        setCompleteContents();
    }

    private void initView() {
        back = (ImageView)findViewById( R.id.back);
        retice = (TextView)findViewById(R.id.retice);
        retice_continue = (TextView)findViewById(R.id.retice_continue);
        listview = (ListView)findViewById(R.id.listview);
    }

    /**
     * Marks a content as complete when a history name lists its page. Worked example: for
     * "x_recitation_3_4", index + 11 skips the 11 characters of "recitation_" to leave "3_4",
     * which splits into ["3","4"], so a content with page 4 matches. A non-numeric segment makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private void setCompleteContents() {
        for (ContentSelectBean con:contents){
            for (int i = 0 ;i<historys.size();i++){
                String history = historys.get(i);
                int index = history.indexOf("recitation_");
                if (index!=-1) {
                    String result = history.substring(index+11);
                    String[] pages = result.split("_");
                    if (pages.length==1){
                        if (con.getPage()==Integer.parseInt(pages[0].trim())){
                            completeContents.add(con);
                            // With a single page this break leaves the history loop, so the
                            // content is added once.
                            break;
                        }
                    }else if (pages.length>1){
                        for (int j= 0;j<pages.length;j++){
                            if (con.getPage()==Integer.parseInt(pages[j].trim())){
                                completeContents.add(con);
                                // This break only leaves the page loop, so a content can be added
                                // again for each later multi-page history that lists its page.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The check compares list sizes, not page sets. When they match, the button label switches
        // to "submit" and isComplete routes the click to the upload path.
        if (contents.size()==completeContents.size()){
            retice_continue.setText("提交");
            isComplete = true;
            resultParser = new XmlResultParser();
        }
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //重新背诵
        retice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("重新背诵会永久删除\n你之前的背诵哦");
                dialog.setConfirmText("重新背诵");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, ContentSelectActivity.class);
                        if (isHomework){
                            intent.putExtra("messageId",messageId);
                            PracticeHistoryUtils.removeByTaskId(context,messageId);
                        }else{
                            intent.putExtra("courseId",courseId);
                            PracticeHistoryUtils.removeByTaskId(context,courseId);
                        }
                        intent.putParcelableArrayListExtra("contents",contents);
                        intent.putExtra("isHomework",isHomework);
                        startActivityForResult(intent,1);
                    }
                });
                dialog.show();
            }
        });
        //继续背诵
        retice_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isComplete){
                    // texts.get(k) holds the joined text of contents.get(k), so the two lists stay
                    // index-aligned for the lookups below.
                    ArrayList<String> texts = new ArrayList<>();
                    for (int i=0;i<contents.size();i++){
                        ContentSelectBean bean = contents.get(i);
                        String text="";
                        for (int j=0;j<bean.getContents().size();j++){
                                text+=bean.getContents().get(j).getContent();
                        }
                        texts.add(text);
                    }
                    double final_score = 0;
                    // These are reset on every click so that pressing submit again does not append
                    // duplicate entries or paths.
                    sentences = new JSONArray();
                    xmls = new ArrayList<>();
                    records = new ArrayList<>();
                    for (int i=0;i< historys.size();i++){
                        try{
                            // If reading or parsing throws, the catch below skips this attempt and
                            // neither of its paths is added, yet the average further down still
                            // divides by the full history count.
                            final String xml_context = FileUtils.fileToString(Constants.getHomeworkXmlPath(context)+"/"+historys.get(i)+".xml");
                            xmls.add(Constants.getHomeworkXmlPath(context)+"/"+historys.get(i)+".xml");
                            records.add(Constants.getHomeworkPcmPath(context)+"/"+historys.get(i)+".wav");
                            Result result = resultParser.parse(xml_context);
                            JSONObject object = new JSONObject();
                            String content = "";
                            // For a name holding "recitation_", the expected text is the text of
                            // every content whose page is listed. Otherwise history i is paired
                            // with content i by position.
                            int index = historys.get(i).indexOf("recitation_");
                            if (index!=-1) {
                                for (String page : historys.get(i).substring(index+11).split("_")) {
                                    for (int k=0;k<contents.size();k++){
                                        if (contents.get(k).getPage()==Integer.parseInt(page.trim())){
                                            content+=texts.get(k);
                                        }
                                    }
                                }
                            } else {
                                content = texts.get(i);
                            }
                            object.put("content",content);
                            JSONArray sentencesString = new JSONArray();
                            for (int j = 0;j<result.sentences.size();j++){
                                JSONArray words = new JSONArray();
                                Sentence sentence = result.sentences.get(j);
                                for (int s = 0;s<sentence.words.size();s++){
                                    JSONObject word = new JSONObject();
                                    word.put("content",sentence.words.get(s).content);
                                    // Word scores are scaled by 20 and truncated, so a total_score
                                    // of 4.35 becomes 87.
                                    word.put("score",(int) (sentence.words.get(s).total_score*20));
                                    words.put(word);
                                }
                                sentencesString.put(words);
                            }
                            // Sentence arrays are nested per attempt, with one array of word
                            // objects per sentence, and the attempt's overall score feeds the
                            // running sum.
                            final_score += result.total_score*20;
                            object.put("sentences",sentencesString);
                            sentences.put(object);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sentences",sentences);
                        LogUtils.e("jsonObject:"+jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final TaskModel model = new TaskModelImp();
                    // Average scaled score per attempt. Two attempts scoring 4.0 and 4.5 give 80 +
                    // 90 = 170, then 170 / 2 = 85.0, which is sent and shown as 85.
                    final double tempScore = final_score/historys.size();
                    // On success it dismisses the loading dialog, deletes the uploaded XML and WAV
                    // files, clears this task's history, opens RewardActivity with the award
                    // values and the score, and returns result 1 before finishing. On failure it
                    // only reports the error and dismisses the loading dialog, so files and
                    // history stay for a retry.
                    final OnRequestListener<String> listener = new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult errorResult) {
                            MyHttpUtils.onError(context,errorResult,getString(R.string.network_fail));
                            LoadingDialog.dismissLoading();
                        }
                        @Override
                        public void onSuccess(String result) {
                            LoadingDialog.dismissLoading();
                            final TaskResultBean mTaskResultBean = GsonUtils.fromJson(result, TaskResultBean.class);
                            FileUtils.removeFileList(xmls);
                            FileUtils.removeFileList(records);
                            if(isHomework){
                                // This reads messageId from the intent again instead of the field,
                                // and both values come from the same extra.
                                PracticeHistoryUtils.removeByTaskId(context,getIntent().getStringExtra("messageId"));
                            }else{
                                PracticeHistoryUtils.removeByTaskId(context,courseId);
                            }
                            Intent intent = new Intent(context,RewardActivity.class);
                            intent.putExtra("get_coin",mTaskResultBean.getResult().getAward().getIncrease_coin());
                            intent.putExtra("get_exp",mTaskResultBean.getResult().getAward().getIncrease_exp());
                            intent.putExtra("score",(int)tempScore);
                            intent.putExtra("video_name",getIntent().getStringExtra("video_name"));
                            intent.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));
                            intent.putExtra("extra_coin",mTaskResultBean.getResult().getAward().getExtra_coin());
                            intent.putExtra("extra_exp",mTaskResultBean.getResult().getAward().getExtra_exp());
                            intent.putExtra("isHomework", isHomework);
                            startActivity(intent);
                            setResult(1);
                            finish();
                        }
                    };
                    // Homework goes through a confirmation dialog whose text says a submission
                    // cannot be withdrawn. Practice uploads at once, and also passes the caller's
                    // isGui extra.
                    if (isHomework){
                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitleText("确认提交，\n提交后无法撤回");
                        dialog.setConfirmText("提交");
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Activity activity = context;
                                model.commitHomework(activity,"recitation",(int)tempScore,messageId,jsonObject,xmls,records,listener,0);
                            }
                        });
                        dialog.show();
                    }else{
                        model.commitPractice(context,"recitation",(int)tempScore,courseId,null,getIntent().getBooleanExtra("isGui",false),true,jsonObject,xmls,records,listener);
                    }

                }else{
                    // Not every page is covered yet. Saved attempts are kept and the student is
                    // sent to recite only the pages still missing.
                    CustomAlertDialog dialog = new CustomAlertDialog(context);
                    dialog.setTitleText("之前背诵的内容已保存，\n继续去背剩下的吧");
                    dialog.setConfirmText("继续背诵");
                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Iterator.remove is used so pages can be dropped from contents while
                            // it is being iterated. A page is dropped if any completed content has
                            // the same page number.
                            for (Iterator<ContentSelectBean> iterator = contents.iterator(); iterator.hasNext();){
                                ContentSelectBean bean = iterator.next();
                                for (int i = 0;i<completeContents.size();i++){
                                    if (bean.getPage()==completeContents.get(i).getPage()){
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            dialog.dismiss();
                            Intent intent = new Intent(context, ContentSelectActivity.class);
                            if (isHomework){
                                intent.putExtra("messageId",messageId);
                            }else{
                                intent.putExtra("courseId",courseId);
                            }
                            intent.putParcelableArrayListExtra("contents",contents);
                            intent.putExtra("isHomework",isHomework);
                            startActivityForResult(intent,1);
                        }
                    });
                    dialog.show();
                }

            }
        });
    }

    /**
     * Any return from a launched activity closes this screen without checking requestCode. Result
     * code 1 is passed up so the caller can tell that the flow finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1){
            setResult(1);
        }
        finish();
    }

    /**
     * The call order matters, because initData needs the views from initView and setListener
     * relies on the state that initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_recite_task_history);
        initView();
        initData();
        setListener();
    }
}
