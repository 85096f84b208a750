// Stand-in for the backend's wallet endpoints: balance, transfers, the ledger, withdrawals, recharges (WeChat /
// Alipay requests that are never confirmed), banks and bound cards, and the member's income records.
package stubs.api;

import com.alibaba.fastjson.JSONArray;
import stubs.api.ApiServer.Req;
import stubs.api.ApiState.Card;
import stubs.api.ApiState.Txn;
import stubs.api.ApiState.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.o;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.page;
import static stubs.api.ApiServer.route;

final class WalletApi {
    static void register() {
        route("/api/User/GetAccountAmountForApp", true, r -> ok(o("Amount", r.user.Balance)));
        route("/api/Transfer/TransferApi", true, WalletApi::transfer);
        route("/api/Transfer/TransferList", true, WalletApi::ledger);
        route("/api/Withdraw/SendWithCash", true, WalletApi::withdraw);
        route("/api/Transfer/Recharge", true, WalletApi::recharge);
        route("/api/User/GetBank", true, WalletApi::banks);
        route("/api/Security/GetBindBankInfo", true, WalletApi::cards);
        route("/api/Security/BlankBind", true, WalletApi::bind);
        route("/api/Security/DeleteUserBind", true, WalletApi::unbind);
        route("/api/InCome/GetMyInCome_app", true, WalletApi::income);
    }

    private static ApiState st() { return ApiState.get(); }

