/*
 * Stand-in backend used by the tests and by the program's start (not part of the app): the data store.
 * It loads data.json (next to this package's root, from the class path or from stubs/server/), puts the
 * server's own base URL where the data says {base}, and moves every epoch-seconds "*time" field by
 * (now - ref_time) so that the records stay recent. Changes are kept in memory only.
 */
package cn.oblavan.manager.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Store {
    final JsonObject root;

    Store(String baseUrl) throws IOException {
        String text = new String(read("data.json"), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        root = JsonParser.parseString(text).getAsJsonObject();
        shift(root, System.currentTimeMillis() / 1000 - root.get("ref_time").getAsLong());
    }

    /** A file of stubs/server/, from the class path first. */
    static byte[] read(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/" + name);
        if (in == null) {
            in = new FileInputStream("stubs/server/" + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void shift(JsonElement e, long delta) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                shift(x, delta);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().endsWith("time") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                        && v.getAsLong() > 1000000000L) {
                    en.setValue(new JsonPrimitive(v.getAsLong() + delta));
                } else {
                    shift(v, delta);
                }
            }
        }
    }

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String name, long id) {
        for (JsonObject o : list(name)) {
            if (o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject carOf(JsonObject driver) {
        for (JsonObject c : list("cars")) {
            if (num(c, "driver_id") == num(driver, "id")) {
                return c;
            }
        }
        return null;
    }

    JsonObject branch(long id) {
        for (JsonObject d : list("deps")) {
            for (JsonElement b : d.getAsJsonArray("branches")) {
                if (b.getAsJsonObject().get("id").getAsLong() == id) {
                    return b.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : (long) e.getAsDouble();
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
