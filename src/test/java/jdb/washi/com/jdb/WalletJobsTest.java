package jdb.washi.com.jdb;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jdb.washi.com.jdb.ui.activity.*;
import shopserver.ShopServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J37-J47: addresses, identity, bank cards, balance, withdraw, records, eggs wallet, buying and selling eggs, trading. */
public class WalletJobsTest extends AppDriver {
    private static final String ALICE = "13800000001";

    @After
    public void notPaid() {
        PayTask.answerPaidForTest(false);
    }

    private Activity open(MainActivity main, int id, Class<? extends Activity> cls) {
        click(main, id);
        return follow(cls);
    }

    /** Mine tab → settings (im_back) → the row id → its screen. */
    private <T extends Activity> T fromSettings(MainActivity main, int id, Class<T> cls) {
        click(open(main, R.id.im_back, SettingActivity.class), id);
        return follow(cls);
    }

    /** What the server answers now to a call with the logged-in token and the given key/value pairs. */
    private String server(String c, String a, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("index.php?m=shopapi&c=" + c + "&a=" + a + "&token=" + APP.getToken());
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(server.baseUrl() + q).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The egg/feed recharge records the server holds (no endpoint lists them). */
    private String recharges() throws Exception {
        Field f = ShopServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field r = store.getClass().getDeclaredField("recharges");
        r.setAccessible(true);
        return r.get(store).toString();
    }

    /** The innermost list row (ListView, GridView, RecyclerView item) under v showing exactly this text. */
    private static View row(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = row(g.getChildAt(i), text);
                if (r == null && (g instanceof AdapterView || g instanceof RecyclerView) && texts(g.getChildAt(i)).contains(text)) {
                    r = g.getChildAt(i);
                }
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static View row(Activity a, String text) {
        View r = row(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text + " in " + texts(a.getWindow().getDecorView()), r);
        return r;
    }

    private static List<View> flat(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            flat(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static View view(View root, String text) {
        for (View v : flat(root, new ArrayList<View>())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** Turns one wheel of the latest picker dialog to the index and taps 确定. */
    private void pick(int wheel, int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        for (View w : flat(d.getWindow().getDecorView(), new ArrayList<View>())) {
            if (w instanceof NumberPicker) {
                wheels.add((NumberPicker) w);
            }
        }
        wheels.get(wheel).setValue(index);
        click(view(d.getWindow().getDecorView(), "确定"));
    }

    private static String all(Activity a) {
        return String.join("|", texts(a.getWindow().getDecorView()));
    }

    /** Taps 确认支付 and waits for the answer, which the pay stand-in sends from its own thread. */
    private void confirmPay(SelectPayActivity pay) {
        ShadowToast.reset();
        click(pay, R.id.bt_publish);
        for (int i = 0; i < 100 && !pay.isFinishing() && toast() == null; i++) {
            settle();
        }
    }

    private SelectPayActivity payBy(Activity buy, String method) {
        click(buy, R.id.bt_publish);
        SelectPayActivity pay = follow(SelectPayActivity.class);
        click(row(pay, method));
        return pay;
    }

    // ---- J37 addresses ----

    @Test
    public void j37_manageAddresses() throws Exception {
        AddressListActivity list = fromSettings(launchAsAlice(), R.id.rl_address, AddressListActivity.class);
        assertTrue(all(list).contains("江苏省常州市天宁区延陵西路1号"));
        click(list, R.id.bt_add);
        EditAddressActivity add = follow(EditAddressActivity.class);
        click(add, R.id.rl); // region first, no field focused yet
        pick(2, 2);
        assertEquals("江苏省 常州市 新北区", text(add, R.id.tv_address));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "13900000009");
        type(add, R.id.et_address_deatil, "人民路8号");
        click(add, R.id.tv_right);
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        assertTrue(server("user", "useraddress").contains("\"name\":\"王五\",\"mobile\":\"13900000009\",\"province\":\"江苏省\",\"city\":\"常州市\",\"area\":\"新北区\",\"address\":\"人民路8号\",\"is_default\":\"0\""));

        click(row(list, "王五").findViewById(R.id.ll_edit));
        EditAddressActivity edit = follow(EditAddressActivity.class);
        assertEquals("江苏省 常州市 新北区", text(edit, R.id.tv_address));
        type(edit, R.id.et_name, "王六");
        click(edit, R.id.tv_right);
        assertTrue(edit.isFinishing());
        assertTrue(server("user", "useraddress").contains("\"name\":\"王六\",\"mobile\":\"13900000009\""));

        click(row(list, "王六"));
        assertEquals("设置成功", toast());
        assertTrue(server("user", "useraddress").contains("\"address\":\"人民路8号\",\"is_default\":\"1\""));

        click(row(list, "王六").findViewById(R.id.ll_delete));
        assertEquals("删除成功", toast());
        assertFalse(server("user", "useraddress").contains("王六"));
        assertFalse(all(list).contains("王六"));
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void j37_chosenAddressReachesOrder() throws Exception {
        MainActivity main = launchAsAlice();
        server("user", "editaddress", "type", "1", "name", "王五", "mobile", "13900000009", "province", "江苏省",
                "city", "常州市", "area", "新北区", "address", "人民路8号", "is_default", "0");
        click(main, R.id.rb_home);
        View goods = view(main.getWindow().getDecorView(), "纯棉T恤");
        while (!goods.hasOnClickListeners()) {
            goods = (View) goods.getParent();
        }
        click(goods);
        GoodsDescActivity desc = follow(GoodsDescActivity.class);
        click(desc, R.id.ll_shuxing);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(p.getContentView().findViewById(R.id.popupwind_ok));
        click(desc, R.id.bt_buy);
        OrderDeatilConfirmActivity order = follow(OrderDeatilConfirmActivity.class);
        assertEquals("江苏省常州市天宁区延陵西路1号", text(order, R.id.tv_address));

        click(order, R.id.rl_address);
        AddressListActivity list = follow(AddressListActivity.class);
        click(row(list, "王五"));
        assertTrue(list.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(order);
        settle();
        assertEquals("王五", text(order, R.id.tv_name));
        assertEquals("江苏省常州市新北区人民路8号", text(order, R.id.tv_address));
    }

    @Test
    public void j37_addressChecksAndDeleteFromEditor() throws Exception {
        AddressListActivity list = fromSettings(launchAsAlice(), R.id.rl_address, AddressListActivity.class);
        click(list, R.id.bt_add);
        EditAddressActivity add = follow(EditAddressActivity.class);
        click(add, R.id.tv_right);
        assertEquals("请选择所在地区", toast());
        click(add, R.id.rl);
        pick(2, 1);
        click(add, R.id.tv_right);
        assertEquals("请输入收货人姓名", toast());
        type(add, R.id.et_name, "王五");
        click(add, R.id.tv_right);
        assertEquals("请输入详细地址", toast());
        type(add, R.id.et_address_deatil, "人民路8号");
        click(add, R.id.tv_right);
        assertEquals("请输入手机号码", toast());
        type(add, R.id.et_phone, "abc");
        click(add, R.id.tv_right);
        assertEquals("添加失败!手机号格式不正确", toast());
        assertFalse(add.isFinishing());

        click(row(list, "张爱丽").findViewById(R.id.ll_edit));
        EditAddressActivity edit = follow(EditAddressActivity.class);
        click(edit, R.id.bt_publish);
        assertEquals("删除成功", toast());
        assertTrue(edit.isFinishing());
        assertEquals("{\"code\":1,\"msg\":\"操作成功\",\"data\":[]}", server("user", "useraddress"));
    }

    // ---- J38 identity ----

    @Test
    public void j38_verifyIdentity() throws Exception {
        MainActivity main = launchLoggedIn("13800000002", "123456");
        BankCardListActivity cards = fromSettings(main, R.id.rl_bank, BankCardListActivity.class);
        assertTrue(all(cards).contains("暂无银行卡"));
        click(cards, R.id.bt_publish);
        assertEquals("请进行实名认证", toast());
        ShengfenActivity id = follow(ShengfenActivity.class);
        assertEquals(View.VISIBLE, id.findViewById(R.id.ll_input).getVisibility());
        click(id, R.id.bt_publish);
        assertEquals("请输入真实姓名", toast());
        type(id, R.id.et_name, "鲍勃");
        click(id, R.id.bt_publish);
        assertEquals("请输入身份证号", toast());
        type(id, R.id.et_card, "3204021990");
        click(id, R.id.bt_publish);
        assertEquals("身份证号码格式不正确", toast());
        type(id, R.id.et_card, "32040219900101123X");
        click(id, R.id.bt_publish);
        assertEquals("认证成功", toast());
        assertTrue(id.isFinishing());
        assertTrue(server("user", "userinfo").contains("\"idcard\":\"32040219900101123X\",\"idcard_name\":\"鲍勃\""));
        click(cards, R.id.bt_publish);
        assertEquals("32040219900101123X", text(follow(BankCardEditActivity.class), R.id.et_idcard));

        id = fromSettings(main, R.id.rl_shengfen, ShengfenActivity.class);
        assertEquals(View.GONE, id.findViewById(R.id.ll_input).getVisibility());
        assertEquals("鲍勃", text(id, R.id.tv_name));
        assertEquals("32040219900101123X", text(id, R.id.tv_idcard));
    }

    // ---- J39 bank cards ----

    private void fillCard(Activity e, String holder, String phone, String branch, String number) {
        type(e, R.id.et_name, holder);
        type(e, R.id.et_phone, phone);
        type(e, R.id.et_bank_name, branch);
        type(e, R.id.et_card_num, number);
    }

    @Test
    public void j39_manageBankCards() throws Exception {
        BankCardListActivity list = fromSettings(launchAsAlice(), R.id.rl_bank, BankCardListActivity.class);
        assertTrue(all(list).contains("中国银行|默认|**** **** **** 1234"));
        click(list, R.id.bt_publish);
        BankCardEditActivity add = follow(BankCardEditActivity.class);
        assertEquals("320402199001011234", text(add, R.id.et_idcard));
        fillCard(add, "张爱丽", ALICE, "天宁支行", "6225880000005678");
        click(add, R.id.rl);
        pick(0, 4);
        assertEquals("招商银行", text(add, R.id.tv_bank));
        click(add, R.id.bt_publish);
        assertEquals("保存成功", toast());
        assertTrue(add.isFinishing());
        assertTrue(server("user", "mycards").contains("\"bankname\":\"招商银行\",\"card_no\":\"6225880000005678\""));
        assertTrue(all(list).contains("招商银行|**** **** **** 5678"));

        click(row(list, "招商银行").findViewById(R.id.bt_edit));
        BankCardEditActivity edit = follow(BankCardEditActivity.class);
        assertEquals("6225880000005678", text(edit, R.id.et_card_num));
        type(edit, R.id.et_bank_name, "钟楼支行");
        click(edit, R.id.bt_publish);
        assertTrue(edit.isFinishing());
        assertTrue(server("user", "mycards").contains("\"subbranch\":\"钟楼支行\",\"is_default\":\"0\""));

        click(row(list, "招商银行"));
        assertEquals("设置成功", toast());
        assertTrue(all(list).contains("招商银行|默认"));
        assertTrue(server("user", "mycards").contains("\"subbranch\":\"钟楼支行\",\"is_default\":\"1\""));

        click(row(list, "招商银行").findViewById(R.id.bt_delete));
        assertEquals("删除成功", toast());
        assertFalse(all(list).contains("招商银行"));
        assertFalse(server("user", "mycards").contains("招商银行"));
    }

    @Test
    public void j39_bankCardChecks() throws Exception {
        BankCardListActivity list = fromSettings(launchAsAlice(), R.id.rl_bank, BankCardListActivity.class);
        click(list, R.id.bt_publish);
        BankCardEditActivity add = follow(BankCardEditActivity.class);
        String[][] steps = {{"请输入持卡人姓名", "", "", ""}, {"请输入手机号", "张爱丽", "", ""},
                {"请选择银行", "张爱丽", ALICE, ""}, {"请输入开户支行", "张爱丽", ALICE, ""}, {"银行卡号格式不正确", "张爱丽", ALICE, "天宁支行"}};
        for (String[] s : steps) {
            fillCard(add, s[1], s[2], s[3], "62258800");
            if (s[0].equals("请输入开户支行")) {
                click(add, R.id.rl);
                pick(0, 1);
            }
            click(add, R.id.bt_publish);
            assertEquals(s[0], toast());
        }
        assertFalse(add.isFinishing());
    }

    // ---- J40 - J42 balance, withdraw, records ----

    @Test
    public void j40_balanceAndRules() {
        CashActivity cash = (CashActivity) open(launchAsAlice(), R.id.ll_cash, CashActivity.class);
        assertEquals("300.0元", text(cash, R.id.tv_shengyu));
        assertEquals("300.0", text(cash, R.id.tv_leiji));
        click(cash, R.id.tv_right);
        WebViewActivity rules = follow(WebViewActivity.class);
        assertEquals("提现规则", text(rules, R.id.tv_title));
        assertEquals(server.baseUrl() + "page/cashrule", rules.getIntent().getStringExtra("BUNDLE_KEY_URL"));
        click(cash, R.id.rl_tixian);
        assertEquals("300.0", text(follow(WithdrawActivity.class), R.id.tv_price));
    }

    @Test
    public void j41_withdrawToCard() throws Exception {
        MainActivity main = launchAsAlice();
        server("user", "editcards", "type", "1", "cardholder", "张爱丽", "card_no", "6225880000005678", "bankname", "招商银行",
                "subbranch", "天宁支行", "is_default", "0");
        Activity cash = open(main, R.id.ll_cash, CashActivity.class);
        click(cash, R.id.rl_tixian);
        WithdrawActivity w = follow(WithdrawActivity.class);
        assertEquals("中国银行", text(w, R.id.tv_name));
        click(w, R.id.rl_bank);
        BankCardListActivity cards = follow(BankCardListActivity.class);
        click(row(cards, "招商银行"));
        assertTrue(cards.isFinishing());
        assertEquals("招商银行", text(w, R.id.tv_name));
        assertEquals("**** **** **** 5678", text(w, R.id.tv_bank));

        type(w, R.id.et_input, "100");
        assertEquals("10.0", text(w, R.id.tv_rate));
        click(w, R.id.tv_vcode);
        assertEquals("短信发送成功", toast());
        type(w, R.id.et_password, "123456");
        type(w, R.id.et_code, server.lastSmsCode(ALICE));
        click(w, R.id.bt_publish);
        assertEquals("提现成功", toast());
        assertTrue(w.isFinishing());
        assertEquals("200.0元", text(cash, R.id.tv_shengyu));
        assertTrue(server("user", "duobaohistory", "type", "2").contains("提现到招商银行(5678)"));
    }

    @Test
    public void j41_withdrawChecks() throws Exception {
        MainActivity main = launchAsAlice();
        server("user", "editcards", "type", "3", "c_id", "1002");
        click(open(main, R.id.ll_cash, CashActivity.class), R.id.rl_tixian);
        WithdrawActivity w = follow(WithdrawActivity.class);
        click(w, R.id.bt_publish);
        assertEquals("请选择银行卡", toast());
        server("user", "editcards", "type", "1", "cardholder", "张爱丽", "card_no", "6225880000005678", "bankname", "招商银行",
                "subbranch", "天宁支行", "is_default", "0");
        click(w, R.id.rl_bank);
        click(row(follow(BankCardListActivity.class), "招商银行"));
        assertEquals("招商银行", text(w, R.id.tv_name));

        click(w, R.id.bt_publish);
        assertEquals("请输入支付密码", toast());
        type(w, R.id.et_password, "123456");
        click(w, R.id.bt_publish);
        assertEquals("请输入验证码", toast());
        click(w, R.id.tv_vcode);
        String code = server.lastSmsCode(ALICE);
        type(w, R.id.et_input, ".");
        assertEquals("0.0", text(w, R.id.tv_rate));
        String[][] cases = {{".", code, "123456", "请输入提现金额"}, {"300.01", code, "123456", "余额不足"},
                {"100", code, "654321", "支付密码错误"}, {"100", "000000".equals(code) ? "111111" : "000000", "123456", "验证码错误"}};
        for (String[] s : cases) {
            type(w, R.id.et_input, s[0]);
            type(w, R.id.et_code, s[1]);
            type(w, R.id.et_password, s[2]);
            click(w, R.id.bt_publish);
            assertEquals(s[3], toast());
        }
        assertFalse(w.isFinishing());
        assertTrue(server("user", "duobao", "type", "2").contains("\"rest_eggs\":300.0"));
    }

    private static String page(Activity records, int tab) {
        ViewPager vp = records.findViewById(R.id.vp);
        return String.join("|", texts(((FragmentPagerAdapter) vp.getAdapter()).getItem(tab).getView()));
    }

    @Test
    public void j42_recordsByTab() throws Exception {
        MainActivity main = launchAsAlice();
        server("trade", "sell_eggs", "egg_num", "20", "pay_password", "123456");
        Activity eggs = open(main, R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_mingxi);
        RecordsActivity rec = follow(RecordsActivity.class);
        assertEquals("收支明细", text(rec, R.id.tv_title));
        assertTrue(page(rec, 0).matches("初始鸡蛋\\|[0-9. :]+\\|\\+500.00.*"));
        assertFalse(page(rec, 0).contains("出售鸡蛋"));
        click(view(rec.getWindow().getDecorView(), "支出记录"));
        assertEquals(1, ((ViewPager) rec.findViewById(R.id.vp)).getCurrentItem());
        assertTrue(page(rec, 1).startsWith("出售鸡蛋|") && page(rec, 1).contains("|-20.00"));

        Activity cash = open(main, R.id.ll_cash, CashActivity.class);
        click(cash, R.id.rl_mignxi);
        rec = follow(RecordsActivity.class);
        assertTrue(page(rec, 0).startsWith("出售鸡蛋收入|") && page(rec, 0).contains("|+18.00|") && page(rec, 0).contains("初始余额"));
        assertFalse(page(rec, 1).contains("+") || page(rec, 1).contains("-"));
    }

    // ---- J43 - J47 eggs ----

    @Test
    public void j43_eggsWallet() {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        assertEquals("我的鸡蛋", text(eggs, R.id.tv_title));
        assertEquals("可用鸡蛋\n500.0枚", text(eggs, R.id.tv_shengyu));
        assertEquals("已出售\n0.0", text(eggs, R.id.tv_sell));
        click(eggs, R.id.tv_right);
        WebViewActivity rules = follow(WebViewActivity.class);
        assertEquals("积分兑换比例", text(rules, R.id.tv_title));
        assertEquals(server.baseUrl() + "page/jifenScale", rules.getIntent().getStringExtra("BUNDLE_KEY_URL"));
        click(eggs, R.id.tv_buy_eggs);
        assertEquals("鸡蛋", text(follow(BuyEggsActivity.class), R.id.tv_goods_title));
        click(eggs, R.id.tv_buy_feed);
        assertEquals("饲料", text(follow(BuyFeedActivity.class), R.id.tv_goods_title));
        click(eggs, R.id.tv_sell_eggs);
        assertEquals("挂售鸡蛋", text(follow(SellEggsActivity.class), R.id.tv_title));
        click(eggs, R.id.tv_mingxi);
        assertTrue(page(follow(RecordsActivity.class), 0).startsWith("初始鸡蛋|"));
    }

    @Test
    public void j44_buyEggs() throws Exception {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_buy_eggs);
        BuyEggsActivity buy = follow(BuyEggsActivity.class);
        assertEquals("¥ 1.00", text(buy, R.id.tv_price));
        assertEquals("平台鸡蛋，1个鸡蛋可抵扣1元", text(buy, R.id.tv_remark));
        click(view(buy.findViewById(R.id.mAmountView), "+"));
        click(view(buy.findViewById(R.id.mAmountView), "+"));
        SelectPayActivity pay = payBy(buy, "支付宝支付");
        assertTrue(recharges().contains("user=1000, item=1, count=3, amount=300, type=1, state=0"));
        PayTask.answerPaidForTest(true);
        confirmPay(pay);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void j45_buyFeed() throws Exception {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_buy_feed);
        BuyFeedActivity buy = follow(BuyFeedActivity.class);
        assertEquals("¥ 0.50", text(buy, R.id.tv_price));
        click(view(buy.findViewById(R.id.mAmountView), "+"));
        SelectPayActivity pay = payBy(buy, "支付宝支付");
        assertTrue(recharges().contains("user=1000, item=2, count=2, amount=100, type=1, state=0"));
        PayTask.answerPaidForTest(true);
        confirmPay(pay);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void j44_payChecks() throws Exception {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_buy_eggs);
        BuyEggsActivity buy = follow(BuyEggsActivity.class);
        click(buy, R.id.bt_publish);
        SelectPayActivity pay = follow(SelectPayActivity.class);
        click(pay, R.id.bt_publish);
        assertEquals("请重新选择支付方式", toast());
        click(row(pay, "支付宝支付"));
        confirmPay(pay);
        assertEquals("支付失败", toast());
        assertFalse(pay.isFinishing());
        click(row(pay, "微信支付"));
        assertTrue(recharges().contains("count=1, amount=100, type=2"));
        click(pay, R.id.bt_publish);
        assertEquals("请安装微信！", toast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void j46_sellEggs() throws Exception {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_sell_eggs);
        SellEggsActivity sell = follow(SellEggsActivity.class);
        type(sell, R.id.et_count, "20");
        type(sell, R.id.et_password, "123456");
        click(sell, R.id.bt_publish);
        assertEquals("挂售成功", toast());
        assertTrue(sell.isFinishing());
        assertEquals("可用鸡蛋\n480.0枚", text(eggs, R.id.tv_shengyu));
        assertEquals("已出售\n20.0", text(eggs, R.id.tv_sell));
        assertTrue(server("user", "duobao", "type", "2").contains("\"rest_eggs\":318.0"));
    }

    @Test
    public void j46_sellChecks() throws Exception {
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_sell_eggs);
        SellEggsActivity sell = follow(SellEggsActivity.class);
        String[][] steps = {{"", "", "请输入挂售数量"}, {"20", "", "请输入支付密码"}, {"20", "654321", "支付密码错误"},
                {"500.01", "123456", "鸡蛋余额不足"}, {"0", "123456", "请输入出售数量"}};
        for (String[] s : steps) {
            type(sell, R.id.et_count, s[0]);
            type(sell, R.id.et_password, s[1]);
            click(sell, R.id.bt_publish);
            assertEquals(s[2], toast());
        }
        assertFalse(sell.isFinishing());
        assertTrue(server("user", "duobao", "type", "1").contains("\"rest_eggs\":500.0"));
    }

    @Test
    public void j47_tradingHallBuy() throws Exception {
        MainActivity main = launchAsAlice();
        click(main, R.id.rb_home);
        click(row(main, "交易大厅"));
        TradingActivity hall = follow(TradingActivity.class);
        assertTrue(all(hall).contains("鸡蛋交易|鸡蛋|鸡蛋|饲料|其他|鸡苗"));
        click(row(hall, "鸡苗"));
        TradingChridActivity sold = follow(TradingChridActivity.class);
        while (nextIntent() != null) {
            // the start's update dialog
        }
        click(sold, R.id.bt_publish);
        assertEquals("今日已售罄", toast());
        assertNull(nextIntent());

        click(row(hall, "鸡蛋"));
        TradingChridActivity item = follow(TradingChridActivity.class);
        assertEquals("鸡蛋", text(item, R.id.tv_title));
        assertEquals("¥ 1.00", text(item, R.id.tv_price));
        click(view(item.findViewById(R.id.mAmountView), "+"));
        SelectPayActivity pay = payBy(item, "支付宝支付");
        assertTrue(recharges().contains("user=1000, item=1, count=2, amount=200, type=1"));
        PayTask.answerPaidForTest(true);
        confirmPay(pay);
        assertTrue(pay.isFinishing());
    }
}