    /** A positive amount in yuan from text such as "100" or "100.0", else NaN. */
    private static double amount(String s) {
        try {
            double v = Double.parseDouble(s.trim());
            return v > 0 && !Double.isInfinite(v) ? ApiState.money(v) : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // To another member (account or phone) with the payment password; one ledger entry on each side.
    private static Object transfer(Req r) {
        User u = r.user, to = st().user(r.str("TOUSERNAME"));
        double amount = amount(r.str("AMOUNT"));
        if (Double.isNaN(amount)) return fail("请输入正确的转账金额");
        if (to == null) return fail("收款账户不存在");
        if (to.ID == u.ID) return fail("不能给自己转账");
        if (!u.PayPwd.equals(r.str("PAYPWD"))) return fail("支付密码错误");
        if (u.Balance < amount) return fail("余额不足");
        u.Balance = ApiState.money(u.Balance - amount);
        to.Balance = ApiState.money(to.Balance + amount);
        st().addTxn(u, 3, 1, -amount, "转账给" + to.UserName);
        st().addTxn(to, 3, 1, amount, "收到" + u.UserName + "的转账");
        return ok("转账成功", null);
    }

    // My entries of one kind (state 3/5/7...; absent or "null" = all), newest first, paged.
    private static Object ledger(Req r) {
        List<Txn> l = new ArrayList<>();
        for (Txn t : st().txns) if (t.UserID == r.user.ID && (r.opt("state") == null || r.num("state", -99) == t.State)) l.add(t);
        l.sort(Comparator.comparing((Txn t) -> t.Createtime).thenComparingInt(t -> t.ID).reversed());
        JSONArray a = new JSONArray();
        for (Txn t : page(l, r, "pageindex")) {
            a.add(o("ID", t.ID, "State", t.State, "Menoy", (int) Math.round(t.Menoy), "Status", t.Status, "Remark", t.Remark,
                    "AftCash", (int) Math.round(t.AftCash), "SerialNum", t.SerialNum, "Createtime", t.Createtime));
        }
        return ok(a);
    }

    // To one of my cards with the payment password; debited now, the payout pending (Status 0).
    private static Object withdraw(Req r) {
        User u = r.user;
        Card c = mine(r, r.num("Bid", -1));
        double amount = amount(r.str("AMOUNT"));
        if (r.opt("Bid") == null) return fail("请选择银行卡");
        if (c == null) return fail("银行卡不存在");
        if (Double.isNaN(amount)) return fail("请输入正确的提现金额");
        if (!u.PayPwd.equals(r.str("PAYPWD"))) return fail("支付密码错误");
        if (u.Balance < amount) return fail("余额不足");
        u.Balance = ApiState.money(u.Balance - amount);
        st().addTxn(u, 5, 0, -amount, "提现到" + st().bank(c.BankID).BankName + "尾号" + c.BankNum.substring(c.BankNum.length() - 4));
        return ok("提现申请已提交", null);
    }

    // Amount, a whole number of fen; records a pending recharge and answers the payment request. Nothing ever
    // confirms it.
    private static Object recharge(Req r) {
        double fen = amountOrZero(r.str("amount"));
        String type = r.str("pay_type");
        if (fen <= 0 || fen != Math.rint(fen)) return fail("请输入正确的充值金额");
        if (!type.equals("0") && !type.equals("1")) return fail("不支持的支付方式");
        double yuan = fen / 100;
        Txn t = st().addTxn(r.user, 7, 0, yuan, (type.equals("0") ? "微信" : "支付宝") + "充值（待支付）");
        String now = String.valueOf(System.currentTimeMillis() / 1000), nonce = ApiState.hex(16);
        if (type.equals("0")) {
            String prepay = "wx" + t.SerialNum + ApiState.hex(4);
            // WeChat Pay signs the app payment fields with the merchant's API key appended, and
            // the field set includes appid. This stub hashes only these five fields, with no appid
            // and no key, so only the form of the result, upper-case hex MD5, matches.
            String sign = hash("MD5", "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + now)
                    .toUpperCase();
            return ok(o("partnerid", "1900000109", "prepayid", prepay, "noncestr", nonce, "timestamp", now, "sign", sign,
                    "package", "Sign=WXPay"));
        }
        String biz = "{\"out_trade_no\":\"" + t.SerialNum + "\",\"total_amount\":\"" + String.format("%.2f", yuan)
                + "\",\"subject\":\"账户充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String order = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&format=json&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(ApiState.now()) + "&version=1.0";
        // With sign_type=RSA2, Alipay expects a SHA256withRSA signature made with the merchant's
        // private key and then Base64-encoded. This stub Base64-encodes the hex SHA-256 digest of
        // the order string, so no key is used, and the value follows from the order text alone.
        return ok(order + "&sign=" + enc(Base64.getEncoder().encodeToString(hash("SHA-256", order).getBytes(StandardCharsets.US_ASCII))));
    }
    private static double amountOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
    private static String hash(String alg, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object banks(Req r) {
        JSONArray a = new JSONArray();
        for (ApiState.Bank b : st().banks) a.add(o("BankID", b.BankID, "BankName", b.BankName, "Icon", b.Icon));
        return ok(a);
    }

    // My cards, the default first; 10002 when none is bound.
    private static Object cards(Req r) {
        List<Card> l = new ArrayList<>();
        for (Card c : st().cards) if (c.UserID == r.user.ID) l.add(c);
        if (l.isEmpty()) return fail("暂无绑定的银行卡");
        l.sort(Comparator.comparing((Card c) -> !c.IsDefault).thenComparingInt(c -> c.BID));
        JSONArray a = new JSONArray();
        for (Card c : l) {
            ApiState.Bank b = st().bank(c.BankID);
            a.add(o("BID", c.BID, "Icon", b.Icon, "BankName", b.BankName, "MyProperty", null,
                    "BankNum", "**** **** **** " + c.BankNum.substring(c.BankNum.length() - 4), "IsDefault", c.IsDefault));
        }
        return ok(a);
    }
    private static Card mine(Req r, int bid) {
        for (Card c : st().cards) if (c.BID == bid && c.UserID == r.user.ID) return c;
        return null;
    }

    // With the payment password; at most 5 cards; the first card, or one bound as default, becomes the default.
    private static Object bind(Req r) {
        User u = r.user;
        String num = r.str("BANKCARD").replace(" ", "");
        int count = 0;
        for (Card c : st().cards) {
            if (c.UserID != u.ID) continue;
            count++;
            if (c.BankNum.equals(num)) return fail("该银行卡已绑定");
        }
        if (!u.PayPwd.equals(r.str("PayPwd"))) return fail("支付密码错误");
        if (st().bank(r.num("BANKID", -1)) == null) return fail("请选择开户银行");
        if (!num.matches("\\d{16,19}")) return fail("银行卡号格式不正确");
        if (r.str("REALNAME").isEmpty()) return fail("请填写持卡人姓名");
        if (count >= 5) return fail("最多绑定5张银行卡");
        Card c = new Card();
        c.BID = st().cards.stream().mapToInt(x -> x.BID).max().orElse(0) + 1;
        c.UserID = u.ID;
        c.BankID = r.num("BANKID", -1);
        c.BankNum = num;
        c.RealName = r.str("REALNAME");
        c.Address = r.str("ADDRESS");
        c.IsDefault = count == 0 || Boolean.parseBoolean(r.str("ISDEFAULT"));
        if (c.IsDefault) for (Card x : st().cards) if (x.UserID == u.ID) x.IsDefault = false;
        st().cards.add(c);
        return ok("银行卡绑定成功", null);
    }

    // Unbind one of my cards; if it was the default, the next one takes over.
    private static Object unbind(Req r) {
        Card c = mine(r, r.num("bid", -1));
        if (c == null) return fail("银行卡不存在");
        st().cards.remove(c);
        if (c.IsDefault) {
            for (Card x : st().cards) {
                if (x.UserID == r.user.ID) {
                    x.IsDefault = true;
                    break;
                }
            }
        }
        return ok("解绑成功", null);
    }

    // My income records of the day time=yyyyMMdd (absent = all days), newest first, paged.
    private static Object income(Req r) {
        List<ApiState.Income> l = new ArrayList<>();
        String day = r.opt("time");
        for (ApiState.Income i : st().incomes) {
            if (i.UserID == r.user.ID && (day == null || i.CreateTime.substring(0, 10).replace("-", "").equals(day))) l.add(i);
        }
        l.sort(Comparator.comparing((ApiState.Income i) -> i.CreateTime).thenComparingInt(i -> i.ID).reversed());
        JSONArray a = new JSONArray();
        for (ApiState.Income i : page(l, r, "pageindex")) {
            a.add(o("ID", i.ID, "AID", i.UserID, "Description", i.Description, "BefIncome", (int) Math.round(i.BefIncome),
                    "Remark", i.Remark, "Status", i.Status, "DateVal", i.CreateTime.substring(0, 10), "CreateTime", i.CreateTime,
                    "SerialNum", i.SerialNum, "NowIncome", i.Amount, "AftIncome", ApiState.money(i.BefIncome + i.Amount)));
        }
        return ok(a);
    }
}
