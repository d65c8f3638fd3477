/*
 * Stand-in for the SDK's server (a game's server: not rebuilt), on 127.0.0.1 with the JDK's HTTP server.
 * Every answer is {"state":int,"msg":String,"data":{...}} made from what was posted:
 *   user/getToken/, user/lyToken/  the sign is checked against the app key; a token and a user id
 *                                  made from the extension's openid, or state 0 "sign error"
 *   order/sign                     an order_sign made from the posted order
 *   announcement                   a greeting for the posted user id
 *   order/check                    the posted order, never paid (status 0)
 *   log/report                     the posted event
 */
package sdkserver;

import static com.eltator.game.sdk.utils.TWEncryptUtils.md5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SdkServer {
    private final HttpServer server;
    private final String appKey;

    public SdkServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject json = answer(exchange.getRequestURI().getPath(), form);
            if (json == null) {
                status = 404;
                json = new JSONObject().put("state", 0).put("msg", "not found");
            }
            answer = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/getToken/":
            case "/user/lyToken/":
                String extension = form.getOrDefault("extension", "");
                String sign = md5("appID=" + form.get("appID") + "channelID=" + form.get("channelID")
                        + "extension=" + URLDecoder.decode(extension, "UTF-8") + appKey);
                if (!sign.equals(form.get("sign"))) {
                    return new JSONObject().put("state", 0).put("msg", "sign error");
                }
                String openid = new JSONObject(extension).optString("openid");
                data.put("userID", (openid.hashCode() & 0x7fffffff) % 1000000 + 1).put("sdkUserID", openid)
                        .put("username", "player_" + openid).put("token", md5(extension + appKey))
                        .put("extension", extension);
                break;
            case "/order/sign":
                data.put("order_sign", md5(form.get("out_trade_no") + form.get("money") + form.get("game_money") + appKey));
                break;
            case "/announcement":
                data.put("title", "公告").put("content", "欢迎，用户 " + form.get("userID"));
                break;
            case "/order/check":
                data.put("orderID", form.get("orderID")).put("status", 0);
                break;
            case "/log/report":
                data.put("event", form.get("event"));
                break;
            default:
                return null;
        }
        return new JSONObject().put("state", 1).put("msg", "").put("data", data);
    }

    /** A posted form's fields, decoded; the tests read what the SDK posted with it too. */
    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }
}
