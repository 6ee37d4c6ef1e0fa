/*
 * Base fragment for showing graded results; it reads the same bundle keys as the answering base
 * except preType. onAttach stores the context, opens the config file under the config path into
 * sp, and creates the shared player; onDetach calls stop first. speech, stop, resume and
 * initFirstIndex are empty hooks for subclasses, and speechNarration feeds the narration text into
 * speech.
 */
package com.zendabex.student.exam.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyExoPlayer;

public class ExamResultFragment extends BaseFragment {

    public Exam.Question question;
    private int indexInType;
    protected MyExoPlayer mediaPlayer;

    public int getIndexInType() {
        return indexInType;
    }

    public Exam.Question getQuestion() {
        return question;
    }

    public XmlResultParser getResultParser() {
        return resultParser;
    }

    public int getSumByType() {
        return sumByType;
    }

    public String getTypeCn() {
        return typeCn;
    }

    private int sumByType;
    protected String narration;
    protected String narrationEn;
    protected String typeCn;


    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        question = (Exam.Question) bundle.getSerializable("question");
        narration = bundle.getString("narration");
        narrationEn = bundle.getString("narrationEn");
    }

    public void setIndexInType(int indexInType) {
        this.indexInType = indexInType;
    }

    public void setQuestion(Exam.Question question) {
        this.question = question;
    }

    public void setResultParser(XmlResultParser resultParser) {
        this.resultParser = resultParser;
    }

    public void setSumByType(int sumByType) {
        this.sumByType = sumByType;
    }

    public void setTypeCn(String typeCn) {
        this.typeCn = typeCn;
    }

    XmlResultParser resultParser;

    /**
     * Hook for choosing a starting item; the base does nothing, and ClozeResultFragment overrides
     * it to jump to a lost blank.
     */
    public void initFirstIndex() {

    }

    public ExamResultFragment() {
        // Each instance starts with its own parser, which setResultParser can replace.
        resultParser = new XmlResultParser();
    }

    public void speechNarration() {
        // Speaks narration rather than narrationEn, and only when it is non-empty.
        if (!TextUtils.isEmpty(narration)) {
            speech(narration);
        }
    }

    public void speech(String string) {

    }

    @Override
    public void onDetach() {
        stop();
        super.onDetach();
    }

    public void stop() {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        // The config file is the file named config inside the configuration directory for this
        // context.
        sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(this.context) + "/config");
        mediaPlayer = new MyExoPlayer(this.context);
    }

    public void resume() {

    }

}
