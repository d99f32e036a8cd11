// Stand-in for the app's backend, which can't be had here: performance figures from the sales ledger.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Wire.ok;
import static stubserver.Wire.str;

/** Mine-tab figures, my performance, sales rank, team list and manpower development. */
final class TeamApi {
    private final Store s;

    TeamApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Wire.Handler> r) {
        r.put("dfusermanage/get_user_ryfz", this::mineFigures);
        r.put("dfusermanage/get_user_yeji", this::myPerformance);
        r.put("dfyejimanage/yeji_list_pageno", this::salesRank);
        r.put("dfusermanage/get_TuanDuiList_pageno", this::team);
        r.put("dfusermanage/get_tuandui_rlfz_update_pageno", this::development);
    }

    /** One user's sales and income on a day. */
    private static final class Entry {
        final Store.User user;
        final long amount, income;

        Entry(Store.User user, long amount, long income) {
            this.user = user;
            this.amount = amount;
            this.income = income;
        }
    }

    /** Users with sales on that day (within area prefix, "" = all), best first. */
    private List<Entry> board(LocalDate day, String areaPrefix) {
        List<Entry> out = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            Set<String> one = Collections.singleton(u.code);
            long amount = s.sum(one, day, day, false);
            if (amount > 0 && u.area.startsWith(areaPrefix)) {
                out.add(new Entry(u, amount, s.sum(one, day, day, true)));
            }
        }
        out.sort((a, b) -> a.amount != b.amount ? Long.compare(b.amount, a.amount) : a.user.code.compareTo(b.user.code));
        return out;
    }

    /** xzrenshu new downline members that day, tuanduirenshu downline size, figures for that day. */
    private JsonObject mineFigures(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        LocalDate day = Wire.date(q, "date");
        if (u == null) {
            return Wire.noUser();
        }
        if (day == null) {
            return Wire.badDate();
        }
        List<Store.User> team = s.downline(u.code);
        JsonObject d = new JsonObject();
        d.addProperty("xzrenshu", Store.joinedBetween(team, day, day));
        d.addProperty("tuanduirenshu", team.size());
        d.addProperty("tuanduiyeji", s.sum(Store.codes(team), day, day, false));
        d.addProperty("useryeji", s.sum(Collections.singleton(u.code), day, day, false));
        d.addProperty("dfuseTplj", u.photo);
        return ok("查询成功", d);
    }

    /** The user's sales that day and rank among all users; data null when no sales that day. */
    private JsonObject myPerformance(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        LocalDate day = Wire.date(q, "date");
        if (u == null) {
            return Wire.noUser();
        }
        if (day == null) {
            return Wire.badDate();
        }
        List<Entry> board = board(day, "");
        JsonArray a = new JsonArray();
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).user == u) {
                JsonObject o = new JsonObject();
                o.addProperty("dfuseXm", u.displayName());
                o.addProperty("dfyjYj", String.valueOf(board.get(i).amount));
                o.addProperty("dfyjPm", String.valueOf(i + 1));
                a.add(o);
            }
        }
        return ok(a.size() == 0 ? "当日暂无业绩" : "查询成功", Wire.listOrNull(a));
    }

    /** Area code with its trailing "00" pairs stripped matches users' area codes by prefix. 25 a page. */
    private JsonObject salesRank(JsonObject q) {
        String area = str(q, "DFSHENGSHIXIANBM");
        LocalDate day = Wire.date(q, "date");
        if (!area.matches("\\d{6}")) {
            return Wire.fail(400, "地区编码错误");
        }
        if (day == null) {
            return Wire.badDate();
        }
        String prefix = area;
        while (prefix.length() > 2 && prefix.endsWith("00")) {
            prefix = prefix.substring(0, prefix.length() - 2);
        }
        List<Entry> board = board(day, prefix);
        int pageNo = Wire.pageNo(q);
        JsonArray a = new JsonArray();
        int rank = (pageNo - 1) * 25;
        for (Entry e : Wire.page(board, pageNo, 25)) {
            JsonObject o = new JsonObject();
            o.addProperty("dfuseXm", e.user.displayName());
            o.addProperty("dfyjDq", e.user.area);
            o.addProperty("dfyjYj", e.amount);
            o.addProperty("dfyjSy", e.income);
            o.addProperty("dfyjPm", ++rank);
            a.add(o);
        }
        return ok("查询成功", Wire.listOrNull(a));
    }

    /** The downline, 20 a page; yjpm holds a member's total sales and rank in the team, or null. */
    private JsonObject team(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        if (u == null) {
            return Wire.noUser();
        }
        List<Store.User> team = s.downline(u.code);
        List<Long> totals = new ArrayList<>();
        for (Store.User m : team) {
            totals.add(s.sum(Collections.singleton(m.code), null, null, false));
        }
        JsonArray a = new JsonArray();
        int pageNo = Wire.pageNo(q);
        for (Store.User m : Wire.page(team, pageNo, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("dfuseBm", Integer.parseInt(m.code));
            o.addProperty("dfuseMc", m.nickname);
            o.addProperty("dfuseSj", m.mobile);
            long total = totals.get(team.indexOf(m));
            if (total > 0) {
                int rank = 1;
                for (long t : totals) {
                    rank += t > total ? 1 : 0;
                }
                JsonObject y = new JsonObject();
                y.addProperty("dfyjYj", total);
                y.addProperty("dfyjpm_id", rank);
                o.add("yjpm", y);
            } else {
                o.add("yjpm", null);
            }
            a.add(o);
        }
        return ok("查询成功", Wire.listOrNull(a));
    }

    /**
     * counts: downline members who joined between start and end. xiajilist: direct members, 10 a
     * page, each with its own new members (zjrs), team size, team sales in the range and in all.
     */
    private JsonObject development(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        LocalDate start = Wire.date(q, "start");
        LocalDate end = Wire.date(q, "end");
        if (u == null) {
            return Wire.noUser();
        }
        if (start == null || end == null) {
            return Wire.badDate();
        }
        if (end.isBefore(start)) {
            return Wire.fail(400, "查询的截止日期应不早于起始日期");
        }
        List<Store.User> direct = new ArrayList<>();
        for (Store.User m : s.users.values()) {
            if (m.upper.equals(u.code)) {
                direct.add(m);
            }
        }
        JsonArray rows = new JsonArray();
        for (Store.User m : Wire.page(direct, Wire.pageNo(q), 10)) {
            List<Store.User> team = s.downline(m.code);
            Set<String> codes = Store.codes(team);
            JsonObject o = new JsonObject();
            o.addProperty("dfuseBm", Integer.parseInt(m.code));
            o.addProperty("dfuseXm", m.displayName());
            o.addProperty("dfuseXb", m.gender);
            o.addProperty("dfuseSj", m.mobile);
            o.addProperty("dfyqBm", m.invite);
            o.addProperty("dfuseZjhm", m.idNo);
            o.addProperty("zjrs", Store.joinedBetween(team, start, end));
            o.addProperty("tuandui_rs", team.size());
            o.addProperty("tuanduiyeji_dy", s.sum(codes, start, end, false));
            o.addProperty("tuanduiyeji", s.sum(codes, null, null, false));
            rows.add(o);
        }
        if (rows.size() == 0) {
            return ok("暂无数据", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("dfuseXm", u.displayName());
        d.addProperty("counts", Store.joinedBetween(s.downline(u.code), start, end));
        d.add("xiajilist", rows);
        return ok("查询成功", d);
    }
}
