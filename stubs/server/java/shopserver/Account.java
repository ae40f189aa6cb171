// Shop server replacement: the c=User calls for accounts, SMS codes, addresses, bank cards, eggs/cash ledgers,
// withdrawals, messages, feedback and text pages (orders, favourites and comments go on to Shop).
package shopserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static shopserver.ShopServer.fail;
import static shopserver.Store.m;
import static shopserver.Store.money;

/**
 * Answers the account calls of the shop server from the in-memory Store it shares with Shop. call
 * picks a handler by action name; handlers read fields through Req, throw fail(...) on bad input
 * and return either a plain map or an Ok carrying a message. An action matching a seed page name,
 * ignoring case, gives that page's link; any other unknown action goes on to Shop as "user/" plus
 * the action. Codes from sendSms are kept under phone|type, then checked by register (type 1),
 * forget (types 2 and 3) and withdraw (type 4), and removed once used.
 */
class Account {
    private final ShopServer srv;
    private final Store s;

    Account(ShopServer srv) {
        this.srv = srv;
        this.s = srv.store;
    }

    Object call(String a, ShopServer.Req r) {
        switch (a) {
            case "sendsmscode": return sendSms(r);
            case "register": return register(r);
            case "login": return login(r);
            case "forgetpassword": return forget(r);
            case "userinfo": return info(r.user());
            case "editinfo": return editInfo(r);
            case "uploadimg": return upload(r);
            case "identify": return identify(r);
            case "qrcode": {
                Store.User u = r.user();
                return m("qrimg", s.base + "qr/" + u.inviteCode + ".png");
            }
            case "countrycode": return s.seed.countries;
            case "useraddress": return addresses(r.user());
            case "editaddress": return editAddress(r);
            case "deladdress": return delAddress(r);
            case "defaultaddress":
                makeDefault(s.addresses, address(r.user(), r.s("address_id")));
                return new ShopServer.Ok(null, "设置成功");
            case "mycards": return cards(r.user());
            case "editcards": return editCard(r);
            case "duobao": return ledger(r.user(), r.i("type", 1));
            case "duobaohistory": return history(r.user(), r.i("type", 1), r.i("page", 0));
            case "draw": r.user(); return m("rate", s.seed.config.withdraw_rate);
            case "withdraw": return withdraw(r);
            case "message": return feedback(r);
            case "mailcenter": return mails(r);
            case "mailurl": return mailUrl(r);
            default:
                for (Map.Entry<String, Map<String, String>> e : s.seed.pages.entrySet())
                    if (e.getKey().equalsIgnoreCase(a)) return m("title", e.getValue().get("title"), "link", s.base + "page/" + e.getKey());
                return srv.shop.call("user/" + a, r);
        }
    }

    // ---- account ----

    private Object sendSms(ShopServer.Req r) {
        String phone = r.s("phone");
        int type = r.i("type", 0);
        if (!phone.matches("\\d{6,15}")) throw fail("手机号格式不正确");
        if (type < 1 || type > 4) throw fail("验证码类型错误");
        if (type == 1 && s.byPhone(phone) != null) throw fail("该手机号已注册");
        if (type > 1 && s.byPhone(phone) == null) throw fail("该手机号未注册");
        String code = String.valueOf(100000 + s.rnd.nextInt(900000));
        s.sms.put(phone + "|" + type, code);
        s.lastSms.put(phone, code);
        // No SMS reaches the phone: the code is only printed to standard output, though the answer
        // still reports it as sent.
        System.out.println("[shopserver] SMS code for " + phone + " (type " + type + "): " + code);
        return new ShopServer.Ok(null, "验证码已发送");
    }

    private void checkCode(String phone, int type, String code) {
        if (code.isEmpty() || !code.equals(s.sms.get(phone + "|" + type))) throw fail("验证码错误");
    }

    private void checkPassword(ShopServer.Req r) {
        if (r.s("password").isEmpty()) throw fail("请输入密码");
        if (r.s("password").length() < 6) throw fail("密码至少6位");
        if (!r.s("password").equals(r.s("repassword"))) throw fail("两次密码不一致");
    }

