/*
 * Shows a read-only preview of a recitation text built from the serialized subtitle list in the
 * "datas" extra, then hands off to ReciteActivity. onCreate reads the extras, findView binds the
 * views and adjusts the layout, initData joins the subtitles into the strings that are shown and
 * forwarded, and setListener wires the back button. The confirm handler forwards the built
 * strings, the total duration and the course name, plus the incoming isTeacherPreview and page
 * extras, then finishes this screen so going back skips it. Pause and resume are reported to
 * CollectorUtils.
 */
package com.zendabex.student.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ReciteContentPreviewActivity  extends BaseActivity{
    private ImageView back;
    private TextView title;
    private WordClickTextView content;
    private TextView page_index;
    private TextView confirm;
    List<DubbingBean.Result> dubbingList;
    String courseName;
    /**
     * Starts empty rather than null so the appends in initData work; it stays empty when no list
     * was passed.
     */
    String text = "";
    private FrameLayout f1;
    String sentencesString = "";
    /**
     * Sum of all subtitle durations, filled by initData; 0 when the list is missing.
     */
    int time;
    private void findView() {
        back=(ImageView)findViewById( R.id.back);
        title=(TextView) findViewById(R.id.title);
        content=(WordClickTextView) findViewById(R.id.content);
        page_index =(TextView)findViewById(R.id.text);
        confirm=(TextView)findViewById(R.id.confirm);
        f1 = (FrameLayout)findViewById(R.id.f1);
        // With a visible navigation bar on a device that is not bezel-less, confirm is placed
        // directly below f2, and f1 gets a fixed top margin; otherwise only confirm's top margin
        // changes.
        if(BaseActivity.isNavigationBarShow(context)&&!BaseActivity.isBezelLess(context)) {
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) confirm.getLayoutParams();
            // New params copy only width and height, so any rules or margins the layout gave
            // confirm are dropped and replaced by the two rules added below.
            ll = new RelativeLayout.LayoutParams(ll.width, ll.height);
            ll.topMargin = AutoUtils.getPercentHeightSize(0);
            ll.addRule(RelativeLayout.BELOW, R.id.f2);
            ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
            confirm.setLayoutParams(ll);
            RelativeLayout.LayoutParams ff = (RelativeLayout.LayoutParams) f1.getLayoutParams();
            ff = new RelativeLayout.LayoutParams(ff.width, ff.height);
            ff.topMargin = AutoUtils.getPercentHeightSize(210);
            f1.setLayoutParams(ff);
        }else {
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) confirm.getLayoutParams();
            ll.topMargin = AutoUtils.getPercentHeightSize(65);
            confirm.setLayoutParams(ll);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page and isTeacherPreview values come from this screen's own intent, while
                // the text values come from what initData built.
                Intent intent = new Intent(context,ReciteActivity.class);
                intent.putExtra("isTeacherPreview",getIntent().getBooleanExtra("isTeacherPreview",false));
                intent.putExtra("page",getIntent().getIntExtra("page",0));
                intent.putExtra("sentencesString",sentencesString);
                intent.putExtra("courseName",courseName);
                intent.putExtra("time",time);
                intent.putExtra("text",text);
                startActivity(intent);
                finish();
            }
        });
    }
    private void initData(){

        // A null list leaves both strings empty and time at 0.
        if (dubbingList!=null){
            for (int i=0;i<dubbingList.size();i++){
                time+=dubbingList.get(i).getDuration();
                // Two subtitles "Hi" and "Bye" give "    Hi\n\n    Bye\n\n" for display, and
                // "Hi\rBye\r" in text.
                sentencesString+="    "+dubbingList.get(i).getSubtitle()+"\n\n";
                text+=dubbingList.get(i).getSubtitle()+"\r";
            }
        }
        // Replaces the value read from "video_name_cn" in onCreate; it becomes null if the
        // "courseName" extra is absent.
        courseName=(getIntent().getStringExtra("courseName"));
        page_index.setText(""+getIntent().getIntExtra("page",0));
        content.setText(sentencesString);
        title.setText(courseName);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_recite_content_preview);
        // The list must be read before initData runs, or the preview stays empty.
        dubbingList=(List<DubbingBean.Result>)getIntent().getSerializableExtra("datas");
        courseName=(getIntent().getStringExtra("video_name_cn"));
        findView();
        initData();
        setListener();

    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }
}
