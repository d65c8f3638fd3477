/*
 * Generic read-only envelope holding a status code, message text and a payload of type T.
 */
package unnamed;

/**
 * 云存档接口的应答 {"code":0,"message":"","data":...}
 */
public class ApiResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
