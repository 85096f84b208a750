// Stand-in for the backend's home, news, messages, product, region, cart, order and contract endpoints, and
// the contract pages (templates and signed copies) the orders point at.
package stubs.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubs.api.ApiServer.Raw;
import stubs.api.ApiServer.Req;
import stubs.api.ApiState.Order;
import stubs.api.ApiState.Product;
import stubs.api.ApiState.User;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.o;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.page;
import static stubs.api.ApiServer.prefix;
import static stubs.api.ApiServer.route;

final class ShopApi {
    static final String CONTRACT_HOST = "http://api.member-system.example";

    static void register() {
        route("/api/SysMsg/GetSysBannersPage", true, ShopApi::banners);
        route("/api/News/GetAllnews", true, ShopApi::news);
        prefix("/api/News/GetArticle/", false, ShopApi::article);
        route("/api/SysMsg/GetSysMsg", true, ShopApi::messages);
        route("/api/Product/GetPorduct_Pile_List", true, ShopApi::products);
        route("/api/User/GetProvince", true, r -> regions(0));
        route("/api/User/GetCity", true, r -> regions(r.num("province_ID", -1)));
        route("/api/User/GetArea", true, r -> regions(r.num("Area_ID", -1)));
        route("/api/Product/SelPowerStation", true, ShopApi::stations);
        route("/api/Product/SelPile_Power", true, ShopApi::powers);
        route("/api/Product/GetPorduct_Pile", true, ShopApi::product);
        route("/api/Order/AddShopping_Cart", true, ShopApi::addCart);
        route("/api/Order/GetShopping_Cart", true, ShopApi::cart);
        route("/api/Order/DelShopping_Cart", true, ShopApi::delCart);
        route("/api/Order/PlaceOrder", true, ShopApi::placeOrder);
        route("/api/Order/GetOrder", true, ShopApi::getOrder);
        route("/api/Order/PayOrder", true, ShopApi::payOrder);
        route("/api/Order/GetOrderList", true, ShopApi::orderList);
        route("/api/Order/AddContract_Pile", true, ShopApi::sign);
        prefix("/contract/", false, ShopApi::contractPage);
    }

    private static ApiState st() { return ApiState.get(); }

    // Banners grouped by position 1/2/3 into type1/type2/type3, by sort.
    private static Object banners(Req r) {
        JSONObject out = new JSONObject(true);
        for (int pos = 1; pos <= 3; pos++) {
            List<ApiState.Banner> l = new ArrayList<>();
            for (ApiState.Banner b : st().banners) {
                if (b.postion == pos && (r.opt("postion") == null || r.num("postion", 0) == pos)) l.add(b);
            }
            l.sort(Comparator.comparingInt(b -> b.sort));
            JSONArray a = new JSONArray();
            for (ApiState.Banner b : page(l, r, "pageindex")) {
                a.add(o("BID", b.BID, "BName", b.BName, "Remark", b.Remark, "URL", b.URL, "postion", b.postion, "Btype", b.Btype,
                        "Auto", 1, "Push", 0, "BusinessID", b.BusinessID, "Image1", b.Image1, "Image1Files", null, "Image2", b.Image2,
                        "Image2Files", null, "Createtime", b.Createtime, "sort", b.sort));
            }
            out.put("type" + pos, a);
        }
        return ok(out);
    }

    // Title contains / type equals when given, newest first, paged.
    private static Object news(Req r) {
        List<ApiState.News> l = new ArrayList<>();
        for (ApiState.News n : st().news) {
            if ((r.opt("title") == null || n.Title.contains(r.str("title"))) && (r.opt("type") == null || r.str("type").equals(n.type))) l.add(n);
        }
        l.sort(Comparator.comparing((ApiState.News n) -> n.CreateTime).thenComparingInt(n -> n.Id).reversed());
        JSONArray a = new JSONArray();
        for (ApiState.News n : page(l, r, "pageindex")) a.add(news(n));
        return ok(a);
    }
    private static JSONObject news(ApiState.News n) {
        return o("Id", n.Id, "Title", n.Title, "Author", n.Author, "Introduction", n.Introduction, "CreateTime", n.CreateTime,
                "Views", n.Views, "Navmap", n.Navmap, "Article", n.Article, "type", n.type, "Videolink", null, "Nid", null,
                "NavmapFiles", files(n.Navmap));
    }

    // One article as a one-element array; a public link, so no token is needed. Counts a view.
    private static Object article(Req r) {
        for (ApiState.News n : st().news) {
            if (String.valueOf(n.Id).equals(r.rest)) {
                n.Views++;
                JSONArray a = new JSONArray();
                a.add(news(n));
                return ok(a);
            }
        }
        return fail("文章不存在");
    }

