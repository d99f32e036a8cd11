// Stand-in for the app's backend, which can't be had here: bank card, secondary cards, messages, balance.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.Wire.fail;
import static stubserver.Wire.ok;
import static stubserver.Wire.str;

/**
 * Secondary cards: A applies to add B (B gets message type "1"); B agrees (A gets "3", B is A's
 * secondary card) or refuses (A gets "2" and may apply again).
 */
final class CardApi {
    private final Store s;

    CardApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Wire.Handler> r) {
        r.put("dfusermanage/userYHkZK_obj", this::bankCard);
        r.put("dfusermanage/userYH_add_bf", this::saveBankCard);
        r.put("dfusermanage/userYHkFK_search", this::search);
        r.put("dfusermanage/userYHkFK_TJSQ", this::apply);
        r.put("dfusermanage/userYHkFK_list", this::secondaryCards);
        r.put("msgmanage/get_user_messageS", this::messages);
        r.put("dfusermanage/userYHkFK_SHTJSQ", this::reply);
        r.put("dfusermanage/zhanghuYuE", this::balance);
        r.put("dfusermanage/tixianshenqing", this::withdraw);
    }

    /** The user's bank card, its picture as dfuseBz; data null when none is stored. */
    private JsonObject bankCard(JsonObject q) {
        Store.User u = s.users.get(str(q, "dfuseBm"));
        if (u == null) {
            return Wire.noUser();
        }
        Store.Card c = s.bankCards.get(u.code);
        if (c == null) {
            return ok("暂未绑定银行卡", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("dfuseXm", c.holder);
        d.addProperty("dfyhkNo", c.number);
        d.addProperty("dfyhMc", c.bank);
        d.addProperty("dfuseBz", c.image);
        d.addProperty("dfuseSj", u.mobile);
        return ok("查询成功", d);
    }

    private JsonObject saveBankCard(JsonObject q) {
        Store.User u = s.users.get(str(q, "dfuserBm"));
        if (u == null) {
            return Wire.noUser();
        }
        Store.Card c = new Store.Card();
        c.holder = str(q, "dfuseXm");
        c.number = str(q, "dfyhkNo").replace(" ", "");
        c.bank = str(q, "dfyhMc");
        c.image = str(q, "dfyhkTplink").isEmpty() ? null : str(q, "dfyhkTplink");
        if (c.holder.isEmpty() || c.bank.isEmpty()) {
            return fail(400, "持卡人和开户银行不能为空");
        }
        if (!c.number.matches("\\d{12,19}")) {
            return fail(400, "银行卡号格式不正确");
        }
        s.bankCards.put(u.code, c);
        return ok("银行卡信息提交成功");
    }

    /** keywords is a mobile number; data null when nobody has it. */
    private JsonObject search(JsonObject q) {
        Store.User u = s.byMobile(str(q, "keywords"));
        JsonArray a = new JsonArray();
        if (u != null) {
            JsonObject o = new JsonObject();
            o.addProperty("dfuseXm", u.displayName());
            o.addProperty("dfuseBm", u.code);
            o.addProperty("dfuseXb", u.gender);
            o.addProperty("dfqxBm", u.area);
            o.addProperty("dfuseZh", u.mobile);
            o.addProperty("dfuseSj", u.mobile);
            a.add(o);
        }
        return ok(u == null ? "未找到该账号" : "查询成功", Wire.listOrNull(a));
    }

    /** dfuseBm applies to add dffkuseBm; dfmsgBm, when set, is the refusal being answered again. */
    private JsonObject apply(JsonObject q) {
        Store.User a = s.users.get(str(q, "dfuseBm"));
        Store.User b = s.users.get(str(q, "dffkuseBm"));
        if (a == null || b == null) {
            return Wire.noUser();
        }
        if (a == b) {
            return fail(400, "不能添加自己为副卡");
        }
        if (s.secondaryOf(a.code).contains(b.code)) {
            return fail(400, "对方已是您的副卡");
        }
        for (Store.Message m : s.messages) {
            if (m.owner.equals(b.code) && m.other.equals(a.code) && m.type.equals("1")) {
                return fail(400, "申请已提交，请等待对方处理");
            }
        }
        String answered = str(q, "dfmsgBm");
        for (Iterator<Store.Message> it = s.messages.iterator(); it.hasNext(); ) {
            Store.Message m = it.next();
            if (String.valueOf(m.id).equals(answered) && m.owner.equals(a.code) && m.type.equals("2")) {
                it.remove();
            }
        }
        s.addMessage(b.code, a.code, "1", a.displayName() + "（" + a.mobile + "）申请添加您为副卡");
        return ok("申请已提交");
    }

    /** dfuseBm is the applicant, dffkuseBm the one replying, isornot "1" agree / "2" refuse. */
    private JsonObject reply(JsonObject q) {
        Store.User a = s.users.get(str(q, "dfuseBm"));
        Store.User b = s.users.get(str(q, "dffkuseBm"));
        String answer = str(q, "isornot");
        if (a == null || b == null) {
            return Wire.noUser();
        }
        Store.Message asked = null;
        for (Store.Message m : s.messages) {
            if (String.valueOf(m.id).equals(str(q, "dfmsgBm")) && m.owner.equals(b.code)
                    && m.other.equals(a.code) && m.type.equals("1")) {
                asked = m;
            }
        }
        if (asked == null) {
            return fail(404, "该申请不存在或已处理");
        }
        if (answer.equals("1")) {
            if (!s.secondaryOf(a.code).contains(b.code)) {
                s.secondaryOf(a.code).add(b.code);
            }
            asked.type = "0";
            asked.content += "（已同意）";
            s.addMessage(a.code, b.code, "3", b.displayName() + "同意了您的副卡申请");
            return ok("已同意");
        }
        if (answer.equals("2")) {
            asked.type = "0";
            asked.content += "（已拒绝）";
            s.addMessage(a.code, b.code, "2", b.displayName() + "拒绝了您的副卡申请");
            return ok("已拒绝");
        }
        return fail(400, "参数错误");
    }

    private JsonObject secondaryCards(JsonObject q) {
        Store.User a = s.users.get(str(q, "dfuseBm"));
        if (a == null) {
            return Wire.noUser();
        }
        JsonArray arr = new JsonArray();
        List<String> cards = s.secondaryOf(a.code);
        for (int i = 0; i < cards.size(); i++) {
            Store.User b = s.users.get(cards.get(i));
            Store.Card c = s.bankCards.get(b.code);
            JsonObject o = new JsonObject();
            o.addProperty("dffkId", String.valueOf(i + 1));
            o.addProperty("dffkuseBm", b.code);
            o.addProperty("dfuseXm", b.displayName());
            o.addProperty("dfuseSj", b.mobile);
            o.addProperty("dfyhMc", c == null ? "" : c.bank);
            o.addProperty("dfyhkNo", c == null ? "" : c.number);
            arr.add(o);
        }
        return ok("查询成功", Wire.listOrNull(arr));
    }

    /** The user's messages, newest first. */
    private JsonObject messages(JsonObject q) {
        Store.User u = s.users.get(str(q, "dfuseBm"));
        if (u == null) {
            return Wire.noUser();
        }
        JsonArray arr = new JsonArray();
        for (Store.Message m : s.messages) {
            if (m.owner.equals(u.code)) {
                JsonObject o = new JsonObject();
                o.addProperty("dfmsgBm", m.id);
                o.addProperty("dffkuseBm", Integer.parseInt(m.other));
                o.addProperty("dfmsgLb", m.type);
                o.addProperty("dfmsgContent", m.content);
                o.addProperty("dfmsgCjsj", m.time);
                o.addProperty("dfmsgYdzt", "0");
                arr.add(o);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = arr.size() - 1; i >= 0; i--) {
            newestFirst.add(arr.get(i));
        }
        return ok("查询成功", Wire.listOrNull(newestFirst));
    }

    /**
     * dfyeTxje the account: all income less withdrawals; dfyeZsr not withdrawable: today's income,
     * which settles the next day; dfzhYe withdrawable: the difference.
     */
    private JsonObject balance(JsonObject q) {
        Store.User u = s.users.get(str(q, "dfuseBm"));
        if (u == null) {
            return Wire.noUser();
        }
        JsonObject d = new JsonObject();
        d.addProperty("dfuseBm", Integer.parseInt(u.code));
        d.addProperty("dfyeTxje", account(u.code));
        d.addProperty("dfyeZsr", unsettled(u.code));
        d.addProperty("dfzhYe", withdrawable(u.code));
        return ok("查询成功", d);
    }

    private JsonObject withdraw(JsonObject q) {
        Store.User u = s.users.get(str(q, "dfuseBm"));
        if (u == null) {
            return Wire.noUser();
        }
        String text = str(q, "dfuseSqje");
        double amount = text.matches("\\d{1,12}(\\.\\d+)?") ? Double.parseDouble(text) : 0;
        if (amount <= 0) {
            return fail(400, "提现金额必须为大于0的数字");
        }
        if (amount > withdrawable(u.code)) {
            return fail(400, "提现金额超过可提现余额");
        }
        s.withdrawn.put(u.code, s.withdrawn.getOrDefault(u.code, 0.0) + amount);
        return ok("提现申请已提交");
    }

    private double account(String code) {
        return s.sum(Collections.singleton(code), null, null, true) - s.withdrawn.getOrDefault(code, 0.0);
    }

    private double unsettled(String code) {
        LocalDate today = LocalDate.now();
        return s.sum(Collections.singleton(code), today, today, true);
    }

    private double withdrawable(String code) {
        return Math.max(0, account(code) - unsettled(code));
    }
}
