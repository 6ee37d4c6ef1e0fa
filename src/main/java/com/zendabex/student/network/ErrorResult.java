/*
 * Carries a request failure: code and message strings, the parsed server error in result, and desc
 * and fileIndex for failed media merges. All fields are set through setters by the code that
 * builds it.
 */
package com.zendabex.student.network;

/**
 * 请求失败时的返回：HTTP 状态码、原始返回内容以及服务器返回的错误信息；
 * 合成音频、视频失败时为出错的文件序号和错误描述
 */
public class ErrorResult {

    private String code;
    private String message;
    /**
     * The server's own code and error body, separate from the outer code.
     */
    private Result result;
    private String desc;
    private int fileIndex;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * fileIndex has a setter but no getter in this class.
     */
    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }
}
