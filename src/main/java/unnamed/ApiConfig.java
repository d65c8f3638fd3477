/*
 * Static base address for cloud-save requests; it can be changed at runtime.
 */
package unnamed;

public class ApiConfig {
    /**
     * 云存档服务地址，以"/"结尾
     */
    public static String hosts = "http://127.0.0.1:8765/";
}
