/*
 * Shows the after-class practice menu for a course and opens the chosen exercise. A GET to
 * /v1/af/questions returns the practice types for the course. Each type found adds an icon to
 * iconIds after the recite icon, which is always first, and the grid adapter is built from that
 * list. On a click, the icon at that position is mapped back to a type. Recite downloads the
 * English subtitle file, parses it and opens ContentSelectActivity. The other types take their
 * questions from the server response, or else from a bundled file under assets/jsons, number them
 * and start the matching exercise screen.
 */
package com.zendabex.student.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.adapter.PracticeTypeAdapter;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.PracticeBean;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 课后练习
 */
public class PracticeAfterCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ImageView backView;
    private GridView gridView;
    private PracticeTypeAdapter adapter;
    /**
     * The order of this list defines grid positions: recite at 0, then picture, match, judge and
     * rewrite, each only if the server returned that type.
     */
    private List<Integer> iconIds = new ArrayList<>();
    /**
     * Null until the question request succeeds; hasPracticeType, hasType and getQuestionsByType
     * all read from it.
     */
    PracticeBean practiceBean;
    String courseId;
    /**
     * Subtitle URL from the "lrc_en_url" extra; used only by the recite item.
     */
    String lrcEnUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_after_course);
        courseId = getIntent().getStringExtra("courseId");
        lrcEnUrl = getIntent().getStringExtra("lrc_en_url");
        initViews();
        // The recite icon is added here at once, and the other icons and the adapter follow when
        // the response arrives.
        loadPractice();
        initData();

        LogUtils.e("");
    }

    private void initData() {
    }

    private void loadPractice(){
        iconIds.add(R.mipmap.exercise_recite);
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/af/questions?courseId=" + courseId, "", new OnRequestListener() {
            @Override
            public void onSuccess(Object resultMsg) {
                handlePractice((String) resultMsg);
            }

            @Override
            public void onFail(ErrorResult errorResultMsg) {
                LogUtils.e("获取课后作业失败");
            }

            private void handlePractice(String practiceBeanStr){
                LogUtils.e("获取课后作业返回:"+practiceBeanStr);
                // Type names are matched without regard to case, so a server type "WordDict"
                // enables the picture icon.
                practiceBean = GsonUtils.fromJson(practiceBeanStr,PracticeBean.class);
                //根据后台返回的Practice做显示
                if(hasPracticeType("worddict"))
                    iconIds.add(R.mipmap.exercise_picture);
                if(hasPracticeType("match"))
                    iconIds.add(R.mipmap.exercise_macth);
                if(hasPracticeType("trueorfalse"))
                    iconIds.add(R.mipmap.exercise_judge);
                if(hasPracticeType("rewrite"))
                    iconIds.add(R.mipmap.exercise_rewrite);
                // The grid has no adapter until this point, so a failed request leaves it empty;
                // the activity, which is the item click listener, is passed to the adapter.
                adapter = new PracticeTypeAdapter(context,iconIds,R.layout.item_practice_after_class,PracticeAfterCourseActivity.this);
                gridView.setAdapter(adapter);
            }
        });
    }

    private void initViews() {
        backView = findViewById(R.id.back);
        gridView = findViewById(R.id.gridview);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks for an exact file name directly inside assets/jsons; the parameter holds a full name
     * such as "42_Match.json", and a listing error yields false.
     */
    private boolean assetExists(String courseId){
        try {
            String [] files = getAssets().list("jsons");
            for (int i=0;i < files.length;i++){
                if(courseId.equals(files[i]))
                    return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive scan of the returned practice entries that stops at the first type match.
     */
    private boolean hasPracticeType(String type){
        boolean flag = false;
        for (int i=0;i<practiceBean.getResult().getData().size();i++){
            if(practiceBean.getResult().getData().get(i).getType().toLowerCase().equals(type.toLowerCase())){
                flag = true;
                break;
            }
        }
        return flag;
    }

    private boolean hasType(String type){
        boolean flag = false;
        for (int i=0;i<practiceBean.getResult().getData().size();i++){
            if(practiceBean.getResult().getData().get(i).getType().toLowerCase().equals(type.toLowerCase())){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the content list of the first entry whose type matches, ignoring case, or null if
     * none does.
     */
    private ArrayList<QuestionBean> getQuestionsByType(String type){
        for (int i=0;i<practiceBean.getResult().getData().size();i++){
            if(practiceBean.getResult().getData().get(i).getType().toLowerCase().equals(type.toLowerCase())){
                return practiceBean.getResult().getData().get(i).getContent();
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        List<QuestionBean> list = null;
        // The switch uses the type, not the position, because positions shift when types are
        // absent. For example, a response with only match and rewrite gives [recite, match,
        // rewrite], so position 1 maps to case 2.
        switch (typeAt(position)){
            case 0:
                //背字幕
                LoadingDialog.showLoading(context);
                //从网络获取英文字幕文件
                MyHttpUtils.downloadLrcFile(context, lrcEnUrl, courseId, "正在下载字幕", new OnRequestListener() {
                    @Override
                    public void onSuccess(Object resultMsg) {
                        openSubtitle((File)resultMsg);
                    }

                    @Override
                    public void onFail(ErrorResult errorResultMsg) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context,"获取字幕文件失败!");
                        LogUtils.e("result:"+errorResultMsg.getCode());
                    }

                    private void openSubtitle(File response){
                        // The subtitle file is parsed into lines and then turned into
                        // ContentSelectBean items for the content picker.
                        ArrayList<ContentSelectBean> list = LrcParse.parseToContent(LrcParse.parse(context, response.getAbsolutePath()));
                        Intent intent = new Intent(context,ContentSelectActivity.class);
                        intent.putExtra("courseId",courseId);
                        intent.putParcelableArrayListExtra("contents",list);
                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                        startActivity(intent);
                        LoadingDialog.dismissLoading();
                    }
                });

                // Returns here because the recite screen is launched from the download callback,
                // not from the shared launch code below.
                return;
            case 1:
                intent = new Intent(context,ExercisePictureActivity.class);
                // Server questions come first; next comes the bundled "<courseId>_WordDict.json";
                // with neither, a toast is shown and nothing starts. Cases 2 to 4 follow the same
                // order for their types.
                if(hasType("WordDict"))
                    list = getQuestionsByType("WordDict");
                else if(assetExists(courseId+"_WordDict.json")){
                    list = GsonUtils.fromJsonArray(readAssetJson(courseId+"_WordDict.json"), QuestionBean.class);
                }else {
                    ToastUtils.show(context,"该课程暂时没有这个作业");
                    return;
                }
                break;
            case 2:
                intent = new Intent(context,ExerciseMatchActivity.class);
                if(hasType("Match"))
                    list = getQuestionsByType("Match");
                else if(assetExists(courseId+"_Match.json"))
                    list = GsonUtils.fromJsonArray(readAssetJson(courseId+"_Match.json"), QuestionBean.class);
                else {
                    ToastUtils.show(context,"该课程暂时没有这个作业");
                    return;
                }
                break;
            case 3:
                intent = new Intent(context,ExerciseJudgeActivity.class);
                if(hasType("TrueOrFalse"))
                    list = getQuestionsByType("TrueOrFalse");
                else if(assetExists(courseId+"_TrueOrFalse.json"))
                    list = GsonUtils.fromJsonArray(readAssetJson(courseId+"_TrueOrFalse.json"), QuestionBean.class);
                else {
                    ToastUtils.show(context,"该课程暂时没有这个作业");
                    return;
                }
                break;
            case 4:
                intent = new Intent(context,ExerciseRewriteActivity.class);
                if(hasType("Rewrite"))
                    list = getQuestionsByType("Rewrite");
                else if(assetExists(courseId+"_Rewrite.json"))
                    list = GsonUtils.fromJsonArray(readAssetJson(courseId+"_Rewrite.json"), QuestionBean.class);
                else {
                    ToastUtils.show(context,"该课程暂时没有这个作业");
                    return;
                }
                break;
            default:
                // Reached only for an icon typeAt does not know (-1); intent stays null, so
                // nothing is launched.
                ToastUtils.show(context,"正在开发中。。。");
                break;
        }

        if(intent != null){
            if(list != null){
                // Numbers the questions 0 to n-1 in list order before they are sent as the "datas"
                // extra.
                for (int i=0;i<list.size();i++){
                    list.get(i).setIndex(i);
                }
                intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) list);
            }
            intent.putExtra("courseId",courseId);
            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
            startActivity(intent);
        }
    }

    /**
     * Reverses the icon choice made in handlePractice: picture 1, match 2, judge 3, rewrite 4,
     * recite 0, any other -1.
     */
    private int typeAt(int position){
        int icon = iconIds.get(position);
        if(icon == R.mipmap.exercise_picture) return 1;
        if(icon == R.mipmap.exercise_macth) return 2;
        if(icon == R.mipmap.exercise_judge) return 3;
        if(icon == R.mipmap.exercise_rewrite) return 4;
        return icon == R.mipmap.exercise_recite ? 0 : -1;
    }

    /**
     * Opens "jsons/<name>" from assets, sizes the buffer from available(), and decodes the bytes
     * as UTF-8; an IOException gives back an empty string.
     */
    private String readAssetJson(String courseId){
        String json = "";
        try {
            InputStream inputStream = getAssets().open("jsons/" +courseId);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer,0,inputStream.available());
            json = new String(buffer,"utf-8");
            LogUtils.e("json:"+json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with CollectorUtils.onPause below, so each resume has a matching pause.
        CollectorUtils.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

}
