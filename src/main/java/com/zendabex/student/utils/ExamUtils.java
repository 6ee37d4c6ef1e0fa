/*
 * Uploads a finished exam. A worker thread uploads each question's local recording, turns each
 * local evaluation XML into scored sentence objects on the question, and sums the score, then
 * everything is submitted as one JSON body. The progress dialog and the final POST are posted to a
 * main-thread Handler, and every path that reaches the caller's listener also dismisses the
 * dialog. The questions in examBean are changed in place: audio paths become uploaded URLs and
 * sentences get filled, so the caller's bean matches what was sent.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendabex.student.dialog.ProgressLoadingDialog;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.exam.bean.ExamBean;
import com.zendabex.student.exam.bean.XmlSentence;
import com.zendabex.student.exam.bean.XmlWordContent;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamUtils {
    /**
     * Returns at once; the outcome is reported only through onRequestListener, and upload failures
     * are posted to the main thread before it is called.
     */
    public static void submit(final Context context,String eid, final ExamBean examBean, final OnRequestListener<String> onRequestListener){
        // Bound to the main looper, so dialog updates and the request can be posted from the
        // worker thread below.
        final Handler handler=new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                JSONObject jsonObject=new JSONObject();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the dialog at 0% before any upload starts; later posts update the
                        // same dialog's percentage.
                        ProgressLoadingDialog.show2(context,0);
                    }
                });
                // The first pass counts every question with a non-empty audio path and every one
                // with a non-empty evaluation path; that total is the denominator of the progress
                // percentage.
                int fileSize=0;
                int progress=0;
                double score=0;
                try {
                    for (int i = 0; i < examBean.getResult().size(); i++) {
                        for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                            if(!TextUtils.isEmpty(examBean.getResult().get(i).getContent().get(j).getAudio())){
                                //有录音
                                fileSize++;
                            }
                            if(!TextUtils.isEmpty(examBean.getResult().get(i).getContent().get(j).getEvaluation())){
                                //有评测结果
                                fileSize++;
                            }
                        }
                    }
                    // The second pass does the real work; fileSize is complete by now, so each
                    // posted percentage uses the full count.
                    for (int i = 0; i < examBean.getResult().size(); i++) {
                        Exam exam=examBean.getResult().get(i);
                        for (int j = 0; j < exam.getContent().size(); j++) {
                            Exam.Question question=exam.getContent().get(j);
                            double cs=question.getCs();
                            int es=question.getEs();
                            // The submitted score is the plain sum of cs plus es over every
                            // question of every exam, counted whether or not the question has a
                            // recording.
                            score+=cs+es;
                            if(!TextUtils.isEmpty(question.getAudio())){
                                // A path that FileUtils.exists rejects is left as it is and sent
                                // unchanged, with no upload and no progress step.
                                if(FileUtils.exists(question.getAudio())){
                                    String result= MyHttpUtils.uploadFileSync(context,question.getAudio(),"exam");
                                    LogUtils.e("上传返回:"+result);
                                    // An empty upload reply stops the whole submission: the dialog
                                    // is dismissed, onFail gets a blank ErrorResult, and the
                                    // thread returns before the exam is posted. Questions uploaded
                                    // earlier keep their new URLs in the bean.
                                    if(TextUtils.isEmpty(result)){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProgressLoadingDialog.dismissProgress();
                                                LogUtils.e("关闭进度条");
                                                onRequestListener.onFail(new ErrorResult());
                                            }
                                        });
                                        return;
                                    }
                                    try {
                                        // The reply must be JSON holding result.url; a parse error
                                        // or a missing key ends the submission the same way as an
                                        // empty reply.
                                        JSONObject uploadResult=new JSONObject(result);
                                        String audio=uploadResult.getJSONObject("result").getString("url");
                                        question.setAudio(audio);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProgressLoadingDialog.dismissProgress();
                                                onRequestListener.onFail(new ErrorResult());
                                            }
                                        });
                                        return;
                                    }
                                    // Copied to final locals so the posted Runnable sees this
                                    // step's values. The percentage is progress over fileSize,
                                    // truncated: with fileSize 4, the third upload posts
                                    // (int)(3/4*100) = 75.
                                    progress++;
                                    {
                                        final int finalProgress = progress;
                                        final int finalFileSize = fileSize;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils.e("setProgress:" + (int) (1.0 * finalProgress / finalFileSize * 100)+"          "+finalProgress+"      "+ finalFileSize);
                                                ProgressLoadingDialog.show2(context, (int) (1.0 * finalProgress / finalFileSize * 100));
                                            }
                                        });
                                    }
                                }
                            }
                            // Evaluations are converted only when the local file exists and the
                            // question has no sentences yet, so sentences built earlier are kept.
                            if(!TextUtils.isEmpty(question.getEvaluation()) && FileUtils.exists(question.getEvaluation())){
                                if(question.getSentences()==null) {
                                    XmlResultParser xmlResultParser = new XmlResultParser();
                                    {
                                        Result result = xmlResultParser.parse(FileUtils.fileToString(question.getEvaluation()));
                                        // fix supplies the iFlyScore and optType stored on the
                                        // sentence; the raw parser result supplies everything
                                        // else.
                                        KHScoreUtils.KHScoreBean fixedResult = KHScoreUtils.fix(context, result);
                                        try {
                                            ArrayList<XmlSentence> list = new ArrayList<>();
                                            XmlSentence xmlSentence = new XmlSentence();
                                            // Parser scores are scaled by 20 and truncated, so a
                                            // total_score of 4.3 is stored as 86.
                                            xmlSentence.setScore((int) (result.total_score * 20));
                                            xmlSentence.setiFlyScore(fixedResult.getiFlyScore());
                                            xmlSentence.setOptType(fixedResult.getOptType());
                                            xmlSentence.setContent(result.content);
                                            // Holds one inner list per parsed sentence, with that
                                            // sentence's words in order.
                                            ArrayList<ArrayList<XmlWordContent>> xmlSentencesList = new ArrayList<>();
                                            for (int i1 = 0; i1 < result.sentences.size(); i1++) {
                                                ArrayList<XmlWordContent> xmlWordContentList = new ArrayList<>();
                                                Sentence sentence = result.sentences.get(i1);
                                                for (int i2 = 0; i2 < sentence.words.size(); i2++) {
                                                    XmlWordContent xmlWordContent = new XmlWordContent();
                                                    String word = sentence.words.get(i2).content.toLowerCase();
                                                    // The tokens sil, silv and fil are dropped in any
                                                    // case, since the word is lowercased first. Every
                                                    // other word keeps its lowercased text and a score
                                                    // scaled by 20 in the same way.
                                                    if (!word.equals("sil") && !word.equals("silv") && !word.equals("fil")) {
                                                        xmlWordContent.setContent(word);
                                                        xmlWordContent.setScore((int) (sentence.words.get(i2).total_score * 20));
                                                        xmlWordContentList.add(xmlWordContent);
                                                    }
                                                }
                                                xmlSentencesList.add(xmlWordContentList);
                                            }
                                            xmlSentence.setSentences(xmlSentencesList);
                                            list.add(xmlSentence);
                                            question.setSentences(list);
                                        }catch (Exception e){
                                            // A failure while building is only printed and leaves
                                            // sentences unset; the question is still submitted.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }else{
                                // No evaluation path, or a missing file, gives an empty list,
                                // which replaces whatever sentences the question had.
                                question.setSentences(new ArrayList<XmlSentence>());
                            }
                        }
                    }
                    jsonObject.put("score",score);
                    jsonObject.put("eid",eid);
                    // The result list is serialised with Gson and re-parsed into a JSONArray, so
                    // content is nested as a real array rather than as a quoted string.
                    jsonObject.put("content",new JSONArray(GsonUtils.gson.toJsonTree(examBean.getResult()).getAsJsonArray().toString()));
                    LogUtils.e("提交参数:"+jsonObject.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The POST is issued from the main thread. Each callback first passes
                            // the outcome on, then posts a dialog dismissal.
                            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/exam/submit", jsonObject.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    onRequestListener.onFail(errorResult);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressLoadingDialog.dismissProgress();
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String s) {
                                    LogUtils.e("提交考试返回:"+s);
                                    onRequestListener.onSuccess(s);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressLoadingDialog.dismissProgress();
                                        }
                                    });
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException while building the body is only printed, and neither
                    // callback runs.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
