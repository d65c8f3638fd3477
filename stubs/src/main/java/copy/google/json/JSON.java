/* Stand-in for a repackaged JSON library (outside code): hands on to Gson. */
package copy.google.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JSON {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
