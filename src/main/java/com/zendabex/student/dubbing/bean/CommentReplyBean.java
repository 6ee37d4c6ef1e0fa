/*
 * Reply list response: result is a list of the same Comment type used for top-level comments.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class CommentReplyBean {
    private List<CommentBean.Comment> result;

    public List<CommentBean.Comment> getResult() {
        return result;
    }
}
