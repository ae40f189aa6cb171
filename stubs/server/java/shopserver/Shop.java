// Shop server replacement: home, catalogue, search, favourites, footprints, comments, cart, orders and the
// payment answers (Alipay / WeChat parameters computed from the orders; nothing is charged).
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.Store.cents;
import static shopserver.Store.m;
import static shopserver.Store.money;

/**
 * Answers catalogue, search, favourite, cart, order and payment calls by route key from the Store
 * it shares with Account. Prices arrive as strings and become fen through cents. amounts works out
 * the goods total with shipping and the largest egg and cash deductions; preview and countMoney
 * show these figures, and submit checks the client's figures against them. submit then makes one
 * order per line, splits the deductions across those orders, lowers stock and writes ledger
 * entries. orderStatus moves an order from the state the client names to the next one, and
 * settleBack gives an order's deductions and stock back at most once.
 */
class Shop {
    private final ShopServer srv;
    private final Store s;

    Shop(ShopServer srv) {
        this.srv = srv;
        this.s = srv.store;
    }

    Object call(String k, ShopServer.Req r) {
        switch (k) {
            case "index/home": return home();
            case "goods/goodscate": return cates(s.seed.cates, 1);
            case "goods/goodsdet": return detail(r);
            case "goods/goodscmt": return goodsComments(r);
            case "goods/goodslists": return list(r);
            case "goods/hotsearch": return hot(r);
            case "goods/delusersearch": r.user().searches.clear(); return new ShopServer.Ok(null, "清除成功");
            case "goods/search": return search(r);
            case "cart/cartadd": return cartAdd(r);
            case "cart/cartlist": return cartList(r.user());
            case "cart/cartnum": return cartNum(r);
            case "cart/cartedit": return cartDel(r);
            case "cart/order": return preview(r.user(), cartLines(r.user(), r.s("cart_id")), 0);
            case "cart/ordernow": return preview(r.user(), Collections.singletonList(direct(r.user(), r, "num")), 1);
            case "cart/countmoney": return countMoney(r);
            case "cart/ordersubmit": return submit(r);
            case "cart/paying": return paying(r);
            case "system/checkversion": return version(r);
            case "user/favorites": return favorites(r);
            case "user/addfavorites": return addFavorite(r);
            case "user/mytrack": return track(r);
            case "user/myratings": return myComments(r);
            case "user/myorders": return myOrders(r);
            case "user/myordersinfo": return orderInfo(r);
            case "user/orderstatus": return orderStatus(r);
            case "user/addcom": return addComment(r);
            default: throw fail("接口不存在");
        }
    }

    // ---- home and catalogue ----

    private Object home() {
        List<Object> banners = new ArrayList<>(), icons = new ArrayList<>(), modules = new ArrayList<>();
        for (Map<String, String> b : s.seed.home.banners) {
            Map<String, Object> x = new LinkedHashMap<String, Object>(b);
            x.put("image", s.img("banner" + banners.size()));
            banners.add(x);
        }
        for (Map<String, String> i : s.seed.home.icons) {
            Map<String, Object> x = new LinkedHashMap<String, Object>(i);
            x.put("url", i.get("url").isEmpty() ? "" : s.base + i.get("url"));
            x.put("image", s.img("icon" + icons.size()));
            icons.add(x);
        }
        for (int n = 1; n <= 3; n++) {
            List<Object> goods = new ArrayList<>();
            for (Store.Goods g : s.seed.goods) {
                if ((n == 1 ? g.hot : n == 2 ? (g.flash == null ? 0 : 1) : g.more) == 0) continue;
                Map<String, Object> x = s.goodsItem(g, "id");
                if (n == 2) {
                    x.put("end_time", s.started + g.flash[1] * 3600);
                    x.put("now_time", Store.now());
                }
                goods.add(x);
            }
            String link = s.seed.home.module_banners.get(n - 1);
            modules.add(m("name", n, "banners", Collections.singletonList(m("image", s.img("module" + n), "linkid", link)),
                    "goods", goods));
        }
        return m("qq", s.seed.config.qq, "banners", banners, "icon", icons, "model_list", modules);
    }

    private List<Object> cates(List<Store.Node> nodes, int level) {
        List<Object> l = new ArrayList<>();
        for (Store.Node c : nodes)
            l.add(level == 3 ? m("id", c.id, "name", c.name, "img_url", s.img("cate" + c.id))
                    : m("name", c.name, "sub", cates(c.sub, level + 1)));
        return l;
    }

