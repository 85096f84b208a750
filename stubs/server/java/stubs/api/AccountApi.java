// Stand-in for the backend's account and profile endpoints (version check and APK, login, SMS codes, register,
// passwords, real-name verification, profile, team, nickname/avatar, feedback, about us, invite page).
package stubs.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubs.api.ApiServer.Raw;
import stubs.api.ApiServer.Req;
import stubs.api.ApiState.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.o;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.prefix;
import static stubs.api.ApiServer.route;

final class AccountApi {
    private static final String SHARE_HOST = "http://api.member-system.example";

    static void register() {
        route("/api/User/GetSysVersion", false, AccountApi::version);
        route("/api/User/PostLogin_app", false, AccountApi::login);
        route("/api/User/SendPhone", false, AccountApi::sendPhone);
        route("/api/User/PostRegistered", false, AccountApi::registered);
        route("/api/User/EditPwd_app", false, AccountApi::resetPassword);
        route("/api/User/EditUserInfoPassword", true, AccountApi::changePassword);
        route("/api/User/UpdateRealNameForApp", true, AccountApi::realName);
        route("/api/User/GetUserInviter_app", true, AccountApi::profile);
        route("/api/User/GetUserInfo_App", true, AccountApi::team);
        route("/api/User/UpdateIconAndNicknameForApp", true, AccountApi::iconAndNickname);
        route("/api/SysMsg/AddFeedback", true, AccountApi::feedback);
        route("/api/SysMsg/AboutUs", true, r -> ok(ApiState.get().aboutUs));
        prefix("/download/", false, AccountApi::apk);
        prefix("/share", false, AccountApi::sharePage);
    }

    private static ApiState st() { return ApiState.get(); }

    // The published version record.
    private static Object version(Req r) {
        ApiState.AppVersion v = st().version;
        return ok(o("ID", v.ID, "Version", v.Version, "InVersion", v.InVersion, "Status", v.Status, "IsUpdate", v.IsUpdate,
                "Remark", v.Remark, "URL", v.URL, "Createtime", v.Createtime));
    }

