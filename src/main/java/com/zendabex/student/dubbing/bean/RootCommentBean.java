/*
 * Wraps the single root comment, a CommentBean.Comment, in result.
 */
package com.zendabex.student.dubbing.bean;

/**
 * 根评论（/v1/dubbing/root_comment/{commentId}）
 */
public class RootCommentBean {
    private CommentBean.Comment result;

    public CommentBean.Comment getResult() {
        return result;
    }
}