    private boolean inCate(Store.Node n, String goodsCate) {
        if (n.id.equals(goodsCate)) return true;
        if (n.sub != null) for (Store.Node c : n.sub) if (inCate(c, goodsCate)) return true;
        return false;
    }

    private Store.Node findCate(List<Store.Node> nodes, String id) {
        if (nodes != null)
            for (Store.Node n : nodes) {
                Store.Node f = n.id.equals(id) ? n : findCate(n.sub, id);
                if (f != null) return f;
            }
        return null;
    }

    private Object list(ShopServer.Req r) {
        String cate = r.s("cate_id");
        Store.Node node = findCate(s.seed.cates, cate);
        List<Store.Goods> l = new ArrayList<>();
        for (Store.Goods g : s.seed.goods)
            if (cate.isEmpty() || node != null && inCate(node, g.cate_id)) l.add(g);
        int sell = r.i("sell", 0), price = r.i("price", 0), intg = r.i("intg", 0);
        Comparator<Store.Goods> by = sell > 0 ? Comparator.comparingInt(g -> g.sell_num)
                : price > 0 ? Comparator.comparingLong(s::minPrice) : intg > 0 ? Comparator.comparingInt(g -> g.dintegral) : null;
        if (by != null) l.sort(sell == 1 || price == 1 || intg == 1 ? by.reversed() : by);
        List<Object> out = new ArrayList<>();
        for (Store.Goods g : Store.page(l, r.i("page", 0))) out.add(s.goodsItem(g, "id"));
        return out;
    }

    private Store.Goods goods(String id) {
        Store.Goods g = s.goods(id);
        if (g == null) throw fail("商品不存在");
        return g;
    }