    private Object register(ShopServer.Req r) {
        String phone = r.s("phone"), username = r.s("username"), invite = r.s("invite_code");
        if (!phone.matches("\\d{6,15}")) throw fail("手机号格式不正确");
        if (s.byPhone(phone) != null) throw fail("该手机号已注册");
        checkCode(phone, 1, r.s("code"));
        if (username.isEmpty()) throw fail("请输入用户名");
        if (s.byName(username) != null || s.byPhone(username) != null) throw fail("用户名已存在");
        checkPassword(r);
        boolean known = false;
        for (Map<String, String> c : s.seed.countries) known |= c.get("code").equals(r.s("phone_code"));
        if (!known) throw fail("请选择国家或地区");
        Store.User inviter = invite.isEmpty() ? null : s.byInvite(invite);
        if (!invite.isEmpty() && inviter == null) throw fail("邀请码无效");
        Store.User u = s.newUser(phone, username, r.s("name"), r.s("password"));
        if (inviter != null) u.recommender = inviter.id;
        s.sms.remove(phone + "|1");
        return new ShopServer.Ok(info(u), "注册成功");
    }

    private Object login(ShopServer.Req r) {
        String name = r.s("username");
        if (name.isEmpty() || r.s("password").isEmpty()) throw fail("请输入用户名和密码");
        Store.User u = s.byName(name) != null ? s.byName(name) : s.byPhone(name);
        if (u == null) throw fail("用户不存在");
        if (!u.password.equals(r.s("password"))) throw fail("密码错误");
        return new ShopServer.Ok(info(u), "登录成功");
    }

    private Object forget(ShopServer.Req r) {
        String phone = r.s("phone");
        int type = r.i("type", 0);
        Store.User u = s.byPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        if (type != 2 && type != 3) throw fail("参数错误");
        checkCode(phone, type, r.s("code"));
        checkPassword(r);
        u.password = r.s("password");
        s.sms.remove(phone + "|" + type);
        return new ShopServer.Ok(info(u), "密码修改成功");
    }

    Map<String, Object> info(Store.User u) {
        Store.User rec = s.byId(u.recommender);
        return m("id", String.valueOf(u.id), "token", u.token, "phone", u.phone, "username", u.username,
                "nickname", u.nickname, "image", u.image, "gender", u.gender, "birth", u.birth, "email", u.email,
                "profile", u.profile, "level", s.seed.config.level, "level_id", s.seed.config.level_id,
                "recommend", rec == null ? "" : s.display(rec), "idcard", u.idcard, "idcard_name", u.idcardName,
                "tel", s.seed.config.tel, "xunib_is_off", s.seed.config.xunib_is_off, "bank", s.seed.banks);
    }

