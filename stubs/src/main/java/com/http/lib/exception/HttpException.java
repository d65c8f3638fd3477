/* Stand-in for the HTTP library's exception (outside code): wraps a failure with a readable message. */
package com.http.lib.exception;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpException extends Exception {
    public HttpException(Throwable cause, String message) {
        super(message, cause);
    }

    public static HttpException handleException(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        if (e instanceof SocketTimeoutException) {
            return new HttpException(e, "连接超时");
        }
        if (e instanceof UnknownHostException || e instanceof IOException) {
            return new HttpException(e, "网络错误");
        }
        return new HttpException(e, "未知错误");
    }
}
