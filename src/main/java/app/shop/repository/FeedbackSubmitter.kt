/*
 * Submits user feedback: any attached pictures go first through MyHttpUtils.uploadFileList, and
 * the strings it returns are gathered into a local list that replaces feedbackReq.pics before the
 * body is posted to the feedback commit endpoint. The caller's onSuccess runs only when that post
 * succeeds, and a failed post goes to MyHttpUtils.onError.
 */
package app.shop.repository

import android.content.Context
import com.tallaria.student.model.req.FeedbackReq
import com.zendabex.student.R
import com.zendabex.student.network.ErrorResult
import com.zendabex.student.network.MyHttpUtils
import com.zendabex.student.network.OnRequestListener
import com.zendabex.student.utils.Constants

class FeedbackSubmitter : RequestRepository {

    fun submitFeedback(context: Context, feedbackReq: FeedbackReq, onSuccess: () -> Unit) {
        val list = ArrayList<String>()
        val pics = feedbackReq.pics
        if (!pics.isNullOrEmpty()) {
            MyHttpUtils.uploadFileList(
                context, pics, "feedback", "正在上传图片",
                true, object : OnRequestListener<List<String>> {
                    override fun onSuccess(result: List<String>?) {
                        if (result != null) {
                            list.addAll(result)
                        }
                    }

                    // A failed upload is ignored, so list stays empty and the feedback is still
                    // posted, with pics set to null.
                    override fun onFail(error: ErrorResult?) {
                    }

                }, false
            )
        }
        // Pics takes whatever list holds when this line runs, and an empty list becomes null.
        if (list.size > 0) {
            feedbackReq.pics = list
        } else {
            feedbackReq.pics = null
        }
        MyHttpUtils.requestPost(
            context, true, Constants.BaseUrl + "/v1/feedback/commit"
            , feedbackReq.toRequestBody(), object : OnRequestListener<String> {

                override fun onSuccess(result: String) {
                    onSuccess.invoke()
                }

                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(context, error, context.getString(R.string.network_fail))
                }

            })
    }
}
