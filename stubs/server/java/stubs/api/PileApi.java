// Stand-in for the backend's "my piles" endpoints: the piles a member bought, their detail, charging sessions,
// income by year (one pile, and all piles), and the acceptance of a finished pile.
package stubs.api;

import com.alibaba.fastjson.JSONArray;
import stubs.api.ApiServer.Req;
import stubs.api.ApiState.Order;
import stubs.api.ApiState.Product;
import stubs.api.ApiState.Session;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.o;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.page;
import static stubs.api.ApiServer.route;

final class PileApi {
    private static final String[] GUN_STATES = {"空闲", "充电中", "故障", "离线"};

    static void register() {
        route("/api/Product/GetMyBuyPile", true, PileApi::myPiles);
        route("/api/Product/GetMyBuyPileDetail", true, PileApi::detail);
        route("/api/Product/GetUseingDetails", true, PileApi::sessions);
        route("/api/Product/GetIncome", true, PileApi::pileIncome);
        route("/api/Product/GetExperienceIncome", true, PileApi::allIncome);
        route("/api/Order/Acceptance_app", true, PileApi::accept);
    }

    private static ApiState st() { return ApiState.get(); }

    /** My pile whose id is the parameter key. */
    private static Product mine(Req r, String key) {
        Product p = st().product(r.num(key, -1));
        return p == null || p.OwnerID != r.user.ID ? null : p;
    }
    private static List<Product> mine(Req r, int status) {
        List<Product> l = new ArrayList<>();
        for (Product p : st().products) {
            boolean match = status == Integer.MIN_VALUE || (status == 5 ? p.BuildStatus != 3 : p.BuildStatus == status);
            if (p.OwnerID == r.user.ID && match) l.add(p);
        }
        return l;
    }

    // My piles by tab: status 5 = not yet operating (BuildStatus other than 3), 3 = operating; others match
    // BuildStatus; absent = all. Newest purchase first.
    private static Object myPiles(Req r) {
        List<Product> l = mine(r, r.opt("status") == null ? Integer.MIN_VALUE : r.num("status", -99));
        l.sort(Comparator.comparing((Product p) -> bought(p)).thenComparingInt(p -> p.Id).reversed());
        JSONArray a = new JSONArray();
        for (Product p : page(l, r, "pageindex")) {
            Order o = st().orderOfProduct(p.Id);
            a.add(o("Pid", p.Id, "ProductName", p.ProductName, "SerialNumber", p.SerialNumber, "BuildStatus", p.BuildStatus,
                    "Style", p.Style, "Power", st().power(p.PowerID).Power, "GunCount", p.GunCount, "Price", p.Price,
                    "AddressInfo", p.AddressInfo, "PhoneImgs", ShopApi.first(p.Images), "PhoneImgsFile", ShopApi.files(p.Images),
                    "CID", o == null ? 0 : o.CID, "Number", number(o), "CreateTime", bought(p), "Income", total(p.Sessions, true)));
        }
        return ok(a);
    }
    private static String bought(Product p) {
        Order o = st().orderOfProduct(p.Id);
        return o == null || o.PayTime == null ? p.CreateTime : o.PayTime;
    }
    private static String number(Order o) {
        return o == null || o.Number == null ? "" : o.Number;
    }

    private static Object detail(Req r) {
        Product p = mine(r, "pid");
        if (p == null) return fail("充电桩不存在");
        Order o = st().orderOfProduct(p.Id);
        JSONArray guns = new JSONArray(), images = new JSONArray();
        for (ApiState.Gun g : p.Guns) {
            guns.add(o("GunName", g.GunName, "GunNumber", g.GunNumber, "GunStatus", g.GunStatus, "GunStatusVal", GUN_STATES[g.GunStatus]));
        }
        for (String url : p.SiteImages) images.add(o("img", url));
        return ok(o("Pid", p.Id, "Position", p.Position, "PhoneImgs", ShopApi.first(p.Images), "BuildStatus", p.BuildStatus,
                "SerialNumber", p.SerialNumber, "Number", number(o), "ProductName", p.ProductName,
                "OperateContractImg", o == null ? null : o.OperateContractImg,
                "BuyContractImg", o == null ? null : o.BuyContractImg,
                "AddressInfo", p.AddressInfo, "Guns", guns, "images", images));
    }

