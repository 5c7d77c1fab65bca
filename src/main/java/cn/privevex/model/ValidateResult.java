/*
 * The service classes parse every reply body into this with fastjson. Status 1 means data carries
 * the payload; any other status means message explains the failure.
 */
package cn.privevex.model;

/**
 * Reply envelope of both servers: {"statusCode":1|n,"message":...,"data":...}.
 */
public class ValidateResult {

    private int statusCode;
    /**
     * Typed as Object because the payload's shape differs per request. Callers receive it untyped
     * through onRequestSucceeded.
     */
    private Object data;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