    private Object editInfo(ShopServer.Req r) {
        Store.User u = r.user();
        String username = r.s("username"), email = r.s("email");
        if (username.isEmpty()) throw fail("请输入用户名");
        Store.User other = s.byName(username);
        if (other != null && other != u) throw fail("用户名已存在");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
        u.username = username;
        u.nickname = r.s("nickname");
        u.gender = r.i("gender", u.gender);
        u.email = email;
        u.profile = r.s("profile");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            f.setLenient(false);
            u.birth = f.parse(r.s("birth")).getTime() / 1000;
        } catch (ParseException ignored) {
        }
        return new ShopServer.Ok(info(u), "保存成功");
    }

    private Object upload(ShopServer.Req r) {
        Store.User u = r.user();
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) throw fail("请选择图片");
        u.image = store("avatar", img, r.fileNames.get("image"), "image/jpeg");
        return new ShopServer.Ok(null, "上传成功");
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    String store(String prefix, byte[] bytes, String fileName, String type) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = prefix + s.id() + ext.toLowerCase();
        Store.Upload up = new Store.Upload();
        up.bytes = bytes;
        up.type = type;
        s.uploads.put(name, up);
        return s.base + "upload/" + name;
    }

    private Object identify(ShopServer.Req r) {
        Store.User u = r.user();
        if (!u.idcard.isEmpty()) throw fail("已实名认证");
        if (r.s("name").isEmpty()) throw fail("请输入真实姓名");
        if (!r.s("idcard").matches("\\d{15}|\\d{17}[\\dXx]")) throw fail("身份证号码格式不正确");
        u.idcardName = r.s("name");
        u.idcard = r.s("idcard").toUpperCase();
        return new ShopServer.Ok(null, "认证成功");
    }

    // ---- addresses and bank cards ----

    private static <T extends Store.Owned> List<T> mine(List<T> all, Store.User u) {
        List<T> l = new ArrayList<>();
        for (T x : all) if (x.user == u.id) l.add(x);
        return l;
    }

    private static <T extends Store.Owned> T find(List<T> all, Store.User u, String id) {
        for (T x : mine(all, u)) if (String.valueOf(x.id).equals(id)) return x;
        return null;
    }

    private static <T extends Store.Owned> void makeDefault(List<T> all, T d) {
        for (T x : all) if (x.user == d.user) x.def = x == d;
    }

    /** Adds x when new; makes it the default when asked or when it is the user's only one. */
    private <T extends Store.Owned> void save(List<T> all, T x, Store.User u, boolean isNew, boolean def) {
        if (isNew) {
            x.id = s.id();
            x.user = u.id;
            all.add(x);
        }
        if (def || mine(all, u).size() == 1) makeDefault(all, x);
    }

    /** Removes x; if it was the default, the user's first other one becomes it. */
    private static <T extends Store.Owned> void remove(List<T> all, T x, Store.User u) {
        all.remove(x);
        if (x.def && !mine(all, u).isEmpty()) makeDefault(all, mine(all, u).get(0));
    }

    Store.Address address(Store.User u, String id) {
        Store.Address a = find(s.addresses, u, id);
        if (a == null) throw fail("地址不存在");
        return a;
    }

    private Object addresses(Store.User u) {
        List<Object> l = new ArrayList<>();
        for (Store.Address a : mine(s.addresses, u))
            l.add(m("id", String.valueOf(a.id), "name", a.name, "mobile", a.mobile, "province", a.province, "city", a.city,
                    "area", a.area, "address", a.address, "is_default", a.def ? "1" : "0"));
        return l;
    }

    private Object editAddress(ShopServer.Req r) {
        Store.User u = r.user();
        int type = r.i("type", 1);
        Store.Address ad = type == 2 ? address(u, r.s("address_id")) : new Store.Address();
        for (String k : new String[]{"name", "mobile", "province", "city", "area", "address"})
            if (r.s(k).isEmpty()) throw fail("请填写完整的收货信息");
        if (!r.s("mobile").matches("[0-9+\\- ]{5,20}")) throw fail("手机号格式不正确");
        ad.name = r.s("name"); ad.mobile = r.s("mobile"); ad.province = r.s("province"); ad.city = r.s("city");
        ad.area = r.s("area"); ad.address = r.s("address");
        save(s.addresses, ad, u, type != 2, r.i("is_default", 0) == 1);
        return new ShopServer.Ok(null, type == 2 ? "修改成功" : "添加成功");
    }

    private Object delAddress(ShopServer.Req r) {
        Store.User u = r.user();
        remove(s.addresses, address(u, r.s("address_id")), u);
        return new ShopServer.Ok(null, "删除成功");
    }

    private Object cards(Store.User u) {
        List<Object> l = new ArrayList<>();
        for (Store.Card c : mine(s.cards, u))
            l.add(m("id", String.valueOf(c.id), "bankname", c.bankname, "card_no", c.cardNo,
                    "card_num", "**** **** **** " + c.cardNo.substring(Math.max(0, c.cardNo.length() - 4)),
                    "cardholder", c.cardholder, "idcard", c.idcard, "mobile", c.mobile, "subbranch", c.subbranch,
                    "is_default", c.def ? "1" : "0", "bankimg", s.img("bank" + s.seed.banks.indexOf(c.bankname))));
        return l.isEmpty() ? null : l;
    }

    private Object editCard(ShopServer.Req r) {
        Store.User u = r.user();
        int type = r.i("type", 1);
        Store.Card c = type == 1 ? new Store.Card() : find(s.cards, u, r.s("c_id"));
        if (c == null) throw fail("银行卡不存在");
        if (type == 3) {
            remove(s.cards, c, u);
            return new ShopServer.Ok(null, "删除成功");
        }
        if (u.idcard.isEmpty()) throw fail("请先实名认证");
        if (r.s("cardholder").isEmpty()) throw fail("请输入持卡人姓名");
        if (!r.s("card_no").matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
        if (!s.seed.banks.contains(r.s("bankname"))) throw fail("请选择开户银行");
        c.cardholder = r.s("cardholder"); c.cardNo = r.s("card_no"); c.bankname = r.s("bankname");
        c.subbranch = r.s("subbranch"); c.mobile = r.s("mobile");
        c.idcard = r.s("idcard").isEmpty() ? u.idcard : r.s("idcard");
        save(s.cards, c, u, type == 1, r.i("is_default", 0) == 1);
        return new ShopServer.Ok(null, type == 1 ? "保存成功" : "设置成功");
    }

    // ---- eggs (type 1) and cash (type 2) ----

    private Object ledger(Store.User u, int type) {
        List<Store.Entry> l = type == 2 ? u.cash : u.eggs;
        return m("rest_eggs", Store.balance(l) / 100.0, "income", Store.sum(l, "income") / 100.0,
                "used", Store.sum(l, "used") / 100.0, "selled", Store.sum(l, "sold") / 100.0);
    }

    private Object history(Store.User u, int type, int page) {
        List<Object> in = new ArrayList<>(), out = new ArrayList<>();
        for (Store.Entry e : type == 2 ? u.cash : u.eggs)
            (e.kind.equals("income") ? in : out).add(m("remark", e.remark, "crdate", e.time, "total", money(e.amount)));
        Collections.reverse(in);
        Collections.reverse(out);
        return m("income", Store.page(in, page), "outcome", Store.page(out, page));
    }

    private Object withdraw(ShopServer.Req r) {
        Store.User u = r.user();
        long amount = Store.cents(r.s("amount"));
        if (amount <= 0) throw fail("请输入提现金额");
        if (amount > Store.balance(u.cash)) throw fail("余额不足");
        Store.Card c = find(s.cards, u, r.s("bankid"));
        if (c == null) throw fail("请选择银行卡");
        if (!u.password.equals(r.s("pay_password"))) throw fail("支付密码错误");
        checkCode(u.phone, 4, r.s("smscode"));
        s.sms.remove(u.phone + "|4");
        // Withdrawing only writes a "sold" entry to the user's cash ledger; no transfer to the
        // chosen card is made.
        s.entry(u.cash, "sold", amount, "提现到" + c.bankname + "(" + c.cardNo.substring(c.cardNo.length() - 4) + ")");
        return new ShopServer.Ok(null, "提现成功");
    }

    // ---- messages and feedback ----

    private Object feedback(ShopServer.Req r) {
        r.user();
        if (r.s("content").isEmpty()) throw fail("内容不能为空");
        return new ShopServer.Ok(null, "提交成功，感谢您的反馈");
    }

    private Object mails(ShopServer.Req r) {
        Store.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Store.Mail m : s.seed.mails)
            l.add(0, m("id", m.id, "crdate", m.crdate, "title", m.title, "is_view", s.mailRead.contains(u.id + ":" + m.id) ? 1 : 0));
        return Store.page(l, r.i("page", 0));
    }

    private Object mailUrl(ShopServer.Req r) {
        Store.User u = r.s("token").isEmpty() ? null : r.user();
        for (Store.Mail m : s.seed.mails)
            if (m.id.equals(r.s("mail_id"))) {
                if (u != null) s.mailRead.add(u.id + ":" + m.id);
                return m("title", m.title, "link", s.base + "mail/" + m.id);
            }
        throw fail("消息不存在");
    }
}
