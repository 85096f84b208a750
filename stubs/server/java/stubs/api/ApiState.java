// Stand-in for the backend's database: the API stand-in's whole state, in memory, seeded from a data file
// (system property "stubs.data", default stubs/server/data.json). Tests may read and change it through get().
package stubs.api;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiState {
    public static class User {
        public int ID, ParentID, IsRealVerified;
        public String UserName, Phone, Pwd, PayPwd, NickName, Icon, RealName, IDCard, InviteCode, Address, Sex, Birthday, Createtime;
        public double Balance;
    }
    public static class Region { public int ID, ParentID; public String Name; }
    public static class Station { public int SID, CountyID; public String StationName; }
    public static class Power { public int ID, Power; }
    public static class Bank { public int BankID; public String BankName, Icon; }
    public static class Card { public int BID, UserID, BankID; public String BankNum, RealName, Address; public boolean IsDefault; }
    public static class Gun { public String GunName, GunNumber; public int GunStatus; }
    public static class Session { public int ID, Gun; public String Stime, Etime; public double Electricity, Amount; }
    public static class Product {
        public int Id, Price, Style, PowerID, BuildStatus, ProvinceID, CityID, CountyID, SID, GunCount, Visits, OwnerID;
        public boolean HasLED;
        public String ProductName, Title, SerialNumber, AddressInfo, Position, Detail, Program, LiveImg, CreateTime;
        public List<String> Images = new ArrayList<>(), SiteImages = new ArrayList<>();
        public List<Gun> Guns = new ArrayList<>();
        public List<Session> Sessions = new ArrayList<>();
    }
    public static class Order {
        public int OID, UserID, Status, Amount, CID, Contract_State;
        public String SN, CreateTime, ExpiredTime, PayTime, Choose, Number, BuyContractImg, OperateContractImg;
        public List<Integer> Pids = new ArrayList<>();
    }
    /** One wallet entry; State 1 payment, 3 transfer, 5 withdrawal, 7 recharge; Status 1 done, 0 pending. */
    public static class Txn { public int ID, UserID, State, Status; public double Menoy, AftCash; public String Remark, SerialNum, Createtime; }
    public static class Income { public int ID, UserID, Status; public double Amount, BefIncome; public String Description, Remark, CreateTime, SerialNum; }
    public static class News { public int Id, Views; public String Title, Author, Introduction, CreateTime, Article, type, Navmap; }
    public static class Banner { public int BID, postion, Btype, BusinessID, sort; public String BName, Remark, URL, Image1, Image2, Createtime; }
    public static class Message { public int ID, UserID; public String Title, Content, CreateTime; }
    public static class Feedback { public int ID, UserID; public String FBtype, Title, Content, Annex, Connection, CreateTime; }
    public static class AppVersion { public int ID, InVersion; public boolean Status, IsUpdate; public String Version, Remark, URL, Createtime; }
    public static class Code { public String phone, types, code; public long at; }

    public AppVersion version;
    public String aboutUs, contractBuy, contractOperate;
    public List<User> users = new ArrayList<>();
    public List<Region> regions = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public List<Power> powers = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Txn> txns = new ArrayList<>();
    public List<Income> incomes = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Feedback> feedbacks = new ArrayList<>();
    /** Cart: user ID -> product ids. */
    public Map<Integer, List<Integer>> carts = new HashMap<>();
    /** Login tokens -> user ID. */
    public Map<String, Integer> tokens = new HashMap<>();
    /** SMS codes sent, newest last. */
    public List<Code> codes = new ArrayList<>();
    /** Uploaded files by path (e.g. "/upload/icon_1_3.jpg"). */
    public Map<String, byte[]> uploads = new HashMap<>();
    /** Bytes served as the published APK; null serves an empty archive. */
    public byte[] apk;
    /** Minutes an unpaid order stays payable. */
    public int orderMinutes = 30;

    private static ApiState instance;
    private static final SecureRandom RND = new SecureRandom();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static synchronized ApiState get() {
        if (instance == null) {
            instance = new ApiState();
            instance.reload();
        }
        return instance;
    }

    /** Throws the whole state away and seeds it again from the data file. */
    public synchronized void reload() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/server/data.json"))), StandardCharsets.UTF_8);
            ApiState seed = JSON.parseObject(text, ApiState.class);
            fixTimes(seed);
            for (Field f : ApiState.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(this, f.get(seed));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load API stand-in data", e);
        }
    }

    // ---- lookups ----
    public synchronized User user(String accountOrPhone) {
        for (User u : users) if (u.UserName.equals(accountOrPhone) || u.Phone.equals(accountOrPhone)) return u;
        return null;
    }
    public synchronized User userById(int id) {
        for (User u : users) if (u.ID == id) return u;
        return null;
    }
    public synchronized Product product(int id) {
        for (Product p : products) if (p.Id == id) return p;
        return null;
    }
    public synchronized Order order(int oid) {
        for (Order o : orders) if (o.OID == oid) return o;
        return null;
    }
    public synchronized Order orderOfProduct(int pid) {
        for (Order o : orders) if (o.Status == 1 && o.Pids.contains(pid)) return o;
        return null;
    }
    String regionName(int id) {
        for (Region r : regions) if (r.ID == id) return r.Name;
        return "";
    }
    Station station(int sid) {
        for (Station s : stations) if (s.SID == sid) return s;
        return null;
    }
    Power power(int id) {
        for (Power p : powers) if (p.ID == id) return p;
        return null;
    }
    Bank bank(int id) {
        for (Bank b : banks) if (b.BankID == id) return b;
        return null;
    }
    List<Integer> cart(User u) {
        return carts.computeIfAbsent(u.ID, k -> new ArrayList<>());
    }

    // ---- tokens and SMS codes ----
    /** Logs the member in as the app would and returns the token for "Authorization: BasicAuth <token>". */
    public synchronized String issueToken(String accountOrPhone) {
        User u = user(accountOrPhone);
        if (u == null) return null;
        String t = hex(16);
        tokens.put(t, u.ID);
        return t;
    }
    synchronized User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }
    synchronized void revokeTokens(User u) {
        tokens.values().removeIf(id -> id == u.ID);
    }
    synchronized String newCode(String phone, String types) {
        Code c = new Code();
        c.phone = phone;
        c.types = types;
        c.code = String.format("%06d", RND.nextInt(1000000));
        c.at = System.currentTimeMillis();
        codes.add(c);
        return c.code;
    }
    /** The last SMS code sent to this phone (any type), or null. */
    public synchronized String lastCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) if (codes.get(i).phone.equals(phone)) return codes.get(i).code;
        return null;
    }
    /** True when code is the latest one for (phone, types) and younger than 10 minutes; a used code is gone. */
    synchronized boolean useCode(String phone, String types, String code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            Code c = codes.get(i);
            if (!c.phone.equals(phone) || !c.types.equals(types)) continue;
            boolean ok = c.code.equals(code) && System.currentTimeMillis() - c.at < 10 * 60 * 1000L;
            if (ok) codes.remove(i);
            return ok;
        }
        return false;
    }

    // ---- rules shared by several areas ----
    /** Moves unpaid orders past their deadline to Status -1, which frees their piles. */
    synchronized void expireOrders() {
        String now = now();
        for (Order o : orders) if (o.Status == 0 && o.ExpiredTime.compareTo(now) <= 0) o.Status = -1;
    }
    /** A pile is for sale while nobody owns it and no payable order holds it. */
    synchronized boolean forSale(Product p) {
        if (p.OwnerID != 0) return false;
        for (Order o : orders) if (o.Status == 0 && o.Pids.contains(p.Id)) return false;
        return true;
    }
    Txn addTxn(User u, int state, int status, double money, String remark) {
        Txn t = new Txn();
        t.ID = txns.stream().mapToInt(x -> x.ID).max().orElse(0) + 1;
        t.UserID = u.ID;
        t.State = state;
        t.Status = status;
        t.Menoy = money;
        t.AftCash = u.Balance;
        t.Remark = remark;
        t.SerialNum = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", t.ID);
        t.Createtime = now();
        txns.add(t);
        return t;
    }
    String storeUpload(String name, byte[] bytes) {
        String path = "/upload/" + name + "_" + hex(4) + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static final Pattern REL = Pattern.compile("([-+])(\\d+)([dhm])(?: (\\d\\d):(\\d\\d))?");

    /** Seed times may be relative to now: "-3d 10:15" (3 days ago at 10:15), "-5m", "+25m", "-2h". */
    private static void fixTimes(Object o) throws IllegalAccessException {
        if (o instanceof List) {
            for (Object x : (List<?>) o) fixTimes(x);
            return;
        }
        if (o == null || o.getClass().getEnclosingClass() != ApiState.class && o.getClass() != ApiState.class) return;
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Object v = f.get(o);
            if (v instanceof String) {
                Matcher m = REL.matcher((String) v);
                if (m.matches()) f.set(o, relative(m));
            } else if (v instanceof List || v instanceof AppVersion) {
                fixTimes(v);
            }
        }
    }
    private static String relative(Matcher m) {
        long n = Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
        switch (m.group(3)) {
            case "d":
                LocalDate d = LocalDate.now().plusDays(n);
                return m.group(4) == null ? LocalDateTime.now().plusDays(n).format(TIME)
                        : LocalDateTime.of(d, LocalTime.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)))).format(TIME);
            case "h":
                return LocalDateTime.now().plusHours(n).format(TIME);
            default:
                return LocalDateTime.now().plusMinutes(n).format(TIME);
        }
    }
}