    // The pile's charging sessions, newest first, paged.
    private static Object sessions(Req r) {
        Product p = mine(r, "pid");
        if (p == null) return fail("充电桩不存在");
        List<Session> l = new ArrayList<>(p.Sessions);
        l.sort(Comparator.comparing((Session s) -> s.Stime).reversed());
        JSONArray a = new JSONArray();
        for (Session s : page(l, r, "pageindex")) {
            long min = Duration.between(LocalDateTime.parse(s.Stime, ApiState.TIME), LocalDateTime.parse(s.Etime, ApiState.TIME)).toMinutes();
            a.add(o("ID", s.ID, "GID", s.Gun + 1, "GunName", p.Guns.get(s.Gun).GunName, "Stime", s.Stime, "Etime", s.Etime,
                    "TimeMin", (int) min, "Electricity", s.Electricity, "Amount", s.Amount, "CreateTime", s.Etime));
        }
        return ok(o("PID", p.Id, "SerialNumber", p.SerialNumber, "ProductName", p.ProductName, "Obj", a));
    }

    /** The year asked for; none (or "") means the current year. */
    private static String year(Req r) {
        String y = r.opt("year");
        return y == null ? String.valueOf(LocalDate.now().getYear()) : y;
    }
    private static List<Session> inYear(Product p, String year) {
        List<Session> l = new ArrayList<>();
        for (Session s : p.Sessions) if (s.Stime.startsWith(year + "-")) l.add(s);
        return l;
    }
    private static double total(List<Session> l, boolean amount) {
        double t = 0;
        for (Session s : l) t += amount ? s.Amount : s.Electricity;
        return ApiState.money(t);
    }

    // One pile's income in a year: totals plus one row per month with sessions (newest month first), paged.
    private static Object pileIncome(Req r) {
        Product p = mine(r, "pid");
        if (p == null) return fail("充电桩不存在");
        String year = year(r);
        List<Session> l = inYear(p, year);
        TreeMap<String, List<Session>> months = new TreeMap<>(Comparator.reverseOrder());
        for (Session s : l) months.computeIfAbsent(s.Stime.substring(0, 7), k -> new ArrayList<>()).add(s);
        JSONArray a = new JSONArray();
        for (String m : page(new ArrayList<>(months.keySet()), r, "pageindex")) {
            List<Session> ms = months.get(m);
            a.add(o("PID", p.Id, "Month", m, "Amount", (int) Math.round(total(ms, true)), "Electricity", total(ms, false), "Count", ms.size()));
        }
        return ok(o("PID", p.Id, "Year", year, "AmountSum", (int) Math.round(total(l, true)),
                "ElectricitySum", total(l, false), "PileIncome", a));
    }

    // Every pile of mine with its income and energy in a year; AmountSum over all of them.
    private static Object allIncome(Req r) {
        String year = year(r);
        List<Product> piles = mine(r, Integer.MIN_VALUE);
        piles.sort(Comparator.comparingInt(p -> p.Id));
        double sum = 0;
        for (Product p : piles) sum += total(inYear(p, year), true);
        JSONArray a = new JSONArray();
        for (Product p : page(piles, r, "pageindex")) {
            List<Session> l = inYear(p, year);
            a.add(o("PID", p.Id, "SerialNumber", p.SerialNumber, "ProductName", p.ProductName,
                    "Amount", (int) Math.round(total(l, true)), "Electricity", (int) Math.round(total(l, false))));
        }
        return ok(o("Year", year, "AmountSum", (int) Math.round(sum), "list", a));
    }

    // Acceptance: cid is the id of the pile (ChargeInfoActivity's acceptance button sends its Pid): my pile awaiting
    // acceptance (BuildStatus 2) becomes completed (3); any other is refused.
    private static Object accept(Req r) {
        Product p = mine(r, "cid");
        if (p == null) return fail("充电桩不存在");
        if (p.BuildStatus != 2) return fail("该充电桩不在待验收状态");
        p.BuildStatus = 3;
        return ok("验收成功", null);
    }
}
