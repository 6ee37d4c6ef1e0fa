/*
 * Binds each comment on a dubbing work into a list row, showing the avatar, nickname, a text or
 * voice body, like and reply counts, a reply preview, and a delete menu on the user's own
 * comments. One MyExoPlayer per adapter plays voice comments for all rows. currentVoice and
 * currentVoiceImage record which clip and which row animation are active, so rebinding a row can
 * restore or clear its animation. Liking and deleting call the dubbing comment endpoints through
 * MyHttpUtils, then update the row in place or report to OnDeleteCommentListener. Leaving for a
 * user page or a reply thread goes through onLeave, which asks for confirmation while
 * VideoCacheUtils still has downloads.
 */
package com.zendabex.student.dubbing.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.DeleteCommentPopup;
import com.zendabex.student.dubbing.DubbingCommentActivity;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.bean.CommentBean;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CommentView;
import com.zendabex.student.ui.VoiceImage;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionDetailCommentAdapter extends MyBaseAdapter<CommentBean.Comment> {
    /**
     * Local config store; convert reads its "userId" entry to decide whether a row's comment
     * belongs to the current user.
     */
    ConfigFileUtils sp;
    /**
     * One popup shared by every row; each menu click installs a fresh delete listener before
     * showing it.
     */
    DeleteCommentPopup deleteCommentPopWindow;
    OnItemCommentClick onItemCommentClick;
    CommentView commentView;
    /**
     * Path of the clip most recently started by the different-clip branch of the voice click;
     * empty until then, and compared against each row's voice in convert.
     */
    String currentVoice = "";
    MyExoPlayer myExoPlayer;
    /**
     * Animation view of the row whose clip is playing, kept so the next start, stop or release can
     * stop it.
     */
    VoiceImage currentVoiceImage;
    Activity activity;
    /**
     * Set to the reply-count view of the row whose thread was opened, just before that screen
     * starts, and left public for outside code to read.
     */
    public TextView _comment_num;
    CommentView.OnRecordStartListener onMediaStartListener;
    OnDeleteCommentListener onDeleteCommentListener;
    String dubbingId;
    VideoCacheUtils videoCacheUtils;
    /**
     * canComment and dubbingIsTeacher are only passed on as extras to the reply screen.
     */
    boolean canComment;
    boolean dubbingIsTeacher;

    /**
     * Builds the shared delete popup, opens the config file at the app config path plus "/config",
     * and creates the player these rows share.
     */
    public ProductionDetailCommentAdapter(Activity context, List<CommentBean.Comment> data, int layoutId, String dubbingId, CommentView commentView, VideoCacheUtils videoCacheUtils, boolean canComment, boolean dubbingIsTeacher) {
        super(context, data, layoutId);
        this.videoCacheUtils = videoCacheUtils;
        this.dubbingId = dubbingId;
        deleteCommentPopWindow = new DeleteCommentPopup(context);
        sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/" + "config");
        activity = context;
        this.canComment = canComment;
        this.dubbingIsTeacher = dubbingIsTeacher;
        this.commentView = commentView;
        myExoPlayer = new MyExoPlayer(context);
    }
    /**
     * With no entries in downloadMap the listener runs at once with a null dialog and which = 1,
     * which is why callers check the dialog for null; otherwise "cancel" only dismisses and
     * "confirm" runs the listener.
     */
    private void onLeave(DialogInterface.OnClickListener listener) {
        if (videoCacheUtils.downloadMap.size() == 0) {
            listener.onClick(null, 1);
            return;
        }
        CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
        alertDialog.setTitleText("现在离开下载将暂停，确定现在离开？");
        alertDialog.setCancelText("继续下载");
        alertDialog.setConfirmText("确认离开");
        alertDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        alertDialog.setConfirmListener(listener);
        alertDialog.show();
    }

    public OnDeleteCommentListener getOnDeleteCommentListener() {
        return onDeleteCommentListener;
    }

    /**
     * Stops the active row animation, then pauses and releases the player, for use when the host
     * is finished with the list.
     */
    public void release() {
        if (currentVoiceImage != null)
            currentVoiceImage.stop();
        myExoPlayer.pause();
        myExoPlayer.release();
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener onDeleteCommentListener) {
        this.onDeleteCommentListener = onDeleteCommentListener;
    }

    public void setOnItemCommentClick(OnItemCommentClick onItemCommentClick) {
        this.onItemCommentClick = onItemCommentClick;
    }

    public void setOnMediaStartListener(CommentView.OnRecordStartListener onMediaStartListener) {
        this.onMediaStartListener = onMediaStartListener;
    }

    /**
     * Pauses playback and the active animation but keeps the player, so a later click can resume.
     */
    public void stop() {
        myExoPlayer.pause();
        if (currentVoiceImage != null)
            currentVoiceImage.stop();
    }

    /**
     * Binds one row; every click listener is rebuilt on each bind and captures this row's comment,
     * position and views.
     */
    @Override
    public void convert(MyBaseViewHolder holder, final CommentBean.Comment comment, final int position) {
        final ViewGroup gotoComment = (ViewGroup) holder.getView(R.id.goto_comment);
        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        TextView username = (TextView) holder.getView(R.id.username);
        final TextView text_comment = (TextView) holder.getView(R.id.text_comment);
        final ViewGroup voice_comment = (ViewGroup) holder.getView(R.id.voice_comment);
        final ImageView voice_comment_image = (ImageView) holder.getView(R.id.voice_comment_image);
        final VoiceImage voice_comment_voice = (VoiceImage) holder.getView(R.id.voice_comment_voice);
        TextView voice_duration = (TextView) holder.getView(R.id.voice_duration);
        final ViewGroup reply = (ViewGroup) holder.getView(R.id.reply);
        TextView date = (TextView) holder.getView(R.id.date);
        TextView text = (TextView) holder.getView(R.id.text);
        final TextView comment_num = (TextView) holder.getView(R.id.comment_num);
        final TextView praise_num = (TextView) holder.getView(R.id.praise_num);
        TextView last_nickname = (TextView) holder.getView(R.id.last_nickname);
        TextView last_comment_num = (TextView) holder.getView(R.id.last_comment_num);
        ViewGroup _comment = (ViewGroup) holder.getView(R.id.comment);
        ViewGroup _praise = (ViewGroup) holder.getView(R.id.praise);
        final ImageView praise_image = (ImageView) holder.getView(R.id.praise_image);
        final ImageView menu = (ImageView) holder.getView(R.id.menu);
        // The voice animation is sized to 29 by 29 percent-width units.
        voice_comment_voice.setSize(AutoUtils.getPercentWidthSize(29), AutoUtils.getPercentWidthSize(29));
        // Restores the animation on a rebound row only while the player is running and this row's
        // voice equals currentVoice; any other row gets its animation stopped, so a reused view
        // does not keep animating.
        if (myExoPlayer.isPlaying() && currentVoice.equals(comment.getVoice())) {
            voice_comment_voice.start();
            currentVoiceImage = voice_comment_voice;
        } else
            voice_comment_voice.stop();
        // The heart icon reflects the stored like state; the like click updates it later without a
        // rebind.
        if (comment.isLike())
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praised);
        else
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praise);
        final VoiceImage voiceImage = voice_comment_voice;
        comment_num.setText(comment.getComments() + "");
        praise_num.setText(comment.getLikes() + "");
        date.setText(comment.getCreatedAt());
        // Milliseconds become rounded seconds: 4499 gives 4, and 10500 gives 10.5, which rounds to
        // 11.
        final int duration = Math.round(comment.getVoiceDuration() / 1000f);
        int width = 0;
        // Picks the bubble width and image by length: up to 5 s gives 214, 6–10 gives 318, 11–20
        // gives 402, and anything longer gives 486 percent-width units; so 11 s falls in the 402
        // bucket.
        if (duration <= 5) {
            width = AutoUtils.getPercentWidthSize(214);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice5);
        } else if (duration <= 10) {
            width = AutoUtils.getPercentWidthSize(318);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice10);
        } else if (duration <= 20) {
            width = AutoUtils.getPercentWidthSize(402);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice20);
        } else {
            width = AutoUtils.getPercentWidthSize(486);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice30);
        }
        // The bubble height is fixed at 50 percent-height units, whatever the length.
        voice_comment_image.setLayoutParams(new RelativeLayout.LayoutParams(width, AutoUtils.getPercentHeightSize(50)));
        // Tapping this area reports the bound position to the host, the same as the comment button
        // below.
        gotoComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCommentClick != null) {
                    onItemCommentClick.onclick(position);
                }
            }
        });
        // An empty avatar URL falls back to the default photo resource.
        if (TextUtils.isEmpty(comment.getuInfo().getAvatar()))
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        else
            MyBitmapUtils.display(avatar, comment.getuInfo().getAvatar());
        username.setText(comment.getuInfo().getNickname());
        // Non-empty text content shows the text view and hides the voice bubble; otherwise the
        // voice bubble is shown, even when the comment also has no voice path.
        if (!TextUtils.isEmpty(comment.getContent())) {
            text_comment.setText(comment.getContent());
            text_comment.setVisibility(View.VISIBLE);
            voice_comment.setVisibility(View.GONE);
        } else {
            text_comment.setVisibility(View.GONE);
            voice_comment.setVisibility(View.VISIBLE);
        }
        // The seconds label is written only for comments with a voice path; 0 ms prints 0", and
        // 2600 ms prints 3".
        if (!TextUtils.isEmpty(comment.getVoice())) {
            if (comment.getVoiceDuration() == 0)
                voice_duration.setText("0\"");
            else
                voice_duration.setText(Math.round(comment.getVoiceDuration() / 1000f) + "\"");
        }
        //判断是不是本人的评论
        if (comment.getuInfo().getUserId().equals(sp.getString("userId", ""))) {
            // Only the author sees the menu; every other row hides it in the else branch.
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCommentPopWindow.setListener(new DeleteCommentPopup.OnDeleteClickListener() {
                        @Override
                        public void onDeleteClick() {
                            // Sends DELETE to /v1/dubbing/comments/{commentId}. On success it only
                            // reports the position captured at bind time, and the listener must
                            // remove the item and refresh the list.
                            MyHttpUtils.requestDelete(mContext, Constants.BaseUrl + "/v1/dubbing/comments/" + comment.getCommentId(), "", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult result) {
                                    MyHttpUtils.onError(mContext, result, "删除评论失败");
                                }

                                @Override
                                public void onSuccess(String s) {
                                    LogUtils.e("删除评论返回:" + s);
                                    if (MyHttpUtils.isSuccess(s)) {
                                        ToastUtils.show(mContext, "删除评论成功");
                                        if (onDeleteCommentListener != null)
                                            onDeleteCommentListener.onDelete(position);
                                    } else
                                        ToastUtils.show(mContext, "删除评论失败");
                                }
                            });
                        }
                    });
                    // Shows the popup shifted 165 units left of the menu icon and closes the
                    // comment input if it is open.
                    deleteCommentPopWindow.showAsDropDown(menu, AutoUtils.getPercentWidthSize(-165), 0);
                    if (commentView.isShowing())
                        commentView.hide();
                }
            });
        } else
            menu.setVisibility(View.GONE);

        //点赞/取消
        _praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-liked comment only shows a toast, so a tap can only add a like.
                if (comment.isLike()) {
                    ToastUtils.show(mContext, mContext.getString(R.string.already_liked));
                    return;
                }
                commentView.hide();
                JSONObject object = new JSONObject();
                try {
                    // The body is {"type": ...} chosen from the current like state; put with a
                    // literal key and string is not expected to throw here.
                    object.put("type", comment.isLike() ? "unlike" : "like");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // POSTs to /v1/dubbing/comments/{commentId}/like with that body.
                MyHttpUtils.requestPost(mContext, Constants.BaseUrl + "/v1/dubbing/comments/" + comment.getCommentId() + "/like", object.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        if (comment.isLike())
                            MyHttpUtils.onError(mContext, result, "取消点赞失败");
                        else
                            MyHttpUtils.onError(mContext, result, "点赞失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtils.e("评论点赞返回:" + s);
                        if (MyHttpUtils.isSuccess(s)) {
                            // The like count and state come from the server's PraiseBean result
                            // instead of being changed locally, and the captured icon and count
                            // views are updated directly without notifying the adapter.
                            PraiseBean bean = GsonUtils.fromJson(s, PraiseBean.class);
                            if (comment.isLike()) {
                                ToastUtils.show(mContext, "取消点赞成功");
                                comment.setLikes(bean.getResult().getLikes());
                                comment.setLike(bean.getResult().isCurrentState());
                                MyBitmapUtils.display(praise_image, R.mipmap.rank_praise);
                            } else {
                                comment.setLike(bean.getResult().isCurrentState());
                                comment.setLikes(bean.getResult().getLikes());
                                MyBitmapUtils.display(praise_image, R.mipmap.rank_praised);
                            }
                            praise_num.setText(comment.getLikes() + "");
                        } else {
                            if (comment.isLike())
                                ToastUtils.show(mContext, "取消点赞失败");
                            else
                                ToastUtils.show(mContext, "点赞失败");
                        }
                    }
                });
            }
        });
        //播放声音
        voice_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hide();
                // Same clip as the player's current path: the tap toggles, pausing if playing, or
                // otherwise preparing the same path again and starting; that branch leaves
                // currentVoice untouched.
                if (myExoPlayer.getCurrentPath().equals(comment.getVoice())) {
                    if (myExoPlayer.isPlaying()) {
                        myExoPlayer.pause();
                        currentVoiceImage.stop();
                    } else {
                        myExoPlayer.prepare(comment.getVoice(), false);
                        myExoPlayer.setNeedLoop(false);
                        myExoPlayer.start();
                        voiceImage.start();
                        currentVoiceImage = voiceImage;
                        // onMediaStartListener is told each time a voice clip starts, through its
                        // onRecordStart callback.
                        if (null != onMediaStartListener) {
                            onMediaStartListener.onRecordStart();
                        }
                    }
                } else {
                    // A different clip is prepared and started first; only then are currentVoice
                    // and the animations switched. Any exception in this block is only printed.
                    try {
                        myExoPlayer.prepare(comment.getVoice(), false);
                        myExoPlayer.setNeedLoop(false);
                        myExoPlayer.start();
                        currentVoice = comment.getVoice();
                        // The previous row's animation is stopped before this row's starts, so
                        // only one bubble animates.
                        if (currentVoiceImage != null)
                            currentVoiceImage.stop();
                        voiceImage.start();
                        currentVoiceImage = voiceImage;
                        if (null != onMediaStartListener) {
                            onMediaStartListener.onRecordStart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each click replaces the single end listener, so when a clip finishes only the
                // most recently clicked row's animation is stopped.
                myExoPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                    @Override
                    public void onEnd() {
                        voiceImage.stop();
                    }
                });
            }
        });
        // Same callback as the goto_comment area: the host receives the bound position.
        _comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCommentClick != null) {
                    onItemCommentClick.onclick(position);
                }
            }
        });
        //跳转到用户主页
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hide();
                onLeave(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        if (di != null) {
                            di.dismiss();
                        }
                        Intent intent = new Intent(mContext, UserHomepageActivity.class);
                        intent.putExtra("avatar", comment.getuInfo().getAvatar());
                        intent.putExtra("nickname", comment.getuInfo().getNickname());
                        intent.putExtra("userId", comment.getuInfo().getUserId());
                        mContext.startActivity(intent);
                    }
                });
            }
        });
        // The reply preview appears only when the reply count is nonzero; the extra "text" label
        // is shown only for more than one reply; the preview shows the last replier's user field
        // and "共N条回复", so 3 gives "共3条回复".
        if (comment.getComments() != 0) {
            reply.setVisibility(View.VISIBLE);
            if (comment.getComments() > 1) {
                text.setVisibility(View.VISIBLE);
            } else
                text.setVisibility(View.GONE);
            last_nickname.setText(comment.getLastComment().getUser());
            last_comment_num.setText("共" + comment.getComments() + "条回复");
        } else
            reply.setVisibility(View.GONE);
        // This listener is attached even when the preview is hidden. After onLeave passes it opens
        // the reply thread with the full comment state, including duration in rounded seconds as
        // computed above.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeave(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        if (di != null) {
                            di.dismiss();
                        }
                        Intent intent = new Intent(mContext, DubbingCommentActivity.class);
                        intent.putExtra("canComment", canComment);
                        intent.putExtra("dubbingIsTeacher", dubbingIsTeacher);
                        intent.putExtra("avatar", comment.getuInfo().getAvatar());
                        intent.putExtra("userId", comment.getuInfo().getUserId());
                        intent.putExtra("nickname", comment.getuInfo().getNickname());
                        intent.putExtra("date", comment.getCreatedAt());
                        intent.putExtra("comments", comment.getComments());
                        intent.putExtra("content", comment.getContent());
                        intent.putExtra("likes", comment.getLikes());
                        intent.putExtra("voice", comment.getVoice());
                        intent.putExtra("isLike", comment.isLike());
                        intent.putExtra("dubbingId", dubbingId);
                        intent.putExtra("commentId", comment.getCommentId());
                        intent.putExtra("duration", duration);
                        _comment_num = comment_num;
                        // Started with request code 2 through the host activity, so that
                        // activity's onActivityResult receives the outcome.
                        activity.startActivityForResult(intent, 2);
                    }
                });
            }
        });
    }


    /**
     * Receives the adapter position whose comment the server confirmed deleted; removing it from
     * the data is up to the implementer.
     */
    public interface OnDeleteCommentListener {
        public void onDelete(int position);
    }

    /**
     * Receives the adapter position when a row's comment area or comment button is tapped.
     */
    public interface OnItemCommentClick {
        void onclick(int position);
    }
}
