/*
 * T is the type of result. code and msg match GsonBaseInfo, and result stays null when the answer
 * carries none.
 */
package cn.rongcloud.rce.lib.model.internal;

/**
 * Answer envelope: {"code", "msg", "result"}.
 */
public class GsonResultInfo<T> {

    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