    private Object detail(ShopServer.Req r) {
        Store.Goods g = goods(r.s("goods_id"));
        Store.User u = r.userOpt();
        if (u != null) {
            u.track.remove(g.id);
            u.track.put(g.id, Store.now());
        }
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= g.images; i++) images.add(s.img("goods" + g.id + "_" + i));
        List<Object> sx = new ArrayList<>();
        for (Store.Sku k : g.sku)
            sx.add(m("id", k.id, "attribute_ids", k.attr, "present_price", money(cents(k.price)), "image", s.skuImage(g, k),
                    "stock", String.valueOf(k.stock)));
        return m("title", g.title, "price", money(s.minPrice(g)), "stock", String.valueOf(s.stock(g)),
                "link", s.base + "goods/" + g.id, "remark", g.remark, "share_link", s.base + "share?a=goodsdet&id=" + g.id,
                "images", images, "buyer_shipmoney", g.shipmoney, "buyer_integral", String.valueOf(g.buyer_integral),
                "dintegral", String.valueOf(g.dintegral), "sell_num", String.valueOf(g.sell_num),
                "is_favorites", u != null && u.favs.containsKey(g.id) ? 1 : 0, "is_buy", s.buyable(g) ? 0 : 1,
                "guiges", g.guige, "shuxings", g.shuxings, "shuxingattach", g.shuxingattach, "sxlist", sx);
    }

    private Object goodsComments(ShopServer.Req r) {
        List<Object> l = new ArrayList<>();
        for (Store.Comment c : s.comments)
            if (c.goodsId.equals(r.s("goods_id"))) {
                Store.User u = s.byId(c.user);
                l.add(0, m("nickname", s.display(u), "content", c.content, "ratings", String.valueOf(c.ratings),
                        "crdate", String.valueOf(c.time), "user_image", s.avatar(u)));
            }
        return Store.page(l, r.i("page", 0));
    }

    // ---- search ----

    private Object hot(ShopServer.Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String k : s.searchLog) counts.merge(k, 1, Integer::sum);
        List<String> words = new ArrayList<>(counts.keySet());
        words.sort((a, b) -> counts.get(b) - counts.get(a));
        int batches = Math.max(1, (words.size() + 9) / 10);
        List<Object> hot = new ArrayList<>(), mine = new ArrayList<>();
        for (String w : Store.page(words, Math.floorMod(r.i("page", 0), batches))) hot.add(m("keyword", w));
        Store.User u = r.userOpt();
        if (u != null)
            for (int i = u.searches.size() - 1; i >= 0 && mine.size() < 10; i--)
                if (!mine.contains(m("keyword", u.searches.get(i)))) mine.add(m("keyword", u.searches.get(i)));
        return m("hot_search", hot, "user_search", mine);
    }

    private Object search(ShopServer.Req r) {
        String key = r.s("keywords");
        List<Store.Goods> l = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Store.Goods g : s.seed.goods) if (g.title.toLowerCase().contains(key.toLowerCase())) l.add(g);
            if (r.i("page", 0) == 0) {
                s.searchLog.add(key);
                if (r.userOpt() != null) r.userOpt().searches.add(key);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Store.Goods g : Store.page(l, r.i("page", 0))) out.add(s.goodsItem(g, "id"));
        return m("goods_list", out);
    }

    // ---- favourites, footprints, comments ----

    private List<Object> goodsOf(Map<String, Long> visits, int page, boolean full) {
        List<String> ids = new ArrayList<>(visits.keySet());
        Collections.reverse(ids);
        List<Object> l = new ArrayList<>();
        for (String id : Store.page(ids, page)) {
            Map<String, Object> x = s.goodsItem(s.goods(id), "goods_id");
            if (!full) x.keySet().retainAll(Arrays.asList("goods_id", "title", "image", "price"));
            l.add(x);
        }
        return l;
    }

    private Object favorites(ShopServer.Req r) {
        return goodsOf(r.user().favs, r.i("page", 0), false);
    }

    private Object track(ShopServer.Req r) {
        return goodsOf(r.user().track, r.i("page", 0), true);
    }

    private Object addFavorite(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Goods g = goods(r.s("goods_id"));
        u.favs.remove(g.id);
        if (r.i("type", 1) == 1) u.favs.put(g.id, Store.now());
        return new ShopServer.Ok(null, r.i("type", 1) == 1 ? "收藏成功" : "取消收藏");
    }

    private Object myComments(ShopServer.Req r) {
        Store.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Store.Comment c : s.comments)
            if (c.user == u.id) {
                Store.Goods g = s.goods(c.goodsId);
                l.add(0, m("goods_id", g.id, "title", g.title, "image", s.img("goods" + g.id + "_1"), "content", c.content,
                        "crdate", c.time, "ratings", String.valueOf(c.ratings)));
            }
        return Store.page(l, r.i("page", 0));
    }

    private Object addComment(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Order o = myOrder(u, r.s("order_id"));
        if (o.state != 4) throw fail("该订单不可评价");
        int ratings = r.i("ratings", 0);
        if (ratings < 1 || ratings > 5) throw fail("请评分");
        if (r.s("content").isEmpty()) throw fail("请填写评价内容");
        Store.Comment c = new Store.Comment();
        c.user = u.id; c.goodsId = o.goods.id; c.ratings = ratings; c.content = r.s("content"); c.time = Store.now();
        s.comments.add(c);
        o.state = 5;
        return new ShopServer.Ok(null, "评论成功");
    }

    // ---- cart ----

    /** The cart line or direct-buy line the goods fields of the request name. */
    private Store.CartLine direct(Store.User u, ShopServer.Req r, String numKey) {
        Store.Goods g = goods(r.s("goods_id"));
        if (!s.buyable(g)) throw fail("商品暂不可购买");
        Store.CartLine l = new Store.CartLine();
        l.goods = g;
        l.sku = s.sku(g, r.s("shuxingattach_id"), r.s("shuxing"), r.s("shuxingattach"));
        if (l.sku == null) throw fail("请选择商品属性");
        l.qty = r.i(numKey, 0);
        if (l.qty < 1) throw fail("请选择购买数量");
        if (l.qty > l.sku.stock) throw fail("库存不足");
        l.guige = r.s("guige").isEmpty() ? g.guige.list.get(0).id : r.s("guige");
        l.user = u.id;
        return l;
    }

    private Object cartAdd(ShopServer.Req r) {
        Store.User u = r.user();
        Store.CartLine l = direct(u, r, "num");
        for (Store.CartLine c : s.cart)
            if (c.user == u.id && c.sku == l.sku) {
                if (c.qty + l.qty > l.sku.stock) throw fail("库存不足");
                c.qty += l.qty;
                return new ShopServer.Ok(null, "添加成功");
            }
        l.id = s.id();
        s.cart.add(l);
        return new ShopServer.Ok(null, "添加成功");
    }

    private Object cartList(Store.User u) {
        List<Object> l = new ArrayList<>();
        for (Store.CartLine c : s.cart)
            if (c.user == u.id)
                l.add(0, m("cart_id", String.valueOf(c.id), "goods_id", c.goods.id, "title", c.goods.title,
                        "img_url", s.skuImage(c.goods, c.sku), "price", money(cents(c.sku.price)),
                        "goods_attr", s.attrText(c.goods, c.sku), "goods_num", c.qty));
        return l;
    }

    private List<Store.CartLine> cartLines(Store.User u, String ids) {
        List<Store.CartLine> l = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Store.CartLine found = null;
            for (Store.CartLine c : s.cart) if (c.user == u.id && String.valueOf(c.id).equals(id.trim())) found = c;
            if (found == null) throw fail("购物车商品不存在");
            l.add(found);
        }
        if (l.isEmpty()) throw fail("请选择商品");
        return l;
    }

    private Object cartNum(ShopServer.Req r) {
        Store.CartLine c = cartLines(r.user(), r.s("cart_id")).get(0);
        int num = r.i("num", 0);
        if (num < 1) throw fail("数量不能小于1");
        if (num > c.sku.stock) throw fail("库存不足");
        c.qty = num;
        return new ShopServer.Ok(null, "修改成功");
    }

    private Object cartDel(ShopServer.Req r) {
        if (!r.s("option").equals("del")) throw fail("参数错误");
        s.cart.removeAll(cartLines(r.user(), r.s("cart_id")));
        return new ShopServer.Ok(null, "删除成功");
    }

    // ---- orders ----

    /** {goods total + shipping, shipping, max egg deduction, max cash deduction, goods count} in fen. */
    private long[] amounts(Store.User u, List<Store.CartLine> lines) {
        long total = 0, ship = 0, eggs = 0, count = 0;
        for (Store.CartLine l : lines) {
            total += cents(l.sku.price) * l.qty + cents(l.goods.shipmoney);
            ship += cents(l.goods.shipmoney);
            eggs += l.goods.dintegral * l.qty * 100L;
            count += l.qty;
        }
        long td = Math.min(s.eggValue(Math.min(eggs, Store.balance(u.eggs))), total);
        return new long[]{total, ship, td, Math.min(Store.balance(u.cash), total - td), count};
    }

    private Object preview(Store.User u, List<Store.CartLine> lines, int form) {
        long[] a = amounts(u, lines);
        List<Object> goods = new ArrayList<>();
        for (Store.CartLine l : lines) {
            String[] attr = l.sku.attr.split(":");
            goods.add(m("cart_id", form == 0 ? String.valueOf(l.id) : "", "goods_id", l.goods.id, "title", l.goods.title,
                    "img_url", s.skuImage(l.goods, l.sku), "price", money(cents(l.sku.price)), "goods_num", String.valueOf(l.qty),
                    "goods_attr", s.attrText(l.goods, l.sku), "guige", l.guige, "shuxing", attr[0],
                    "shuxingattach", attr.length > 1 ? attr[1] : "", "shuxingattach_id", l.sku.id));
        }
        return m("form", form, "order_type", 1, "goods_count", String.valueOf(a[4]),
                "total_money", money(a[0]), "money", money(a[0]), "ship_money", money(a[1]), "tdintegral", money(a[2]),
                "tdcash", money(a[3]), "csintegral", "0", "cscash", "0", "goods_list", goods);
    }

    private Object countMoney(ShopServer.Req r) {
        Store.User u = r.user();
        long total = Math.max(0, cents(r.s("total_money")));
        long ti = Math.min(Math.max(0, cents(r.s("tdintegral"))), Math.min(s.eggValue(Store.balance(u.eggs)), total));
        long tc = Math.max(0, cents(r.s("tdcash")));
        if (tc > Store.balance(u.cash))
            throw new ShopServer.Fail(0, "余额不足", m("money", money(total - ti), "tdintegral", money(ti), "tdcash", "0.00"));
        tc = Math.min(tc, total - ti);
        return m("money", money(total - ti - tc), "tdintegral", money(ti), "tdcash", money(tc));
    }

    private Object submit(ShopServer.Req r) {
        Store.User u = r.user();
        if (!u.password.equals(r.s("pay_password"))) throw fail("支付密码错误");
        Store.Address ad = srv.account.address(u, r.s("address_id"));
        List<Store.CartLine> lines = r.i("form", 0) == 0 ? cartLines(u, r.s("cart_id"))
                : Collections.singletonList(direct(u, r, "goods_num"));
        for (Store.CartLine l : lines) {
            if (!s.buyable(l.goods)) throw fail(l.goods.title + "暂不可购买");
            if (l.qty > l.sku.stock) throw fail(l.goods.title + "库存不足");
        }
        long[] a = amounts(u, lines);
        long total = a[0], ti = Math.max(0, cents(r.s("tdintegral"))), tc = Math.max(0, cents(r.s("tdcash")));
        if (cents(r.s("total_money")) != total) throw fail("订单金额已变更，请重新下单");
        if (ti > a[2] || tc > Math.min(Store.balance(u.cash), total - ti)) throw fail("抵扣金额有误");
        long pay = total - ti - tc;
        if (!r.s("money").isEmpty() && cents(r.s("money")) != pay) throw fail("订单金额已变更，请重新下单");
        if (r.i("is_receipt", 0) == 1 && r.s("receipt_name").isEmpty()) throw fail("请填写发票抬头");
        StringBuilder ids = new StringBuilder();
        long tiLeft = ti, tcLeft = tc, eggs = 0;
        for (int i = 0; i < lines.size(); i++) {
            Store.CartLine l = lines.get(i);
            Store.Order o = new Store.Order();
            o.id = s.id();
            o.number = Store.number(o.id);
            o.user = u.id; o.goods = l.goods; o.sku = l.sku; o.qty = l.qty; o.crdate = Store.now();
            o.title = l.goods.title; o.image = s.skuImage(l.goods, l.sku); o.attr = s.attrText(l.goods, l.sku);
            o.price = cents(l.sku.price); o.ship = cents(l.goods.shipmoney); o.total = o.price * o.qty + o.ship;
            boolean last = i == lines.size() - 1;
            o.tdintegral = last ? tiLeft : ti * o.total / total;
            o.tdcash = last ? tcLeft : tc * o.total / total;
            tiLeft -= o.tdintegral;
            tcLeft -= o.tdcash;
            o.money = o.total - o.tdintegral - o.tdcash;
            o.eggsUsed = Math.round(o.tdintegral * 100.0 / cents(s.seed.config.egg_value));
            eggs += o.eggsUsed;
            o.addr = copy(ad);
            o.remark = r.s("remark"); o.receiptName = r.s("receipt_name");
            o.state = pay == 0 ? 1 : 0;
            l.sku.stock -= l.qty;
            l.goods.sell_num += l.qty;
            s.orders.add(o);
            ids.append(ids.length() > 0 ? "," : "").append(o.id);
        }
        s.entry(u.eggs, "used", eggs, "订单抵扣");
        s.entry(u.cash, "used", tc, "订单抵扣");
        s.cart.removeAll(lines);
        return pay == 0 ? new ShopServer.Ok(null, "支付成功") : new ShopServer.Ok(m("orders_id", ids.toString(), "otype", "0"), "下单成功");
    }

    private static Store.Address copy(Store.Address a) {
        Store.Address c = new Store.Address();
        c.name = a.name; c.mobile = a.mobile; c.province = a.province; c.city = a.city; c.area = a.area; c.address = a.address;
        return c;
    }

    Store.Order order(String id, Store.User u) {
        for (Store.Order o : s.orders) if (String.valueOf(o.id).equals(id) && (u == null || o.user == u.id)) return o;
        return null;
    }

    private Store.Order myOrder(Store.User u, String id) {
        Store.Order o = order(id, u);
        if (o == null) throw fail("订单不存在");
        return o;
    }

    /** Gives back the deducted eggs and cash and the stock of a cancelled, invalid or returned order (once). */
    void settleBack(Store.Order o, String remark) {
        if (o.refunded) return;
        o.refunded = true;
        Store.User u = s.byId(o.user);
        s.credit(u.eggs, o.eggsUsed, remark);
        s.credit(u.cash, o.tdcash, remark);
        o.sku.stock += o.qty;
        o.goods.sell_num -= o.qty;
    }

    private Object myOrders(ShopServer.Req r) {
        Store.User u = r.user();
        int type = r.i("type", 6);
        List<Integer> states = type >= 1 && type <= 5 ? Arrays.asList(new Integer[][]{{0}, {1, 2}, {3}, {4}, {8, 9, 10}}[type - 1]) : null;
        List<Object> l = new ArrayList<>();
        for (Store.Order o : s.orders)
            if (o.user == u.id && (states == null || states.contains(o.state)))
                l.add(0, m("id", String.valueOf(o.id), "number", o.number, "state", o.state, "title", o.title, "image", o.image,
                        "goods_attr", o.attr, "goods_num", String.valueOf(o.qty), "total_money", money(o.total), "otype", o.otype));
        return Store.page(l, r.i("page", 0));
    }

    private Object orderInfo(ShopServer.Req r) {
        Store.Order o = myOrder(r.user(), r.s("id"));
        return m("id", String.valueOf(o.id), "number", o.number, "state", o.state, "otype", o.otype,
                "crdate", o.crdate, "title", o.title, "image", o.image, "goods_attr", o.attr, "price", money(o.price),
                "quantity", String.valueOf(o.qty), "ship_money", money(o.ship), "tdintegral", money(o.tdintegral),
                "tdcash", money(o.tdcash), "money", money(o.money), "total_money", money(o.total), "name", o.addr.name,
                "mobile", o.addr.mobile, "province", o.addr.province, "city", o.addr.city, "area", o.addr.area,
                "address", o.addr.address, "remark", o.remark, "receipt_name", o.receiptName, "invoice_name", o.invoiceName, "invoice_num", o.invoiceNum);
    }

    private Object orderStatus(ShopServer.Req r) {
        Store.User u = r.user();
        Store.Order o = myOrder(u, r.s("order_id"));
        int st = r.i("state", -1);
        if (st != o.state) throw fail("订单状态已变更");
        switch (st) {
            case 0:
                o.state = 7;
                settleBack(o, "取消订单退回");
                return new ShopServer.Ok(null, "订单取消成功");
            case 1:
            case 4:
                if (r.s("remark").isEmpty()) throw fail("请填写原因");
                o.state = st == 1 ? 9 : 10;
                return new ShopServer.Ok(null, "申请成功");
            case 2:
            case 3:
                o.state = 4;
                s.credit(u.eggs, o.goods.buyer_integral * o.qty * 100L, "购物赠送");
                return new ShopServer.Ok(null, "确认收货成功");
            default:
                throw fail("该订单当前不可操作");
        }
    }

    // ---- payments ----

    private Object paying(ShopServer.Req r) {
        Store.User u = r.user();
        List<Store.Order> os = new ArrayList<>();
        long amount = 0;
        for (String id : r.s("order_id").split(",")) {
            Store.Order o = myOrder(u, id.trim());
            if (o.state != 0) throw fail("订单状态已变更");
            os.add(o);
            amount += o.money;
        }
        Store.Order first = os.get(0);
        String number = os.size() == 1 ? first.number : first.number + "M" + os.size();
        return payAnswer(r.i("type", 0), os.size() == 1 ? first.title : first.title + "等" + os.size() + "件商品",
                "订单" + number, number, amount);
    }

    /** Alipay (type 1) or WeChat unified-order (type 2) parameters for paying the amount. */
    Object payAnswer(int type, String title, String remark, String number, long amount) {
        Store.Config c = s.seed.config;
        if (type == 1)
            return m("appID", c.ali_app_id, "partnerID", c.ali_partner, "seller", c.ali_seller, "pvkey", c.ali_pvkey,
                    "backurl", c.ali_notify, "title", title, "remark", remark, "number", number, "total", money(amount));
        if (type == 2)
            return m("appid", c.wx_appid, "mch_id", c.wx_mch_id, "prepay_id", "wx" + number + Long.toHexString(amount),
                    "nonce_str", Long.toHexString(s.rnd.nextLong()) + Long.toHexString(s.rnd.nextLong()),
                    "result_code", "SUCCESS", "err_code_des", "");
        throw fail("请选择支付方式");
    }

    private Object version(ShopServer.Req r) {
        Map<String, String> v = s.seed.version;
        String[] mine = r.s("version").split("\\."), last = v.get("version").split("\\.");
        int cmp = 0;
        for (int i = 0; i < Math.max(mine.length, last.length) && cmp == 0; i++)
            cmp = Integer.compare(i < mine.length && mine[i].matches("\\d+") ? Integer.parseInt(mine[i]) : 0,
                    i < last.length ? Integer.parseInt(last[i]) : 0);
        if (cmp >= 0) return new ShopServer.Ok(null, "已是最新版本");
        return new ShopServer.Ok(m("title", v.get("title"), "link", s.base + "page/download",
                "is_update", Integer.parseInt(v.get("is_update"))), "发现新版本");
    }
}
