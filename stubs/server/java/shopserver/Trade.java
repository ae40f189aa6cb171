// Shop server replacement: the c=Trade calls (trading hall, egg recharge and sale, red packets with shares,
// claims and their text/voice chat).
package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static shopserver.ShopServer.fail;
import static shopserver.Store.cents;
import static shopserver.Store.m;
import static shopserver.Store.money;

class Trade {
    private final ShopServer srv;
    private final Store s;

    Trade(ShopServer srv) {
        this.srv = srv;
        this.s = srv.store;
    }

    Object call(String a, ShopServer.Req r) {
        switch (a) {
            case "tradecate": return cates();
            case "egg_sku": {
                Store.Node n = item(r.s("trade_type"));
                return new ShopServer.Ok(m("title", n.name, "price", n.price, "remark", n.remark,
                        "images", Collections.singletonList(s.img("trade" + n.id)), "is_buy", n.is_buy),
                        n.is_buy == 1 ? n.msg : "操作成功");
            }
            case "recharge": return recharge(r);
            case "sell_eggs": return sellEggs(r);
            case "sendredpacket": return send(r);
            case "redlist": return list(r);
            case "checkredaccess": {
                Store.User u = r.user();
                Store.Packet p = packet(r.s("red_id"));
                return m("havegot", !s.canSee(u, p) ? 3 : s.claimed(p, u) >= 0 ? 2 : p.claims.size() == p.num ? 1 : 4);
            }
            case "getredpacket": return claim(r);
            case "redhistory": return history(r);
            case "publishredmsg": return publish(r);
            default: throw fail("接口不存在");
        }
    }

    private List<Object> cates() {
        List<Object> l = new ArrayList<>();
        for (Store.Node top : s.seed.trade) {
            List<Object> subs = new ArrayList<>();
            for (Store.Node sub : top.sub) {
                List<Object> items = new ArrayList<>();
                for (Store.Node i : sub.sub) items.add(m("id", Integer.parseInt(i.id), "name", i.name, "image", s.img("trade" + i.id)));
                subs.add(m("name", sub.name, "sub", items));
            }
            l.add(m("name", top.name, "sub", subs));
        }
        return l;
    }

    private Store.Node item(String id) {
        for (Store.Node top : s.seed.trade) for (Store.Node sub : top.sub) for (Store.Node i : sub.sub) if (i.id.equals(id)) return i;
        throw fail("商品不存在");
    }

    private Object recharge(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Node n = item(r.s("trade_type"));
        if (n.is_buy == 1) throw fail(n.msg);
        int total = r.i("total", 0);
        if (total < 1) throw fail("请输入购买数量");
        int id = s.id();
        String number = "R" + Store.number(id);
        long amount = cents(n.price) * total;
        Object answer = srv.shop.payAnswer(r.i("type", 0), "购买" + n.name, "购买" + n.name + " x" + total, number, amount);
        s.recharges.add(m("id", id, "number", number, "user", u.id, "item", n.id, "count", total, "amount", amount,
                "type", r.i("type", 0), "state", 0));
        return answer;
    }

    private Object sellEggs(ShopServer.Req r) {
        Store.User u = r.user();
        long eggs = cents(r.s("egg_num"));
        if (eggs <= 0) throw fail("请输入出售数量");
        if (eggs > Store.balance(u.eggs)) throw fail("鸡蛋余额不足");
        if (!u.password.equals(r.s("pay_password"))) throw fail("支付密码错误");
        s.entry(u.eggs, "sold", eggs, "出售鸡蛋");
        s.credit(u.cash, eggs * cents(s.seed.config.egg_sell_price) / 100, "出售鸡蛋收入");
        return new ShopServer.Ok(null, "挂售成功");
    }

    // ---- red packets ----

    private Store.Packet packet(String id) {
        for (Store.Packet p : s.packets) if (String.valueOf(p.id).equals(id)) return p;
        throw fail("红包不存在");
    }

