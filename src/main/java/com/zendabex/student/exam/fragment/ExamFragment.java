/*
 * Base fragment for answering exam questions: setArguments reads the question and its narration
 * texts from the bundle, while callers set the position counters and type name through setters.
 * onAttach creates the MyExoPlayer that subclasses play through, and onDetach calls stop before
 * detaching. speech, stop and resume are empty hooks; speechNarration and speechQuestion route
 * text into speech, so nothing is heard unless a subclass overrides it.
 */
package com.zendabex.student.exam.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyExoPlayer;

public class ExamFragment extends BaseFragment {
    /**
     * Callback a subclass can use to report answer changes; null unless setAnswerStatusListener is
     * called.
     */
    public AnswerChangedListener answerStatusListener;

    //所在题型中的位置
    protected int indexInType;
    //该题型的总题目数
    protected int sumByType;
    protected String examId;
    protected String narration;
    protected String narrationEn;
    //前一个题型标号
    protected String preType;
    //题型中文名
    protected String typeCn;
    public Exam.Question question;
    protected MyExoPlayer mediaPlayer;

    public AnswerChangedListener getAnswerStatusListener() {
        return answerStatusListener;
    }

    public String getExamId() {
        return examId;
    }

    public int getIndexInType() {
        return indexInType;
    }

    public String getNarration() {
        return narration;
    }

    public Exam.Question getQuestion() {
        return question;
    }

    public int getSumByType() {
        return sumByType;
    }

    public String getTypeCn() {
        return typeCn;
    }

    public void setAnswerStatusListener(AnswerChangedListener answerStatusListener) {
        this.answerStatusListener = answerStatusListener;
    }

    public void setArguments(Bundle bundle) {
        // The bundle must be non-null and carry a serializable question under the key question.
        // preType is read here, but examId, typeCn and the counters come only from their setters.
        super.setArguments(bundle);
        question = (Exam.Question) bundle.getSerializable("question");
        narration = bundle.getString("narration");
        narrationEn = bundle.getString("narrationEn");
        preType = bundle.getString("preType");
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setIndexInType(int indexInType) {
        this.indexInType = indexInType;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setQuestion(Exam.Question question) {
        this.question = question;
        LogUtils.e("setQuestion:" + getTypeCn() + "     " + question);
    }

    public void setSumByType(int sumByType) {
        this.sumByType = sumByType;
    }

    public void setTypeCn(String typeCn) {
        this.typeCn = typeCn;
    }

    XmlResultParser resultParser = new XmlResultParser();

    public ExamFragment() {
    }

    public void speechNarration() {
        // Only non-empty English narration is spoken.
        if (!TextUtils.isEmpty(narrationEn)) {
            speech(narrationEn);
        }
    }

    public void speechQuestion() {
        // The question text is spoken unless needTransition equals 1.
        if (question.getNeedTransition() != 1) {
            speech(question.getQuestion());
        }
    }

    public void speech(String s) {
    }

    @Override
    public void onDetach() {
        // stop runs before the base detach so subclass playback ends while the fragment is still
        // attached.
        stop();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mediaPlayer = new MyExoPlayer(context);
    }

    public void resume() {
    }

    public void stop() {
    }

    /**
     * Stays -1 until setArc is called.
     */
    protected int arc = -1;

    public void setArc(int arc) {
        this.arc = arc;
    }

    /**
     * Reports an answer change with an index and the question it belongs to.
     */
    public interface AnswerChangedListener {
        void onChanged(int index, Exam.Question question);
    }
}
