package com.zalvidex.momo.bean;

/**
 * The envelope of every REST answer: code (SUCCESS means the call worked), msg (a text for the
 * user or the error) and data (the result, may be null).
 */
public class BasicResponse<T> {
    /**
     * Any value other than SUCCESS counts as a failure, even when data is present; msg then
     * carries the text.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public static final int SUCCESS = 200;

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