    private Object send(ShopServer.Req r) {
        Store.User u = r.user();
        float f;
        try {
            f = Float.parseFloat(r.s("eggs"));
        } catch (NumberFormatException e) {
            f = 0;
        }
        long eggs = Math.round(f * 100.0);
        int num = r.i("num", 0);
        if (!(f > 0)) throw fail("请输入鸡蛋数量");
        if (num < 1) throw fail("请输入红包个数");
        if (eggs < num) throw fail("每个红包至少0.01个鸡蛋");
        if (eggs > Store.balance(u.eggs)) throw fail("鸡蛋余额不足");
        s.entry(u.eggs, "used", eggs, "发红包");
        Store.Packet p = new Store.Packet();
        p.id = s.id(); p.sender = u.id; p.eggs = eggs; p.num = num; p.accepter = r.i("accepter", 0); p.crdate = Store.now();
        p.remark = r.s("remark").isEmpty() ? "恭喜发财，大吉大利" : r.s("remark");
        long[] w = new long[num];
        long sum = 0, given = 0;
        for (int i = 0; i < num; i++) sum += w[i] = 1 + s.rnd.nextInt(100);
        for (int i = 0; i < num; i++) {
            long share = i == num - 1 ? eggs - given : 1 + (eggs - num) * w[i] / sum;
            p.shares.add(share);
            given += share;
        }
        s.packets.add(p);
        return new ShopServer.Ok(null, "红包发送成功");
    }

    private Object list(ShopServer.Req r) {
        Store.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Store.Packet p : s.packets)
            if (s.canSee(u, p)) {
                Store.User from = s.byId(p.sender);
                l.add(0, m("id", String.valueOf(p.id), "username", s.display(from), "image", s.avatar(from), "remark", p.remark,
                        "crdate", p.crdate, "have_got", s.claimed(p, u) >= 0 || p.claims.size() == p.num ? 1 : 0,
                        "accepters", p.accepter));
            }
        return Store.page(l, r.i("page", 0));
    }

    private Store.Packet visible(ShopServer.Req r) {
        Store.Packet p = packet(r.s("red_id"));
        if (!s.canSee(r.user(), p)) throw fail("您无权查看该红包");
        return p;
    }

    private Object claim(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Packet p = visible(r);
        if (s.claimed(p, u) >= 0) throw fail("已领取过");
        if (p.claims.size() == p.num) throw fail("红包已抢完");
        long eggs = p.shares.get(p.claims.size());
        p.claims.add(new long[]{u.id, eggs, Store.now()});
        s.credit(u.eggs, eggs, "领取红包");
        return new ShopServer.Ok(null, "领取成功");
    }

    private Object history(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Packet p = visible(r);
        Store.User host = s.byId(p.sender);
        List<Object> claims = new ArrayList<>(), chat = new ArrayList<>();
        for (long[] c : p.claims) {
            Store.User x = s.byId((int) c[0]);
            claims.add(0, m("username", s.display(x), "image", s.avatar(x), "eggs", money(c[1]), "time", c[2]));
        }
        for (Store.Chat c : p.chat) {
            Store.User x = s.byId(c.user);
            chat.add(m("username", s.display(x), "image", s.avatar(x), "remark", c.remark, "second", c.second, "voice", c.voice,
                    "remark_time", c.time));
        }
        long mine = s.claimed(p, u);
        return m("total", money(p.eggs), "total_num", String.valueOf(p.num), "used_num", String.valueOf(p.claims.size()),
                "remark", p.remark, "host_username", s.display(host), "host_image", s.avatar(host),
                "myEggs", mine < 0 ? 0 : mine / 100.0, "share_link", s.base + "share?a=redpacket&id=" + p.id,
                "packets", claims, "voice", chat);
    }

    private Object publish(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Packet p = visible(r);
        Store.Chat c = new Store.Chat();
        c.user = u.id; c.time = Store.now(); c.remark = r.s("remark"); c.voice = "";
        byte[] voice = r.files.get("voice");
        if (voice != null && voice.length > 0) {
            c.voice = srv.account.store("voice", voice, r.fileNames.get("voice"), "audio/amr");
            c.second = r.i("second", 0);
            c.remark = "";
        } else if (c.remark.isEmpty()) {
            throw fail("请输入留言内容");
        }
        p.chat.add(c);
        return new ShopServer.Ok(null, "发送成功");
    }
}
