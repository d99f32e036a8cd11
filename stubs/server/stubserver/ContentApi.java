// Stand-in for the app's backend, which can't be had here: notices, products, versions, feedback.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Wire.fail;
import static stubserver.Wire.ok;
import static stubserver.Wire.str;

/** dfggtzmanage, dfchanpinmanage, the version settings and complaintmanage/addIdea. */
final class ContentApi {
    private static final String[] CATEGORIES = {"0000", "0001", "0002", "0003", "0004"};
    private final Store s;

    ContentApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Wire.Handler> r) {
        r.put("dfggtzmanage/exhibition", this::notices);
        for (int i = 0; i < CATEGORIES.length; i++) {
            final String category = CATEGORIES[i];
            r.put("dfchanpinmanage/exhibition" + (i == 0 ? "" : String.valueOf(i)), q -> products(q, category));
        }
        r.put("dfusermanage/software_version3_android", q -> ok("查询成功", new JsonPrimitive(s.publish)));
        r.put("dfusermanage/software_version5", this::version);
        r.put("complaintmanage/addIdea", this::feedback);
    }

    /** Newest first, 8 a page. */
    private JsonObject notices(JsonObject q) {
        int pageNo = Wire.pageNo(q);
        JsonArray a = new JsonArray();
        for (Store.Notice n : Wire.page(s.notices, pageNo, 8)) {
            String day = LocalDate.now().minusDays(n.daysAgo).toString();
            JsonObject o = new JsonObject();
            o.addProperty("dfggtzBm", n.id);
            o.addProperty("dfggtzMc", n.title);
            o.addProperty("dfggtzNr", n.content);
            o.addProperty("dfggtzPic", n.pic);
            o.addProperty("ceuseCjsj", day);
            o.addProperty("ceuseWhsj", day);
            a.add(o);
        }
        JsonObject reply = ok("查询成功", Wire.listOrNull(a));
        reply.addProperty("pageno", pageNo);
        return reply;
    }

    /** One category, 8 a page; dfcpDetail is the product's page on this server. */
    private JsonObject products(JsonObject q, String category) {
        List<Store.Product> all = new ArrayList<>();
        for (Store.Product p : s.products) {
            if (p.category.equals(category)) {
                all.add(p);
            }
        }
        JsonArray a = new JsonArray();
        for (Store.Product p : Wire.page(all, Wire.pageNo(q), 8)) {
            JsonObject o = new JsonObject();
            o.addProperty("dfcpMc", p.name);
            o.addProperty("dfcpBz", p.pack);
            o.addProperty("dfcpJg", p.price);
            o.addProperty("dfcptpLink", p.pic);
            o.addProperty("dfcpDetail", s.base + "product/" + p.id + ".html");
            a.add(o);
        }
        return ok("查询成功", Wire.listOrNull(a));
    }

    static String productPage(Store s, int id) {
        for (Store.Product p : s.products) {
            if (p.id == id) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.name) + "</title></head>"
                        + "<body><h1>" + esc(p.name) + "</h1><img src=\"" + esc(p.pic) + "\" alt=\"\">"
                        + "<p>" + esc(p.pack) + "</p><p>价格：" + esc(p.price) + "</p><p>" + esc(p.detail)
                        + "</p></body></html>";
            }
        }
        return null;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject version(JsonObject q) {
        JsonObject update = new JsonObject();
        update.addProperty("title", s.title);
        update.addProperty("content", s.content);
        update.addProperty("canceltext", s.cancelText);
        update.addProperty("ensuretext", s.ensureText);
        update.addProperty("jumplink", s.base + "download/app.apk");
        JsonObject o = ok("查询成功");
        o.addProperty("sys", "android");
        o.addProperty("version", s.version);
        o.add("update", update);
        return o;
    }

    private JsonObject feedback(JsonObject q) {
        if (str(q, "DFYJFK_NR").isEmpty()) {
            return fail(400, "反馈内容不能为空");
        }
        Map<String, String> f = new LinkedHashMap<>();
        for (String key : new String[]{"DFYJFK_XM", "DFYJFK_SJ", "DFYJFK_NR"}) {
            f.put(key, str(q, key));
        }
        s.lastFeedback = f;
        return ok("提交成功，感谢您的反馈");
    }
}
