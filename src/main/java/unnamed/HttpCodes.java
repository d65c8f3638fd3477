/*
 * Treats any HTTP status from 200 through 299 as success.
 */
package unnamed;

public class HttpCodes {
    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
