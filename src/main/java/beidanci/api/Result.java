/*
 * Holds a success flag, code, message and data, with two getters for each of success, message and
 * data that return the same field.
 */
package beidanci.api;

/**
 * The envelope of most API answers: success, a code and a message for failures, and the data.
 * isOk(), msg() and data() are the short spellings some callers use for the same values.
 */
public class Result<T> implements java.io.Serializable {
    private boolean success;
    private String code;
    private String msg;
    private T data;

    /**
     * An empty Result reads as a failure, with success false and code, msg and data null.
     */
    public Result() {
    }

    public Result(boolean success, String code, String msg, T data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isOk() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String msg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }
}
