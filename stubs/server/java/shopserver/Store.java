// Shop server replacement: the in-memory state (seeded from data.json) and the helpers the handlers share.
package shopserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {

    static class Config {
        String qq, tel, egg_value, egg_sell_price, level, level_id;
        String ali_app_id, ali_partner, ali_seller, ali_pvkey, ali_notify, wx_appid, wx_mch_id;
        int xunib_is_off;
        float withdraw_rate;
    }

    static class Node {
        String id, name, price, remark, msg;
        int is_buy;
        List<Node> sub;
    }

    static class Attr {
        String id, name;
    }

    static class Group {
        String name;
        List<Attr> list;
    }

    static class Sku {
        String id, attr, price;
        int stock;
    }

    static class Goods {
        String id, cate_id, title, remark, detail, shipmoney;
        int images, buyer_integral, dintegral, is_return, sell_num, hot, more;
        long[] flash;
        Group guige, shuxings, shuxingattach;
        List<Sku> sku;
    }

    static class Home {
        List<Map<String, String>> banners, icons;
        List<String> module_banners;
    }

    static class Mail {
        String id, title, content;
        long hours_ago, crdate;
    }

    static class SeedUser {
        String phone, username, nickname, password, invite_code, idcard, idcard_name, eggs, cash, recommend;
        Map<String, String> address, card;
    }

    static class Seed {
        Config config;
        List<String> banks, hot_words;
        List<Map<String, String>> countries;
        Map<String, Map<String, String>> pages;
        Map<String, String> version;
        List<Node> cates, trade;
        List<Goods> goods;
        Home home;
        List<Mail> mails;
        List<SeedUser> users;
    }

    static class User {
        int id, gender, recommender;
        String phone, username, nickname, password, token, inviteCode;
        String image = "", email = "", profile = "", idcard = "", idcardName = "";
        long birth;
        List<Entry> eggs = new ArrayList<>(), cash = new ArrayList<>();
        Map<String, Long> favs = new LinkedHashMap<>(), track = new LinkedHashMap<>();
        List<String> searches = new ArrayList<>();
    }

    /** A ledger entry; amount in hundredths, kind: income, used or sold. */
    static class Entry {
        String kind, remark;
        long amount, time;
    }

    /** An address or a bank card: the user's own, one of them the default. */
    static class Owned {
        int id, user;
        boolean def;
    }

    static class Address extends Owned {
        String name, mobile, province, city, area, address;
    }

    static class Card extends Owned {
        String bankname, cardNo, cardholder, idcard, mobile, subbranch;
    }

    static class CartLine {
        int id, user;
        Goods goods;
        Sku sku;
        String guige;
        int qty;
    }

    static class Order {
        int id, user, state, qty;
        String number, otype = "0", title, image, attr, remark, receiptName;
        String invoiceName = "暂无物流信息", invoiceNum = "";
        Goods goods;
        Sku sku;
        long price, ship, total, money, tdintegral, tdcash, eggsUsed, crdate;
        Address addr;
        boolean refunded;
    }

    static class Comment {
        int user, ratings;
        String goodsId, content;
        long time;
    }

    static class Packet {
        int id, sender, num, accepter;
        long eggs, crdate;
        String remark;
        List<Long> shares = new ArrayList<>();
        List<long[]> claims = new ArrayList<>();
        List<Chat> chat = new ArrayList<>();
    }

    static class Chat {
        int user, second;
        String remark, voice;
        long time;
    }

    static class Upload {
        byte[] bytes;
        String type;
    }

    final Seed seed;
    final long started = now();
    final Random rnd = new Random();
    int nextId = 1000;
    String base;
    final List<User> users = new ArrayList<>();
    final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<CartLine> cart = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Packet> packets = new ArrayList<>();
    final List<Map<String, Object>> recharges = new ArrayList<>();
    final List<String> searchLog = new ArrayList<>();
    final Set<String> mailRead = new HashSet<>();
    final Map<String, Upload> uploads = new HashMap<>();

    Store() {
        seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (Mail m : seed.mails) m.crdate = started - m.hours_ago * 3600;
        for (SeedUser s : seed.users) {
            User u = newUser(s.phone, s.username, s.nickname, s.password);
            u.inviteCode = s.invite_code;
            if (s.idcard != null) { u.idcard = s.idcard; u.idcardName = s.idcard_name; }
            if (s.recommend != null) u.recommender = byPhone(s.recommend).id;
            credit(u.eggs, cents(s.eggs), "初始鸡蛋");
            credit(u.cash, cents(s.cash), "初始余额");
            if (s.address != null) {
                Address a = new Address();
                a.id = id(); a.user = u.id; a.def = true;
                a.name = s.address.get("name"); a.mobile = s.address.get("mobile"); a.province = s.address.get("province");
                a.city = s.address.get("city"); a.area = s.address.get("area"); a.address = s.address.get("address");
                addresses.add(a);
            }
            if (s.card != null) {
                Card c = new Card();
                c.id = id(); c.user = u.id; c.def = true; c.bankname = s.card.get("bankname"); c.cardNo = s.card.get("card_no");
                c.subbranch = s.card.get("subbranch"); c.cardholder = u.idcardName; c.idcard = u.idcard; c.mobile = u.phone;
                cards.add(c);
            }
        }
        for (int i = 0; i < seed.hot_words.size(); i++)
            for (int k = seed.hot_words.size() - i; k > 0; k--) searchLog.add(seed.hot_words.get(i));
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    int id() {
        return nextId++;
    }

    static long cents(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? -1 : Math.round(d * 100);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String money(long c) {
        return String.format(Locale.ROOT, "%.2f", c / 100.0);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(page, 0) * 10;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** Order and recharge numbers: the time and the record id. */
    static String number(int id) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
    }

    User newUser(String phone, String username, String nickname, String password) {
        User u = new User();
        u.id = id();
        u.phone = phone; u.username = username; u.nickname = nickname; u.password = password;
        u.token = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()) + u.id;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
            u.inviteCode = b.toString();
        } while (byInvite(u.inviteCode) != null);
        users.add(u);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User byName(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    User byInvite(String code) {
        for (User u : users) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    User byId(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    String display(User u) {
        return u.nickname.isEmpty() ? u.username : u.nickname;
    }

    String avatar(User u) {
        return u.image.isEmpty() ? img("avatar") : u.image;
    }

    void credit(List<Entry> ledger, long amount, String remark) {
        entry(ledger, "income", amount, remark);
    }

    void entry(List<Entry> ledger, String kind, long amount, String remark) {
        if (amount <= 0) return;
        Entry e = new Entry();
        e.kind = kind; e.amount = amount; e.remark = remark; e.time = now();
        ledger.add(e);
    }

    static long sum(List<Entry> ledger, String kind) {
        long s = 0;
        for (Entry e : ledger) if (e.kind.equals(kind)) s += e.amount;
        return s;
    }

    static long balance(List<Entry> ledger) {
        return sum(ledger, "income") - sum(ledger, "used") - sum(ledger, "sold");
    }

    /** Value in fen of the given hundredths of eggs. */
    long eggValue(long eggs) {
        return eggs * cents(seed.config.egg_value) / 100;
    }

    Goods goods(String id) {
        for (Goods g : seed.goods) if (g.id.equals(id)) return g;
        return null;
    }

    Sku sku(Goods g, String skuId, String shuxing, String attach) {
        String key = attach == null || attach.isEmpty() ? shuxing : shuxing + ":" + attach;
        for (Sku s : g.sku) if (s.id.equals(skuId) || skuId.isEmpty() && s.attr.equals(key)) return s;
        return null;
    }

    int stock(Goods g) {
        int n = 0;
        for (Sku s : g.sku) n += s.stock;
        return n;
    }

    long minPrice(Goods g) {
        long p = Long.MAX_VALUE;
        for (Sku s : g.sku) p = Math.min(p, cents(s.price));
        return p;
    }

    boolean buyable(Goods g) {
        long t = now();
        return stock(g) > 0 && (g.flash == null || t >= started + g.flash[0] * 3600 && t <= started + g.flash[1] * 3600);
    }

    String attrText(Goods g, Sku s) {
        StringBuilder b = new StringBuilder();
        String[] ids = s.attr.split(":");
        Group[] groups = {g.shuxings, g.shuxingattach};
        for (int i = 0; i < ids.length; i++)
            for (Attr a : groups[i].list) if (a.id.equals(ids[i])) b.append(b.length() > 0 ? " " : "").append(groups[i].name).append(":").append(a.name);
        return b.toString();
    }

    String skuImage(Goods g, Sku s) {
        return img("goods" + g.id + "_sku" + s.id);
    }

    Map<String, Object> goodsItem(Goods g, String idKey) {
        return m(idKey, g.id, "title", g.title, "image", img("goods" + g.id + "_1"), "price", money(minPrice(g)),
                "dintegral", String.valueOf(g.dintegral), "buyer_integral", String.valueOf(g.buyer_integral),
                "is_return", String.valueOf(g.is_return));
    }

    boolean canSee(User u, Packet p) {
        return p.accepter == 0 || p.sender == u.id || u.recommender == p.sender;
    }

    long claimed(Packet p, User u) {
        for (long[] c : p.claims) if (c[0] == u.id) return c[1];
        return -1;
    }
}
