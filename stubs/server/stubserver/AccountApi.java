// Stand-in for the app's backend, which can't be had here: SMS codes, accounts and user data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Pattern;

import static stubserver.Wire.fail;
import static stubserver.Wire.ok;
import static stubserver.Wire.str;

/** dfcodemanage/insertCode and the dfusermanage account calls. */
final class AccountApi {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private final Store s;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Wire.Handler> r) {
        r.put("dfcodemanage/insertCode", this::sendCode);
        r.put("dfusermanage/register", this::registerUser);
        r.put("dfusermanage/user_login", this::login);
        r.put("dfusermanage/get_user", this::getUser);
        r.put("dfusermanage/update_user", this::updateUser);
        r.put("dfusermanage/update_user1", this::certify);
        r.put("dfusermanage/own_sj", this::mobileExists);
        r.put("dfusermanage/modify_mm", this::resetPassword);
        r.put("dfusermanage/modify_sj", this::changeMobile);
        r.put("dfusermanage/getEWM3", this::qrCode);
    }

    /** DFYZMLB "1" register, "2" reset password or new mobile; a fresh 6-digit code each time. */
    private JsonObject sendCode(JsonObject q) {
        String mobile = str(q, "DFUSE_SJ");
        String type = str(q, "DFYZMLB");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(400, "手机号格式不正确");
        }
        if (!type.equals("1") && !type.equals("2")) {
            return fail(400, "验证码类型错误");
        }
        if (type.equals("1") && s.byMobile(mobile) != null) {
            return fail(400, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(mobile + "|" + type, code);
        s.lastSms.put(mobile, code);
        JsonObject o = ok("验证码已发送");
        o.addProperty("messageCode", code);
        return o;
    }

    /** True (and the code used up) when code is the last one sent to mobile for that type. */
    private boolean useCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (code.isEmpty() || !code.equals(s.smsCodes.get(key))) {
            return false;
        }
        s.smsCodes.remove(key);
        return true;
    }

    private JsonObject registerUser(JsonObject q) {
        String name = str(q, "DFUSE_MC");
        String mobile = str(q, "DFUSE_SJ");
        String area = str(q, "DFSHENGSHIXIANBM");
        String invite = str(q, "DFYQ_BM");
        String password = str(q, "DFUSE_MM");
        if (name.isEmpty() || password.isEmpty()) {
            return fail(400, "昵称和密码不能为空");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(400, "手机号格式不正确");
        }
        if (!area.matches("\\d{6}")) {
            return fail(400, "请选择所在区域");
        }
        if (s.byMobile(mobile) != null) {
            return fail(400, "该手机号已注册");
        }
        Store.User upper = invite.isEmpty() ? null : s.byInvite(invite);
        if (!invite.isEmpty() && upper == null) {
            return fail(400, "邀请码不存在");
        }
        if (!useCode(mobile, "1", str(q, "DFMSG_CODE"))) {
            return fail(400, "验证码错误");
        }
        int max = 10000;
        for (String code : s.users.keySet()) {
            max = Math.max(max, Integer.parseInt(code));
        }
        Store.User u = new Store.User();
        u.code = String.valueOf(max + 1);
        u.nickname = name;
        u.mobile = mobile;
        u.password = password;
        u.gender = "1";
        u.area = area;
        u.upper = upper == null ? "0" : upper.code;
        u.joined = LocalDate.now();
        u.invite = s.newInvite(area);
        u.photo = s.putImage("u" + u.code + ".png", Images.solid(96, 96, u.colour));
        s.users.put(u.code, u);
        return ok("注册成功");
    }

    private JsonObject login(JsonObject q) {
        Store.User u = s.byMobile(str(q, "DFUSE_SJ"));
        if (u == null) {
            return fail(400, "该手机号未注册");
        }
        if (!u.password.equals(str(q, "DFUSE_MM"))) {
            return fail(400, "密码错误");
        }
        JsonObject d = new JsonObject();
        d.addProperty("DFUSE_BM", u.code);
        d.addProperty("DFUSE_MC", u.nickname);
        d.addProperty("DFUSE_TPLJ", u.photo);
        return ok("登录成功", d);
    }

    private JsonObject getUser(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        if (u == null) {
            return Wire.noUser();
        }
        JsonObject d = new JsonObject();
        d.addProperty("DFUSE_MC", u.nickname);
        d.addProperty("DFUSE_SJ", u.mobile);
        d.addProperty("DFUSE_XB", u.gender);
        d.addProperty("DFSFCSQXBM", u.area);
        d.addProperty("DFYQ_BM", u.invite);
        // The upper user's invitation code, "0" when there is none.
        d.addProperty("DFSJ_BM", s.users.containsKey(u.upper) ? s.users.get(u.upper).invite : "0");
        d.addProperty("DFJG_MC", u.org);
        d.addProperty("DFRZ_BZ", u.certified);
        d.addProperty("DFUSE_TPLJ", u.photo);
        d.addProperty("DFUSE_XM", u.realName);
        d.addProperty("DFUSE_ZJHM", u.idNo);
        d.addProperty("pic1", u.pic1);
        d.addProperty("pic2", u.pic2);
        d.addProperty("DFUSE_XLTPLJ", u.diploma);
        return ok("查询成功", d);
    }

    /**
     * Photo only (DFUSE_BM, DFUSE_TPLJ) or the whole form (+ DFUSE_MC, DFUSE_XB, DFSJ_BM). DFSJ_BM
     * "_" means no upper user; otherwise it names the upper by invitation code (or user code), and
     * get_user answers DFSJ_BM with that upper user's invitation code.
     */
    private JsonObject updateUser(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        if (u == null) {
            return Wire.noUser();
        }
        String nickname = str(q, "DFUSE_MC");
        String gender = str(q, "DFUSE_XB");
        String upperText = str(q, "DFSJ_BM");
        String upper = null;
        if (q.has("DFUSE_XB") && !gender.equals("0") && !gender.equals("1")) {
            return fail(400, "性别参数错误");
        }
        if (q.has("DFUSE_MC") && nickname.isEmpty()) {
            return fail(400, "昵称不能为空");
        }
        if (upperText.equals("_") || upperText.equals("0")) {
            upper = "0";
        } else if (!upperText.isEmpty()) {
            Store.User up = s.users.containsKey(upperText) ? s.users.get(upperText) : s.byInvite(upperText);
            if (up == null) {
                return fail(400, "上级邀请码不存在");
            }
            if (up == u || Store.codes(s.downline(u.code)).contains(up.code)) {
                return fail(400, "不能将自己或自己的下级设为上级");
            }
            upper = up.code;
        }
        if (!nickname.isEmpty()) {
            u.nickname = nickname;
        }
        if (!gender.isEmpty()) {
            u.gender = gender;
        }
        if (upper != null) {
            u.upper = upper;
        }
        if (!str(q, "DFUSE_TPLJ").isEmpty()) {
            u.photo = str(q, "DFUSE_TPLJ");
        }
        return ok("修改成功");
    }

    /** Real-name certification: no reviewer here, so complete details certify at once. */
    private JsonObject certify(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        if (u == null) {
            return Wire.noUser();
        }
        if ("1".equals(u.certified)) {
            return fail(400, "您已通过实名认证");
        }
        String pic1 = "";
        String pic2 = "";
        JsonElement links = q.get("DFUSE_ZJLJ");
        if (links != null && links.isJsonArray() && ((JsonArray) links).size() > 0
                && ((JsonArray) links).get(0).isJsonObject()) {
            JsonObject first = ((JsonArray) links).get(0).getAsJsonObject();
            pic1 = str(first, "pic1");
            pic2 = str(first, "pic2");
        }
        String name = str(q, "DFUSE_XM");
        String idNo = str(q, "DFUSE_ZJHM");
        String diploma = str(q, "DFUSE_XLTPLJ");
        if (name.isEmpty() || idNo.isEmpty() || diploma.isEmpty() || pic1.isEmpty() || pic2.isEmpty()) {
            return fail(400, "认证资料不完整，请填写姓名、身份证号并上传三张照片");
        }
        u.realName = name;
        u.idNo = idNo;
        u.diploma = diploma;
        u.pic1 = pic1;
        u.pic2 = pic2;
        u.certified = "1";
        return ok("实名认证成功");
    }

    private JsonObject mobileExists(JsonObject q) {
        Store.User u = s.byMobile(str(q, "DFUSE_SJ"));
        if (u == null) {
            return fail(404, "该手机号未绑定账号");
        }
        JsonObject o = ok("该手机号已绑定账号");
        o.addProperty("DFUSE_SJ", u.mobile);
        return o;
    }

    private JsonObject resetPassword(JsonObject q) {
        String mobile = str(q, "DFUSE_SJ");
        String password = str(q, "DFUSE_MM");
        Store.User u = s.byMobile(mobile);
        if (u == null) {
            return fail(404, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return fail(400, "密码不能为空");
        }
        if (!useCode(mobile, "2", str(q, "DFMSG_CODE"))) {
            return fail(400, "验证码错误");
        }
        u.password = password;
        return ok("密码修改成功");
    }

    private JsonObject changeMobile(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        String mobile = str(q, "DFUSE_SJ");
        if (u == null) {
            return Wire.noUser();
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return fail(400, "手机号格式不正确");
        }
        if (mobile.equals(u.mobile)) {
            return fail(400, "新手机号与原手机号相同");
        }
        if (s.byMobile(mobile) != null) {
            return fail(400, "该手机号已被其他账号绑定");
        }
        if (!useCode(mobile, "2", str(q, "DFMSG_CODE"))) {
            return fail(400, "验证码错误");
        }
        u.mobile = mobile;
        return ok("手机号修改成功");
    }

    /** The invitation code and a QR code PNG of it, served under img/. */
    private JsonObject qrCode(JsonObject q) {
        Store.User u = s.users.get(str(q, "DFUSE_BM"));
        if (u == null) {
            return Wire.noUser();
        }
        JsonObject d = new JsonObject();
        d.addProperty("dfyqBm", u.invite);
        d.addProperty("dizhi", s.putImage("qr_" + u.code + ".png", Images.qr(u.invite, 300)));
        return ok("查询成功", d);
    }
}