    // Broadcast messages and the caller's own, newest first; paged by pageNumber.
    private static Object messages(Req r) {
        List<ApiState.Message> l = new ArrayList<>();
        for (ApiState.Message m : st().messages) if (m.UserID == 0 || m.UserID == r.user.ID) l.add(m);
        l.sort(Comparator.comparing((ApiState.Message m) -> m.CreateTime).reversed());
        JSONArray a = new JSONArray();
        for (ApiState.Message m : page(l, r, "pageNumber")) a.add(o("ID", m.ID, "Title", m.Title, "Content", m.Content, "CreateTime", m.CreateTime));
        return ok(a);
    }

    // Piles for sale, filtered; "null"/absent means no filter.
    private static Object products(Req r) {
        List<Product> l = new ArrayList<>();
        String parm = r.opt("parm");
        for (Product p : st().products) {
            if (!st().forSale(p)) continue;
            if (parm != null && !(p.ProductName.contains(parm) || p.SerialNumber.contains(parm) || p.Title.contains(parm)
                    || p.AddressInfo.contains(parm))) continue;
            if (!is(r, "ProvinceID", p.ProvinceID) || !is(r, "CityID", p.CityID) || !is(r, "CountyID", p.CountyID) || !is(r, "SID", p.SID)
                    || !is(r, "BuildStatus", p.BuildStatus) || !is(r, "Style", p.Style) || !is(r, "PowerId", p.PowerID)) continue;
            l.add(p);
        }
        JSONArray a = new JSONArray();
        for (Product p : page(l, r, "pageindex")) a.add(product(p));
        return ok(a);
    }
    private static boolean is(Req r, String key, int value) {
        return r.opt(key) == null || r.num(key, Integer.MIN_VALUE) == value;
    }

