/*
 * Opens the screen that a notification message points to; each path starts with a request through
 * GroupApiImpl or MyHttpUtils and decides on the answer inside its callback. goto_Class looks up
 * the user's class membership and opens the join, class-info or pending-application screen.
 * goto_comment first fetches the state of one dubbing comment. Depending on whether it may be
 * opened and on its reply flags, it either chains two more requests and opens
 * DubbingCommentActivity or opens UserProductionDetailActivity directly. Failures are shown with
 * ToastUtils or handed to MyHttpUtils.onError.
 */
package com.zendabex.student.utils;

import android.app.Activity;
import android.content.Intent;

import com.zendabex.student.R;
import com.zendabex.student.dubbing.DubbingCommentActivity;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.dubbing.bean.RootCommentBean;
import com.zendabex.student.homepage.ClassInfoActivity;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.homepage.bean.MessageBeanResult;
import com.zendabex.student.homepage.bean.SingleCommentBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;

public class MessageUtils {
    /**
     * Only the first entry of the returned group list decides the screen. None opens
     * JoinClassActivity, status active opens ClassInfoActivity, pending opens MyApplyActivity, and
     * any other status only shows the not_join_class toast. groupId and groupName are used solely
     * for the closing comparison and do not choose the target.
     */
    public static void goto_Class(final Activity context, String groupId, String groupName) {
        //通过pending 跳转到审核详情 ;active状态下，groupId、groupName不相等，提示当前所在班级
        new GroupApiImpl().getUserGroups(context, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {

                ToastUtils.show(context, context.getResources().getString(R.string.get_myclass_error));
            }

            @Override
            public void onSuccess(String object) {
                LogUtils.e("获取班级信息返回:" + object);
                // A response that MyHttpUtils does not accept as successful shows the same error
                // toast as a failed request.
                if (MyHttpUtils.isSuccess(object)) {
                    GroupBean groupBean = GsonUtils.fromJson(object, GroupBean.class);
                    Intent intent;
                    if (groupBean.getResult().size() == 0) {
                        intent = new Intent(context, JoinClassActivity.class);
                    } else if ("active".equals(groupBean.getResult().get(0).getStatus())) {
                        // Extras carry the class details for the info screen, all taken from the
                        // first group entry.
                        GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                        intent = new Intent(context, ClassInfoActivity.class);
                        intent.putExtra("groupId", groupInfo.getGroupId());
                        intent.putExtra("groupAmount", groupInfo.getGroupAmount());
                        intent.putExtra("teacherName", groupInfo.getTeacherName());
                        intent.putExtra("orgName", groupInfo.getOrgName());
                        intent.putExtra("groupName", groupInfo.getGroupName());
                    } else if ("pending".equals(groupBean.getResult().get(0).getStatus())) {//审核中
                        GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                        // The pending screen also gets the invite code, and the entry's creation
                        // time as apply_time.
                        intent = new Intent(context, MyApplyActivity.class);
                        intent.putExtra("orgName", groupInfo.getOrgName());
                        intent.putExtra("groupName",
                                groupInfo.getGroupName());
                        intent.putExtra("class_code", groupInfo.getInviteCode());
                        intent.putExtra("apply_time", groupInfo.getCreatedAt());
                        intent.putExtra("groupId", groupInfo.getGroupId());
                    } else {
                        // Returning here skips startActivity, since no intent was chosen.
                        ToastUtils.show(context,
                                context.getResources().getString(R.string.not_join_class));
                        return;
                    }
                    context.startActivity(intent);
                    // After navigation, a toast names the active class when the caller's groupId
                    // or groupName differs from the first entry. The size check is needed because
                    // the empty-list case also reaches this line after opening JoinClassActivity.
                    if (groupBean.getResult().size() != 0 && (!groupBean.getResult().get(0).getGroupId().equals(groupId) || !groupBean.getResult().get(0).getGroupName().equals(groupName)) && "active".equals(groupBean.getResult().get(0).getStatus())) {
                        ToastUtils.show(context, "当前班级为:" + groupBean.getResult().get(0).getGroupName());
                    }
                } else {

                    ToastUtils.show(context, context.getResources().getString(R.string.get_myclass_error));
                }
            }
        });
    }

    /**
     * Routes a comment notification in up to three sequential requests. First comes the comment
     * status; then, for the DubbingCommentActivity paths, the root comment's first 20 replies and
     * the root_comment entry for this comment, each started only from the previous one's
     * onSuccess. The target depends on canJump and on comparing messageBeanResult.isReply() with
     * the reply flag of the status result's dubbing info. A mismatch or a matching true both open
     * DubbingCommentActivity, while a matching false opens UserProductionDetailActivity.
     */
    public static void goto_comment(final Activity context, final MessageBeanResult messageBeanResult) {
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/comment/status/" + messageBeanResult.getAction().getCommentId(), "",
                new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String object) {

                        LogUtils.e("获取评论状态返回:" + object);
                        //先拿到当前该条评论的信息
                        final SingleCommentBean singleCommentBean = GsonUtils.fromJson(object, SingleCommentBean.class);
                        // A body that does not parse, or has no result, is treated as a network
                        // failure.
                        if (singleCommentBean == null || singleCommentBean.getResult() == null) {
                            ToastUtils.show(context, context.getString(R.string.network_fail));
                            return;
                        }
                        // When the status says the comment cannot be opened, the server's own
                        // message is shown and nothing opens.
                        if (!singleCommentBean.getResult().isCanJump()) {
                            ToastUtils.show(context, singleCommentBean.getResult().getMsg());
                            return;
                        }
                        if (messageBeanResult.isReply() != singleCommentBean.getResult().getDubbingInfo().isReply()) {
                            // Mismatch path: unlike the matching reply path, no comment extra is
                            // added to the intent it builds.
                            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/comments/" + messageBeanResult.getAction().getRootComment().getCommentId() + "?limit=20&skip=0", "",
                                    new OnRequestListener<String>() {
                                        @Override
                                        public void onFail(ErrorResult result) {
                                            MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                        }

                                        @Override
                                        public void onSuccess(String object) {
                                            // The id here is the notified comment's own id, not
                                            // the root comment id used by the previous request.
                                            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/root_comment/" + messageBeanResult.getAction().getCommentId(), "",
                                                    new OnRequestListener<String>() {
                                                        @Override
                                                        public void onFail(ErrorResult result) {
                                                            MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                                        }

                                                        @Override
                                                        public void onSuccess(String object) {
                                                            LogUtils.e("result:" + object);
                                                            RootCommentBean rootCommentBean = GsonUtils.fromJson(object, RootCommentBean.class);

                                                            // getVoiceDuration is divided by 1000 and rounded
                                                            // half up, e.g. 2499 gives 2 and 2500 gives 3.
                                                            int duration = Math.round(messageBeanResult.getAction().getRootComment().getVoiceDuration() / 1000f);
                                                            Intent intent1 = new Intent(context, DubbingCommentActivity.class);
                                                            intent1.putExtra("avatar", messageBeanResult.getAction().getRootComment().getuInfo().getAvatar());
                                                            intent1.putExtra("userId", messageBeanResult.getAction().getRootComment().getuInfo().getUserId());
                                                            intent1.putExtra("nickname", messageBeanResult.getAction().getRootComment().getuInfo().getNickname());
                                                            intent1.putExtra("date", messageBeanResult.getAction().getRootComment().getCreatedAt());
                                                            intent1.putExtra("comments", messageBeanResult.getAction().getRootComment().getComments());
                                                            intent1.putExtra("content", messageBeanResult.getAction().getRootComment().getContent());
                                                            intent1.putExtra("likes", messageBeanResult.getAction().getRootComment().getLikes());
                                                            intent1.putExtra("voice", messageBeanResult.getAction().getRootComment().getVoice());
                                                            intent1.putExtra("isLike", messageBeanResult.getAction().getRootComment().isLike());
                                                            // canComment is the only extra taken from the status
                                                            // response; the others come from the root comment
                                                            // and action carried in the message.
                                                            intent1.putExtra("canComment", singleCommentBean.getResult().getComment().isCanComment());
                                                            intent1.putExtra("dubbingId", messageBeanResult.getAction().getDubbingId());
                                                            intent1.putExtra("commentId", messageBeanResult.getAction().getRootComment().getCommentId());
                                                            intent1.putExtra("isMessage", true);
                                                            intent1.putExtra("duration", duration);
                                                            context.startActivity(intent1);
                                                        }
                                                    });

                                        }
                                    });
                        } else {
                            // Both sides agree this is a reply, so the same two requests as the
                            // mismatch path run before DubbingCommentActivity opens.
                            if (messageBeanResult.isReply()) {
                                MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/comments/" + messageBeanResult.getAction().getRootComment().getCommentId() + "?limit=20&skip=0", "",
                                        new OnRequestListener<String>() {
                                            @Override
                                            public void onFail(ErrorResult result) {
                                                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                            }

                                            @Override
                                            public void onSuccess(String object) {
                                                MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/root_comment/" + messageBeanResult.getAction().getCommentId(), "",
                                                        new OnRequestListener<String>() {
                                                            @Override
                                                            public void onFail(ErrorResult result) {
                                                                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                                            }

                                                            @Override
                                                            public void onSuccess(String object) {
                                                                LogUtils.e("result:" + object);
                                                                RootCommentBean rootCommentBean = GsonUtils.fromJson(object, RootCommentBean.class);

                                                                int duration = Math.round(messageBeanResult.getAction().getRootComment().getVoiceDuration() / 1000f);
                                                                Intent intent1 = new Intent(context, DubbingCommentActivity.class);
                                                                intent1.putExtra("avatar", messageBeanResult.getAction().getRootComment().getuInfo().getAvatar());
                                                                intent1.putExtra("userId", messageBeanResult.getAction().getRootComment().getuInfo().getUserId());
                                                                intent1.putExtra("nickname", messageBeanResult.getAction().getRootComment().getuInfo().getNickname());
                                                                intent1.putExtra("date", messageBeanResult.getAction().getRootComment().getCreatedAt());
                                                                intent1.putExtra("comments", messageBeanResult.getAction().getRootComment().getComments());
                                                                intent1.putExtra("content", messageBeanResult.getAction().getRootComment().getContent());
                                                                intent1.putExtra("canComment", singleCommentBean.getResult().getComment().isCanComment());
                                                                intent1.putExtra("likes", messageBeanResult.getAction().getRootComment().getLikes());
                                                                intent1.putExtra("voice", messageBeanResult.getAction().getRootComment().getVoice());
                                                                intent1.putExtra("isLike", messageBeanResult.getAction().getRootComment().isLike());
                                                                intent1.putExtra("dubbingId", messageBeanResult.getAction().getDubbingId());

                                                                intent1.putExtra("commentId", messageBeanResult.getAction().getRootComment().getCommentId());

                                                                // This path also passes the status response's
                                                                // comment object under comment.
                                                                intent1.putExtra("comment", singleCommentBean.getResult().getComment());
                                                                intent1.putExtra("isMessage", true);
                                                                intent1.putExtra("duration", duration);
                                                                context.startActivity(intent1);

                                                            }
                                                        });

                                            }
                                        });
                            } else {

                                // Both sides agree this is not a reply: no further request is
                                // made, and the production screen opens from the status response's
                                // dubbing info with the comment attached.
                                Intent intent = new Intent(context, UserProductionDetailActivity.class);
                                HomepageBean.Show dubbingInfo = singleCommentBean.getResult().getDubbingInfo();
                                intent.putExtra("dubbingId", dubbingInfo.getDubbingId());
                                intent.putExtra("courseId", dubbingInfo.getCourseId());
                                intent.putExtra("pageId", dubbingInfo.getPageId());
                                intent.putExtra("page", dubbingInfo.getPage());
                                intent.putExtra("userId", dubbingInfo.getUserId());
                                intent.putExtra("share_image", dubbingInfo.getCourseImage());
                                intent.putExtra("video_name_cn", dubbingInfo.getCourseName());
                                intent.putExtra("comment", singleCommentBean.getResult().getComment());

                                // Every target opened by goto_comment receives isMessage set to
                                // true.
                                intent.putExtra("isMessage", true);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
    }
}