    // The APK behind version.URL; an empty zip archive until a test sets ApiState.apk.
    private static Object apk(Req r) {
        byte[] b = st().apk != null ? st().apk : new byte[]{0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return new Raw(200, "application/vnd.android.package-archive", b);
    }

    // Account (user name or phone) and password -> Token.
    private static Object login(Req r) {
        String account = r.str("Account"), pwd = r.str("Pwd");
        if (account.isEmpty() || pwd.isEmpty()) return fail("请输入账号和密码");
        User u = st().user(account);
        if (u == null) return fail("账号不存在");
        if (!u.Pwd.equals(pwd)) return fail("密码错误");
        return ok("登录成功", o("Token", st().issueToken(account), "UserName", u.UserName));
    }

    // SMS code: types 1 = registration (phone must be new), 4 = password reset (phone must exist).
    private static Object sendPhone(Req r) {
        String phone = r.str("phone"), types = r.str("types");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        User u = st().user(phone);
        if (types.equals("1") && u != null) return fail("该手机号已注册");
        if (types.equals("4") && u == null) return fail("该手机号未注册");
        if (!types.equals("1") && !types.equals("4")) return fail("验证码类型错误");
        String code = st().newCode(phone, types);
        // The code is only printed to standard output here, where a test can also read it through
        // ApiState.lastCode. Unlike a real SMS service, no text message is sent to the phone.
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    // New member; the payment password starts equal to the login password.
    private static Object registered(Req r) {
        String name = r.str("UserName"), phone = r.str("Phon"), pwd = r.str("Pwd"), parent = r.str("ParentCode"), code = r.str("PhonCode");
        if (name.isEmpty() || phone.isEmpty() || pwd.isEmpty() || code.isEmpty()) return fail("请填写完整的注册信息");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (st().user(name) != null) return fail("该账号已存在");
        if (st().user(phone) != null) return fail("该手机号已注册");
        User inviter = null;
        if (!parent.isEmpty()) {
            inviter = byInviteCode(parent);
            if (inviter == null) return fail("邀请码不存在");
        }
        if (!st().useCode(phone, "1", code)) return fail("验证码错误或已过期");
        User u = new User();
        u.ID = st().users.stream().mapToInt(x -> x.ID).max().orElse(0) + 1;
        u.UserName = name;
        u.Phone = phone;
        u.Pwd = pwd;
        u.PayPwd = pwd;
        u.NickName = u.Icon = u.RealName = u.IDCard = u.Address = u.Sex = u.Birthday = "";
        u.ParentID = inviter == null ? 0 : inviter.ID;
        u.Createtime = ApiState.now();
        do {
            u.InviteCode = ApiState.hex(3).toUpperCase();
        } while (byInviteCode(u.InviteCode) != null);
        st().users.add(u);
        return ok("注册成功", null);
    }
    private static User byInviteCode(String code) {
        for (User u : st().users) if (code.equalsIgnoreCase(u.InviteCode)) return u;
        return null;
    }

    // Forgotten login password, with a types=4 code.
    private static Object resetPassword(Req r) {
        String phone = r.str("phone"), code = r.str("code"), pwd = r.str("NPwd");
        User u = st().user(phone);
        if (u == null) return fail("该手机号未注册");
        if (pwd.isEmpty()) return fail("请输入新密码");
        if (!st().useCode(phone, "4", code)) return fail("验证码错误或已过期");
        u.Pwd = pwd;
        st().revokeTokens(u);
        return ok("密码修改成功", null);
    }

    // Types 0 = login password (logs out everywhere), 1 = payment password; the old one must match.
    private static Object changePassword(Req r) {
        String type = r.str("Types"), old = r.str("YPwd"), pwd = r.str("NPwd");
        User u = r.user;
        if (!type.equals("0") && !type.equals("1")) return fail("密码类型错误");
        if (pwd.isEmpty()) return fail("请输入新密码");
        if (!old.equals(type.equals("0") ? u.Pwd : u.PayPwd)) return fail("原密码错误");
        if (type.equals("0")) {
            u.Pwd = pwd;
            st().revokeTokens(u);
        } else {
            u.PayPwd = pwd;
        }
        return ok("密码修改成功", null);
    }

    // Real-name verification (RenZhengActivity): the member goes to 1 (under review).
    private static Object realName(Req r) {
        String name = r.str("RealName"), card = r.str("IDCard");
        if (name.isEmpty() || card.isEmpty()) return fail("请填写真实姓名和身份证号");
        r.user.RealName = name;
        r.user.IDCard = card;
        r.user.IsRealVerified = 1;
        return ok("提交成功，请等待审核", null);
    }

    // The Mine tab's profile, with the computed Cash, Income, PileSum and TeamPop.
    private static Object profile(Req r) {
        User u = r.user;
        return ok(o("ShareUrl", SHARE_HOST + "/share?code=" + u.InviteCode, "PileSum", piles(u), "Income", (int) Math.round(income(u)),
                "Cash", u.Balance, "IsRealVerified", u.IsRealVerified, "InviteCode", u.InviteCode, "UserIcon", u.Icon,
                "Nicknme", u.NickName, "TeamPop", team(u).size(), "Createtime", u.Createtime, "Address", u.Address,
                "RealName", u.RealName, "IDCard", u.IDCard, "sex", u.Sex, "birthday", u.Birthday, "Name", u.UserName, "Phone", u.Phone));
    }

    // Me, my inviter (PUser) and the members I invited with their piles and scores (TeamScore = their paid orders' amount).
    private static Object team(Req r) {
        User u = r.user;
        JSONArray list = new JSONArray();
        int scores = 0;
        for (User m : team(u)) {
            int score = 0;
            for (ApiState.Order o : st().orders) if (o.UserID == m.ID && o.Status == 1) score += o.Amount;
            scores += score;
            list.add(o("UserName", m.UserName, "NickName", m.NickName, "UserIcon", m.Icon, "TeamPop", team(m).size(),
                    "TeamPile", (double) piles(m), "CreateTime", m.Createtime, "TeamScore", score));
        }
        User p = st().userById(u.ParentID);
        JSONObject pUser = p == null ? o("Uname", "", "Nickname", "", "UserIcon", "", "Createtime", "")
                : o("Uname", p.UserName, "Nickname", p.NickName, "UserIcon", p.Icon, "Createtime", p.Createtime);
        return ok(o("MyInfo", o("Name", u.UserName, "Nicknme", u.NickName, "UserIcon", u.Icon, "TeamPop", list.size(),
                        "PileSum", (double) piles(u), "Income", (int) Math.round(income(u)), "Cash", (int) u.Balance,
                        "Phone", u.Phone, "Createtime", u.Createtime),
                "MyTeam", o("TeamScores", scores, "list", list), "PUser", pUser));
    }

    // Only the non-empty one of NickName / Icon (a base64 data URI, or an uploaded file) changes.
    private static Object iconAndNickname(Req r) {
        String nick = r.str("NickName");
        byte[] icon = ApiServer.image(r, "Icon");
        if (nick.isEmpty() && icon == null) {
            return fail(r.str("Icon").isEmpty() && r.files.isEmpty() ? "请输入昵称或选择头像" : "头像图片无法识别");
        }
        if (!nick.isEmpty()) r.user.NickName = nick;
        if (icon != null) r.user.Icon = "http://api.member-service.example" + st().storeUpload("icon_" + r.user.ID, icon);
        return ok("修改成功", o("NickName", r.user.NickName, "Icon", r.user.Icon == null || r.user.Icon.isEmpty() ? null : r.user.Icon));
    }

    private static Object feedback(Req r) {
        if (r.str("Content").isEmpty()) return fail("请填写反馈内容");
        if (r.str("Connection").isEmpty()) return fail("请填写联系方式");
        ApiState.Feedback f = new ApiState.Feedback();
        f.ID = st().feedbacks.size() + 1;
        f.UserID = r.user.ID;
        f.FBtype = r.str("FBtype");
        f.Title = r.str("Title");
        f.Content = r.str("Content");
        f.Annex = r.str("Annex");
        f.Connection = r.str("Connection");
        f.CreateTime = ApiState.now();
        st().feedbacks.add(f);
        return ok("感谢您的反馈", null);
    }

    // The ShareUrl page: the inviter and the invite code to register with.
    private static Object sharePage(Req r) {
        User inviter = byInviteCode(r.str("code"));
        if (inviter == null) return new Raw(404, "text/plain", "邀请码不存在".getBytes(StandardCharsets.UTF_8));
        return ApiServer.html("<html><body><h2>邀请注册</h2><p>" + inviter.NickName + " 邀请您注册会员</p><p>邀请码：" + inviter.InviteCode
                + "</p></body></html>");
    }

    static int piles(User u) {
        int n = 0;
        for (ApiState.Product p : st().products) if (p.OwnerID == u.ID) n++;
        return n;
    }
    static double income(User u) {
        double s = 0;
        for (ApiState.Income i : st().incomes) if (i.UserID == u.ID) s += i.Amount;
        return s;
    }
    static List<User> team(User u) {
        List<User> l = new ArrayList<>();
        for (User m : st().users) if (m.ParentID == u.ID) l.add(m);
        return l;
    }
}