    /** One pile with every key the list, detail and cart beans read (both spellings of the image list). */
    static JSONObject product(Product p) {
        ApiState.Station s = st().station(p.SID);
        ApiState.Power pw = st().power(p.PowerID);
        return o("Id", p.Id, "ProductName", p.ProductName, "Title", p.Title, "SerialNumber", p.SerialNumber, "Price", p.Price,
                "Style", p.Style, "Power", pw == null ? 0 : pw.Power, "PowerID", p.PowerID, "BuildStatus", p.BuildStatus,
                "GunCount", p.GunCount, "HasLED", p.HasLED, "Visits", p.Visits, "AddressInfo", p.AddressInfo, "Position", p.Position,
                "ProvinceID", p.ProvinceID, "CityID", p.CityID, "CountyID", p.CountyID, "CityName", st().regionName(p.CityID),
                "SID", p.SID, "SName", s == null ? "" : s.StationName, "CreateTime", p.CreateTime,
                "PhoneImgs", first(p.Images), "PhoneImgsFile", files(p.Images), "PhoneImgsFlies", files(p.Images));
    }
    static JSONArray files(List<String> urls) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < urls.size(); i++) a.add(o("id", String.valueOf(i + 1), "url", urls.get(i), "Name", null));
        return a;
    }
    static JSONArray files(String url) {
        List<String> l = new ArrayList<>();
        if (url != null) l.add(url);
        return files(l);
    }
    static String first(List<String> l) {
        return l.isEmpty() ? "" : l.get(0);
    }

    // Children of a region (0 = provinces); GetArea's Area_ID carries the parent city.
    private static Object regions(int parent) {
        JSONArray a = new JSONArray();
        for (ApiState.Region g : st().regions) if (g.ParentID == parent) a.add(o("ID", g.ID, "Name", g.Name));
        return a.isEmpty() ? fail("暂无地区信息") : ok(a);
    }

    // Stations in a district (cid), or in a city when given one.
    private static Object stations(Req r) {
        int cid = r.num("cid", -1);
        JSONArray a = new JSONArray();
        for (ApiState.Station s : st().stations) {
            if (s.CountyID == cid || parentOf(s.CountyID) == cid) a.add(o("SID", s.SID, "StationName", s.StationName));
        }
        return a.isEmpty() ? fail("暂无充电站信息") : ok(a);
    }
    private static int parentOf(int region) {
        for (ApiState.Region g : st().regions) if (g.ID == region) return g.ParentID;
        return -1;
    }

    private static Object powers(Req r) {
        JSONArray a = new JSONArray();
        for (ApiState.Power p : st().powers) a.add(o("ID", p.ID, "Power", p.Power));
        return ok(a);
    }

    // The detail, counting a visit.
    private static Object product(Req r) {
        Product p = st().product(r.num("pid", -1));
        if (p == null) return fail("产品不存在");
        p.Visits++;
        JSONObject j = product(p);
        j.put("Detail", p.Detail);
        j.put("Program", p.Program);
        j.put("LiveImg", p.LiveImg);
        return ok(j);
    }

    // The cart holds piles still for sale, one of each.
    private static Object addCart(Req r) {
        Product p = st().product(r.num("pid", -1));
        if (p == null) return fail("产品不存在");
        if (!st().forSale(p)) return fail("该充电桩已售出");
        List<Integer> cart = st().cart(r.user);
        if (cart.contains(p.Id)) return fail("该充电桩已在购物车中");
        cart.add(p.Id);
        return ok("成功添加到购物车", null);
    }
    private static Object cart(Req r) {
        List<Integer> cart = st().cart(r.user);
        cart.removeIf(id -> st().product(id) == null || !st().forSale(st().product(id)));
        JSONArray a = new JSONArray();
        for (int id : cart) {
            JSONObject j = product(st().product(id));
            j.put("Checked", true);
            a.add(j);
        }
        return ok(a);
    }
    private static Object delCart(Req r) {
        if (!st().cart(r.user).remove((Integer) r.num("pid", -1))) return fail("购物车中没有该充电桩");
        return ok("删除成功", null);
    }

    // An unpaid order for the listed piles; amount and count come from the piles, not from the client.
    private static Object placeOrder(Req r) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : r.str("pids").split(",")) {
            if (s.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                return fail("产品不存在");
            }
        }
        if (ids.isEmpty()) return fail("请选择要购买的充电桩");
        int amount = 0;
        for (int id : ids) {
            Product p = st().product(id);
            if (p == null) return fail("产品不存在");
            if (!st().forSale(p)) return fail(p.ProductName + "已售出");
            amount += p.Price;
        }
        Order o = new Order();
        o.OID = st().orders.stream().mapToInt(x -> x.OID).max().orElse(0) + 1;
        o.CID = 9000 + o.OID;
        o.UserID = r.user.ID;
        o.Pids.addAll(ids);
        o.Amount = amount;
        o.CreateTime = ApiState.now();
        o.ExpiredTime = LocalDateTime.now().plusMinutes(st().orderMinutes).format(ApiState.TIME);
        o.SN = "SN" + o.CreateTime.replaceAll("\\D", "") + String.format("%04d", o.OID);
        st().orders.add(o);
        st().cart(r.user).removeAll(ids);
        return ok("下单成功", order(o));
    }

    /** The order as CreateOrderResponse reads it; OutTime is the seconds left to pay. */
    static JSONObject order(Order o) {
        JSONArray items = new JSONArray();
        for (int id : o.Pids) {
            Product p = st().product(id);
            items.add(o("Id", p.Id, "SerialNumber", p.SerialNumber, "ProductName", p.ProductName, "GunCount", p.GunCount, "Sum", 1,
                    "Price", p.Price, "PhoneImgs", first(p.Images), "Style", p.Style, "AddressInfo", p.AddressInfo, "PhoneFiles", files(p.Images)));
        }
        long left = o.Status != 0 ? 0 : Math.max(0, Duration.between(LocalDateTime.now(), LocalDateTime.parse(o.ExpiredTime, ApiState.TIME)).getSeconds());
        return o("OID", o.OID, "SN", o.SN, "CreateTime", o.CreateTime, "Amount", o.Amount, "Status", o.Status, "PayTime", o.PayTime,
                "ExpiredTime", o.ExpiredTime, "Sum", o.Pids.size(), "OutTime", (int) left, "CID", o.CID, "Contract_State", o.Contract_State,
                "OperateContractImg", o.OperateContractImg, "BuyContractImg", o.BuyContractImg,
                "OperateContractImg_Mode", CONTRACT_HOST + "/contract/operate.html?cid=" + o.CID,
                "BuyContractImg_Mode", CONTRACT_HOST + "/contract/buy.html?cid=" + o.CID, "PorductPile", items);
    }
    private static Order mine(Req r, int oid) {
        Order o = st().order(oid);
        return o == null || o.UserID != r.user.ID ? null : o;
    }

    private static Object getOrder(Req r) {
        Order o = mine(r, r.num("oid", -1));
        return o == null ? fail("订单不存在") : ok(order(o));
    }

    // Pay from the balance with the payment password; the piles become the buyer's.
    private static Object payOrder(Req r) {
        Order o = mine(r, r.num("OId", -1));
        User u = r.user;
        if (o == null) return fail("订单不存在");
        if (o.Status == 1) return fail("订单已支付");
        if (o.Status != 0) return fail("订单已失效");
        if (!u.PayPwd.equals(r.str("PayPwd"))) return fail("支付密码错误");
        if (u.Balance < o.Amount) return fail("余额不足");
        u.Balance = ApiState.money(u.Balance - o.Amount);
        st().addTxn(u, 1, 1, -o.Amount, "购买充电桩（订单" + o.SN + "）");
        o.Status = 1;
        o.PayTime = ApiState.now();
        for (int id : o.Pids) st().product(id).OwnerID = u.ID;
        return ok("支付成功", null);
    }

    // My orders with that Status (absent = all), newest first.
    private static Object orderList(Req r) {
        List<Order> l = new ArrayList<>();
        for (Order o : st().orders) if (o.UserID == r.user.ID && (r.opt("Status") == null || r.num("Status", 9) == o.Status)) l.add(o);
        l.sort(Comparator.comparing((Order o) -> o.CreateTime).thenComparingInt(o -> o.OID).reversed());
        JSONArray a = new JSONArray();
        for (Order o : page(l, r, "pageindex")) {
            int ac = 0, dc = 0;
            for (int id : o.Pids) if (st().product(id).Style == 0) ac++; else dc++;
            Product first = st().product(o.Pids.get(0));
            a.add(o("OID", o.OID, "SN", o.SN, "Title", first.ProductName + (o.Pids.size() > 1 ? "等" + o.Pids.size() + "件" : ""),
                    "ACsum", ac, "DCsum", dc, "Amount", o.Amount, "Sum", o.Pids.size(), "Status", o.Status, "CreateTime", o.CreateTime,
                    "OrderImg", files(first.Images)));
        }
        return ok(a);
    }

    // The signature for a paid order's contract; the signed copies are then served as pictures.
    private static Object sign(Req r) {
        Order o = byContract(r.num("CID", -1));
        if (o == null || o.UserID != r.user.ID) return fail("合同不存在");
        if (o.Status != 1) return fail("订单未支付，不能签订合同");
        if (o.Contract_State == 1) return fail("合同已签订");
        String choose = r.str("Choose");
        if (!choose.equals("A") && !choose.equals("B")) return fail("请选择运营模式");
        byte[] img = ApiServer.image(r, "SignNameImg_Base64");
        if (img == null) return fail("请先签名");
        st().uploads.put("/contract/" + o.CID + "/sign.jpg", img);
        o.Choose = choose;
        o.Contract_State = 1;
        o.Number = "HT" + ApiState.now().substring(0, 10).replace("-", "") + o.CID;
        o.BuyContractImg = CONTRACT_HOST + "/contract/" + o.CID + "/buy.jpg";
        o.OperateContractImg = CONTRACT_HOST + "/contract/" + o.CID + "/operate.jpg";
        return ok("签名成功", null);
    }

    // Contract templates (buy.html / operate.html?cid=) filled from the order, and the signed copies (<cid>/*.jpg).
    private static Object contractPage(Req r) {
        String[] parts = r.rest.split("/");
        int cid = parts.length == 2 ? parseInt(parts[0]) : r.num("cid", -1);
        Order o = byContract(cid);
        if (o == null) return new Raw(404, "text/plain", new byte[0]);
        if (parts.length == 2) {
            byte[] img = st().uploads.get("/contract/" + cid + "/sign.jpg");
            if (o.Contract_State != 1 || !parts[1].matches("(buy|operate)\\.jpg")) return new Raw(404, "text/plain", new byte[0]);
            // Seeded signed contracts have no signature picture: a plain one stands in.
            return img == null ? new Raw(200, "image/png", ApiServer.png(r.path)) : new Raw(200, "image/jpeg", img);
        }
        String tpl = r.rest.startsWith("buy") ? st().contractBuy : r.rest.startsWith("operate") ? st().contractOperate : null;
        if (tpl == null) return new Raw(404, "text/plain", new byte[0]);
        StringBuilder names = new StringBuilder();
        for (int id : o.Pids) names.append(names.length() == 0 ? "" : "、").append(st().product(id).ProductName);
        User u = st().userById(o.UserID);
        return ApiServer.html(tpl.replace("{CID}", String.valueOf(o.CID)).replace("{SN}", o.SN).replace("{Amount}", String.valueOf(o.Amount))
                .replace("{Products}", names).replace("{Date}", o.CreateTime.substring(0, 10))
                .replace("{Name}", u.RealName == null || u.RealName.isEmpty() ? u.UserName : u.RealName));
    }
    private static Order byContract(int cid) {
        for (Order o : st().orders) if (o.CID == cid) return o;
        return null;
    }
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
