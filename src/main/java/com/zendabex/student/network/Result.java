/*
 * Server error body with code and error text as strings; ErrorResult holds it in its result field.
 */
package com.zendabex.student.network;

/**
 * 服务器返回的错误内容，如 {"code":"20100","error":"请先登录"}
 */
public class Result {

    private String code;
    private String error;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
