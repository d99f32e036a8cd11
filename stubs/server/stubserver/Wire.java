// Stand-in for the app's backend, which can't be had here: JSON reply and request helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.List;

/** Small helpers shared by the endpoint classes. */
final class Wire {
    private Wire() {
    }

    /** One POST endpoint: the request's JSON body in, the reply out. */
    interface Handler {
        JsonObject handle(JsonObject request);
    }

    static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The value under key as trimmed text, whether sent as a string or a number; "" when absent. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return "";
        }
        return e.getAsString().trim();
    }

    /** pageno, 1-based, sent as a number by some calls and as a string by others. */
    static int pageNo(JsonObject o) {
        try {
            return Math.max(1, Integer.parseInt(str(o, "pageno")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        long from = (long) (pageNo - 1) * size;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** The app's callers index data[0], so an empty list is sent as null. */
    static JsonElement listOrNull(JsonArray a) {
        return a.size() == 0 ? JsonNull.INSTANCE : a;
    }

    /** A "yyyy-MM-dd" date, or null when it doesn't parse. */
    static LocalDate date(JsonObject o, String key) {
        try {
            return LocalDate.parse(str(o, key));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static JsonObject badDate() {
        return fail(400, "日期格式错误，应为yyyy-MM-dd");
    }

    static JsonObject noUser() {
        return fail(404, "用户不存在");
    }
}
