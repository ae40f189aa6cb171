/*
 * Drives the app's wallet screens end to end against a local ShopServer, using AppDriver helpers:
 * delivery addresses, identity checks, bank cards, the cash balance with withdrawals and records,
 * and the egg wallet with buying, selling and the trading hall. Each test logs in and walks the UI
 * by clicking view ids or rows found by their text. It then checks toasts, on-screen text and
 * server state, read through api calls or straight from the server's private store. Private
 * helpers open screens, flatten view trees, turn picker wheels and run the Alipay payment path, so
 * the tests share one sequence of steps. Where a test cuts the network and later needs the server
 * again, it calls online() first.
 */
package jdb.washi.com.jdb;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.ui.activity.*;
import shopserver.ShopServer;

import static org.junit.Assert.*;

/** J37-J47: addresses, identity, bank cards, balance, withdraw, records, eggs wallet, buying and selling eggs, trading. */
public class WalletJobsTest extends AppDriver {
    /**
     * Alice's phone number, typed as the card holder's phone and passed to the server helpers
     * endSession and lastSmsCode.
     */
    private static final String ALICE = "13800000001";

    /**
     * Clicks id on from and returns what follow(cls) yields, so callers can chain screens in one
     * expression, as in open(open(main, ...), ...).
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return follow(cls);
    }

    /**
     * Same as open, but the click is made on the settings screen that settings(main) reaches, for
     * rows such as addresses, bank cards and identity.
     */
    private <T extends Activity> T fromSettings(MainActivity main, int id, Class<T> cls) {
        return open(settings(main), id, cls);
    }

    /** The egg/feed recharge records the server holds (no endpoint lists them). */
    private String recharges() throws Exception {
        // Goes through two private fields by reflection, ShopServer's store and then that store's
        // recharges, and returns the value's text form; callers match substrings of it such as
        // "count=3, amount=300", so a renamed field or a changed toString breaks payByAlipay.
        Field f = ShopServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field r = store.getClass().getDeclaredField("recharges");
        r.setAccessible(true);
        return r.get(store).toString();
    }

    /** Gives Alice a second, not default card: 招商银行 ending 5678. */
    private void addSecondCard() throws Exception {
        // is_default "0" leaves the seeded card as the default, which the default-mark and
        // withdraw tests rely on when they pick this card by its row.
        api("user", "editcards", "type", "1", "cardholder", "张爱丽", "card_no", "6225880000005678", "bankname", "招商银行",
                "subbranch", "天宁支行", "is_default", "0");
    }

    /**
     * Adds v first and then each descendant depth first, parent before children, into out, and
     * returns that same list; a view that is not a ViewGroup adds only itself because the loop
     * condition fails at once.
     */
    private static List<View> flat(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            flat(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Turns one wheel of the latest picker dialog to the index and taps 确定. */
    private void pick(int wheel, int index) {
        // Fails early if no dialog is showing, so a click that did not open the picker is caught
        // here rather than as a missing wheel.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<View> wheels = flat(dialog(), new ArrayList<View>());
        // Only NumberPickers remain, in tree order, so wheel 0 is the first picker in the dialog
        // and pick(2, 2) sets the third wheel to index 2.
        wheels.removeIf(w -> !(w instanceof NumberPicker));
        ((NumberPicker) wheels.get(wheel)).setValue(index);
        tap(dialog(), "确定");
    }

    /**
     * Joins every text in the activity's tree with "|", so assertions such as "...|默认|**** ****
     * **** 1234" also check that labels sit next to each other in tree order.
     */
    private static String all(Activity a) {
        return String.join("|", texts(root(a)));
    }

    /** Buys by Alipay: the server holds the recharge asked for, and the paid pay screen closes. */
    private void payByAlipay(Activity buy, String recharge) throws Exception {
        // The order matters: the server must already hold the recharge once the Alipay row is
        // chosen, and this is checked before the paid answer is set; the second publish tap, made
        // after PayTask.answerPaidForTest(true), must then close the pay screen, which waitFor
        // polls for.
        SelectPayActivity pay = open(buy, R.id.bt_publish, SelectPayActivity.class);
        click(row(pay, "支付宝支付"));
        assertTrue(recharges().contains(recharge));
        PayTask.answerPaidForTest(true);
        click(pay, R.id.bt_publish);
        assertTrue(waitFor(pay::isFinishing));
    }

    // ---- J37 addresses ----

    @Test
    public void j37_manageAddresses() throws Exception {
        // Full round trip: the seeded address is listed, an added address reaches the server with
        // is_default "0", editing keeps the region, tapping the row makes it default ("1"), and
        // deleting removes it from both the server and the list.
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
        // The server's JSON is matched as one substring, so the field order and the string form
        // "0" of is_default are part of the check.
        assertTrue(api("user", "useraddress").contains("\"name\":\"王五\",\"mobile\":\"13900000009\",\"province\":\"江苏省\",\"city\":\"常州市\",\"area\":\"新北区\",\"address\":\"人民路8号\",\"is_default\":\"0\""));

        click(row(list, "王五").findViewById(R.id.ll_edit));
        EditAddressActivity edit = follow(EditAddressActivity.class);
        assertEquals("江苏省 常州市 新北区", text(edit, R.id.tv_address));
        type(edit, R.id.et_name, "王六");
        click(edit, R.id.tv_right);
        assertTrue(edit.isFinishing());
        assertTrue(api("user", "useraddress").contains("\"name\":\"王六\",\"mobile\":\"13900000009\""));

        // Tapping the row body, not its edit or delete parts, sets the default.
        click(row(list, "王六"));
        assertEquals("设置成功", toast());
        assertTrue(api("user", "useraddress").contains("\"address\":\"人民路8号\",\"is_default\":\"1\""));

        click(row(list, "王六").findViewById(R.id.ll_delete));
        assertEquals("删除成功", toast());
        assertFalse(api("user", "useraddress").contains("王六"));
        assertFalse(all(list).contains("王六"));
    }

    /**
     * Checks the editor's validations in order: region, then name, then detail, then phone
     * presence, then phone format, with the editor still open after the last failure; the editor's
     * own delete button then removes the seeded address and leaves the server list empty.
     */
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

        // The list is still live behind the failed editor, so its seeded row can be found by text.
        click(row(list, "张爱丽").findViewById(R.id.ll_edit));
        EditAddressActivity edit = follow(EditAddressActivity.class);
        click(edit, R.id.bt_publish);
        assertEquals("删除成功", toast());
        assertTrue(edit.isFinishing());
        // Exact match: after the only seeded address is deleted, the data array is empty.
        assertEquals("{\"code\":1,\"msg\":\"操作成功\",\"data\":[]}", api("user", "useraddress"));
    }

    /**
     * A default chosen while offline must not leave the tapped row checked once the list reloads
     * online; the seeded address keeps the mark.
     */
    @Test
    public void j37_defaultMarkAfterAFailedChoice() throws Exception {
        MainActivity main = launchAsAlice();
        // Added through the api before the list opens, so the list loads two rows.
        api("user", "editaddress", "type", "1", "name", "王五", "mobile", "13900000009", "province", "江苏省", "city", "常州市",
                "area", "新北区", "address", "人民路8号");
        AddressListActivity list = fromSettings(main, R.id.rl_address, AddressListActivity.class);
        offline();
        click(row(list, "王五"));
        online();
        // autoRefresh reloads the list and later() lets the reload finish before the checkboxes
        // are read.
        list.mPtrClassicFrameLayout.autoRefresh();
        later();
        assertFalse(((CheckBox) row(list, "王五").findViewById(R.id.im_protocol)).isChecked());
        assertTrue(((CheckBox) row(list, "张爱丽").findViewById(R.id.im_protocol)).isChecked());
    }

    @Test
    public void j37_addressesWhenTheSessionHasEnded() {
        // With the session ended on the server, the list shows its retry message instead of rows.
        MainActivity main = launchAsAlice();
        server.endSession(ALICE);
        assertTrue(all(fromSettings(main, R.id.rl_address, AddressListActivity.class)).contains("网络错误，点击重试"));
    }

    // ---- J38 identity ----

    @Test
    public void j38_verifyIdentity() throws Exception {
        // A second account with no identity and no cards, so the card list is empty and adding a
        // card is refused until identity is verified.
        MainActivity main = launchLoggedIn("13800000002");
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
        // Ten digits fail the format check; the 18-character value ending in X passes.
        type(id, R.id.et_card, "3204021990");
        click(id, R.id.bt_publish);
        assertEquals("身份证号码格式不正确", toast());
        type(id, R.id.et_card, "32040219900101123X");
        click(id, R.id.bt_publish);
        assertEquals("认证成功", toast());
        assertTrue(id.isFinishing());
        assertTrue(api("user", "userinfo").contains("\"idcard\":\"32040219900101123X\",\"idcard_name\":\"鲍勃\""));
        // After verification, the card editor is pre-filled with the verified number.
        click(cards, R.id.bt_publish);
        assertEquals("32040219900101123X", text(follow(BankCardEditActivity.class), R.id.et_idcard));

        // Reopened from settings, the screen hides its input block and shows the stored name and
        // number instead.
        id = fromSettings(main, R.id.rl_shengfen, ShengfenActivity.class);
        assertEquals(View.GONE, id.findViewById(R.id.ll_input).getVisibility());
        assertEquals("鲍勃", text(id, R.id.tv_name));
        assertEquals("32040219900101123X", text(id, R.id.tv_idcard));
    }

    @Test
    public void j38_identityOffline() throws Exception {
        // Both fields are valid, so the only failure left is the network.
        ShengfenActivity id = fromSettings(launchLoggedIn("13800000002"), R.id.rl_shengfen, ShengfenActivity.class);
        type(id, R.id.et_name, "鲍勃");
        type(id, R.id.et_card, "32040219900101123X");
        offline();
        click(id, R.id.bt_publish);
        assertEquals("网络错误", toast());
    }

    // ---- J39 bank cards ----

    @Test
    public void j39_manageBankCards() throws Exception {
        // Round trip for cards: the seeded default card is shown masked to its last four digits,
        // and the editor is pre-filled with the account's ID number; a new card, with its bank
        // picked on wheel 0, is saved, edited, made default and deleted, and each step is checked
        // on screen and on the server.
        BankCardListActivity list = fromSettings(launchAsAlice(), R.id.rl_bank, BankCardListActivity.class);
        assertTrue(all(list).contains("中国银行|默认|**** **** **** 1234"));
        click(list, R.id.bt_publish);
        BankCardEditActivity add = follow(BankCardEditActivity.class);
        assertEquals("320402199001011234", text(add, R.id.et_idcard));
        type(add, R.id.et_name, "张爱丽");
        type(add, R.id.et_phone, ALICE);
        type(add, R.id.et_bank_name, "天宁支行");
        type(add, R.id.et_card_num, "6225880000005678");
        click(add, R.id.rl);
        pick(0, 4);
        assertEquals("招商银行", text(add, R.id.tv_bank));
        click(add, R.id.bt_publish);
        assertEquals("保存成功", toast());
        assertTrue(add.isFinishing());
        assertTrue(api("user", "mycards").contains("\"bankname\":\"招商银行\",\"card_no\":\"6225880000005678\""));
        assertTrue(all(list).contains("招商银行|**** **** **** 5678"));

        // The edit button is looked up inside the row found by the bank's name.
        click(row(list, "招商银行").findViewById(R.id.bt_edit));
        BankCardEditActivity edit = follow(BankCardEditActivity.class);
        assertEquals("6225880000005678", text(edit, R.id.et_card_num));
        type(edit, R.id.et_bank_name, "钟楼支行");
        click(edit, R.id.bt_publish);
        assertTrue(edit.isFinishing());
        assertTrue(api("user", "mycards").contains("\"subbranch\":\"钟楼支行\",\"is_default\":\"0\""));

        // Tapping the row body makes the card default; the list text then places the default label
        // right after this bank's name.
        click(row(list, "招商银行"));
        assertEquals("设置成功", toast());
        assertTrue(all(list).contains("招商银行|默认"));
        assertTrue(api("user", "mycards").contains("\"subbranch\":\"钟楼支行\",\"is_default\":\"1\""));

        click(row(list, "招商银行").findViewById(R.id.bt_delete));
        assertEquals("删除成功", toast());
        assertFalse(all(list).contains("招商银行"));
        assertFalse(api("user", "mycards").contains("招商银行"));
    }

    /**
     * The editor checks name, card number, phone, bank and branch for presence before the card
     * format, so "62258800" passes the presence step and fails only at the end.
     */
    @Test
    public void j39_bankCardChecks() throws Exception {
        BankCardListActivity list = fromSettings(launchAsAlice(), R.id.rl_bank, BankCardListActivity.class);
        click(list, R.id.bt_publish);
        BankCardEditActivity add = follow(BankCardEditActivity.class);
        click(add, R.id.bt_publish);
        assertEquals("请输入持卡人姓名", toast());
        type(add, R.id.et_name, "张爱丽");
        click(add, R.id.bt_publish);
        assertEquals("请输入银行卡号", toast());
        type(add, R.id.et_card_num, "62258800");
        click(add, R.id.bt_publish);
        assertEquals("请输入手机号", toast());
        type(add, R.id.et_phone, ALICE);
        click(add, R.id.bt_publish);
        assertEquals("请选择银行", toast());
        click(add, R.id.rl);
        pick(0, 1);
        click(add, R.id.bt_publish);
        assertEquals("请输入开户支行", toast());
        type(add, R.id.et_bank_name, "天宁支行");
        click(add, R.id.bt_publish);
        assertEquals("银行卡号格式不正确", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void j39_defaultMarkFollowsTheCards() throws Exception {
        // An offline tap on the second card shows the error toast and leaves its box unchecked; an
        // online tap makes it default. The first card is then deleted, and once the rows are
        // redrawn the second card's box must still be checked.
        MainActivity main = launchAsAlice();
        addSecondCard();
        BankCardListActivity list = fromSettings(main, R.id.rl_bank, BankCardListActivity.class);
        offline();
        click(row(list, "招商银行"));
        assertEquals("网络错误", toast());
        assertFalse(((CheckBox) row(list, "招商银行").findViewById(R.id.cb_check)).isChecked());
        online();
        click(row(list, "招商银行"));
        click(row(list, "中国银行").findViewById(R.id.bt_delete));
        ((RecyclerView) list.findViewById(R.id.mRecyclerView)).getAdapter().notifyDataSetChanged(); // the rows drawn anew
        settle();
        assertTrue(((CheckBox) row(list, "招商银行").findViewById(R.id.cb_check)).isChecked());
    }

    // ---- J40 - J42 balance, withdraw, records ----

    @Test
    public void j40_balanceAndRules() {
        // The balance text carries a 元 suffix while the cumulative total does not; the rules link
        // opens the server's cashrule page, and the withdraw screen shows the same 300.0.
        CashActivity cash = open(launchAsAlice(), R.id.ll_cash, CashActivity.class);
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
    public void j40_withdrawWaitsForTheBalance() throws Exception {
        // The cash screen loads while offline, so it never gets a balance; tapping withdraw must
        // then start nothing, even after online().
        MainActivity main = launchAsAlice();
        offline();
        CashActivity cash = open(main, R.id.ll_cash, CashActivity.class);
        online();
        click(cash, R.id.rl_tixian);
        assertFalse(started().contains("WithdrawActivity"));
    }

    @Test
    public void j41_withdrawToCard() throws Exception {
        // addSecondCard gives a second card to choose; picking its row closes the card list and
        // fills the withdraw screen with that bank and its masked number.
        MainActivity main = launchAsAlice();
        addSecondCard();
        Activity cash = open(main, R.id.ll_cash, CashActivity.class);
        WithdrawActivity w = open(cash, R.id.rl_tixian, WithdrawActivity.class);
        assertEquals("中国银行", text(w, R.id.tv_name));
        click(w, R.id.rl_bank);
        BankCardListActivity cards = follow(BankCardListActivity.class);
        click(row(cards, "招商银行"));
        assertTrue(cards.isFinishing());
        assertEquals("招商银行", text(w, R.id.tv_name));
        assertEquals("**** **** **** 5678", text(w, R.id.tv_bank));

        type(w, R.id.et_input, "100");
        // An amount of 100 shows 10.0 in the rate field.
        assertEquals("10.0", text(w, R.id.tv_rate));
        click(w, R.id.tv_vcode);
        assertEquals("短信发送成功", toast());
        type(w, R.id.et_password, "123456");
        // The code is the server's last SMS code for Alice, not a constant.
        type(w, R.id.et_code, server.lastSmsCode(ALICE));
        click(w, R.id.bt_publish);
        assertEquals("提现成功", toast());
        assertTrue(w.isFinishing());
        // 300 minus the 100 withdrawn leaves 200.0 on the cash screen still open behind, and the
        // type 2 history names the card by its last four digits.
        assertEquals("200.0元", text(cash, R.id.tv_shengyu));
        assertTrue(api("user", "duobaohistory", "type", "2").contains("提现到招商银行(5678)"));
    }

    @Test
    public void j41_withdrawChecks() throws Exception {
        MainActivity main = launchAsAlice();
        // type 3 with c_id 1002 removes the seeded card, so the withdraw screen opens with no card
        // and the first publish asks for one.
        api("user", "editcards", "type", "3", "c_id", "1002");
        WithdrawActivity w = open(open(main, R.id.ll_cash, CashActivity.class), R.id.rl_tixian, WithdrawActivity.class);
        click(w, R.id.bt_publish);
        assertEquals("请选择银行卡", toast());
        addSecondCard();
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
        // "." alone counts as zero and shows as 0.0.
        type(w, R.id.et_input, ".");
        assertEquals("0.0", text(w, R.id.tv_rate));
        // Each row is amount, code, password and expected toast. "300.01" is one cent over the 300
        // balance; the last row uses a code sure to differ from the real one, "111111" if the real
        // code is "000000" and "000000" otherwise.
        String[][] cases = {{".", code, "123456", "请输入提现金额"}, {"300.01", code, "123456", "余额不足"},
                {"100", code, "654321", "支付密码错误"}, {"100", "000000".equals(code) ? "111111" : "000000", "123456", "验证码错误"}};
        for (String[] s : cases) {
            type(w, R.id.et_input, s[0]);
            type(w, R.id.et_code, s[1]);
            type(w, R.id.et_password, s[2]);
            click(w, R.id.bt_publish);
            assertEquals(s[3], toast());
        }
        type(w, R.id.et_input, "100");
        type(w, R.id.et_code, code);
        // A valid request sent offline must fail without closing the screen, and once online the
        // balance must still be 300.
        offline();
        click(w, R.id.bt_publish);
        assertEquals("网络错误", toast());
        assertFalse(w.isFinishing());
        online();
        assertEquals(300, cash(), 0.001);
    }

    /**
     * Joins the texts of the fragment view the pager adapter returns for tab, with 0 as the first
     * page, without switching the pager to it.
     */
    private static String page(Activity records, int tab) {
        ViewPager vp = records.findViewById(R.id.vp);
        return String.join("|", texts(((FragmentPagerAdapter) vp.getAdapter()).getItem(tab).getView()));
    }

    @Test
    public void j42_recordsByTab() throws Exception {
        MainActivity main = launchAsAlice();
        // Selling 20 eggs through the api first gives both the egg records and the cash records an
        // entry.
        api("trade", "sell_eggs", "egg_num", "20", "pay_password", "123456");
        Activity eggs = open(main, R.id.rl_integer, IntegerActivity.class);
        click(eggs, R.id.tv_mingxi);
        RecordsActivity rec = follow(RecordsActivity.class);
        assertEquals("收支明细", text(rec, R.id.tv_title));
        // The income tab lists the starting 500 eggs with a time and +500.00, and must not list
        // the sale.
        assertTrue(page(rec, 0).matches("初始鸡蛋\\|[0-9. :]+\\|\\+500.00.*"));
        assertFalse(page(rec, 0).contains("出售鸡蛋"));
        tap(rec, "支出记录");
        assertEquals(1, ((ViewPager) rec.findViewById(R.id.vp)).getCurrentItem());
        // Tapping the second tab's label moves the pager to index 1, whose list starts with the
        // sale at -20.00.
        assertTrue(page(rec, 1).startsWith("出售鸡蛋|") && page(rec, 1).contains("|-20.00"));

        Activity cash = open(main, R.id.ll_cash, CashActivity.class);
        click(cash, R.id.rl_mignxi);
        rec = follow(RecordsActivity.class);
        // On the cash side, the sale appears as +18.00 income for the 20 eggs, along with the
        // initial balance; the second tab holds no signed amounts at all.
        assertTrue(page(rec, 0).startsWith("出售鸡蛋收入|") && page(rec, 0).contains("|+18.00|") && page(rec, 0).contains("初始余额"));
        assertFalse(page(rec, 1).contains("+") || page(rec, 1).contains("-"));
    }

    @Test
    public void j42_recordsWhenRebuilt() {
        Activity cash = open(launchAsAlice(), R.id.ll_cash, CashActivity.class);
        click(cash, R.id.rl_mignxi);
        // recreate rebuilds the records screen, which must still load its rows; the assertion's
        // message is the screen's full text.
        RecordsActivity rec = recreate(follow(RecordsActivity.class));
        assertTrue(all(rec), all(rec).contains("初始余额"));
    }

    @Test
    public void j42_recordsWhenTheSessionHasEnded() {
        // Both wallet screens open before the session ends, so only the records screens opened
        // afterwards meet the ended session.
        MainActivity main = launchAsAlice();
        Activity cash = open(main, R.id.ll_cash, CashActivity.class);
        Activity eggs = open(main, R.id.rl_integer, IntegerActivity.class);
        server.endSession(ALICE);
        click(cash, R.id.rl_mignxi);
        assertTrue(page(follow(RecordsActivity.class), 0).contains("网络错误，点击重试"));
        click(eggs, R.id.tv_mingxi);
        assertTrue(page(follow(RecordsActivity.class), 0).contains("网络错误，点击重试"));
    }

    // ---- J43 - J47 eggs ----

    @Test
    public void j43_eggsWallet() {
        // The egg wallet shows 500.0 available and 0.0 sold, and its rules link opens the server's
        // jifenScale page.
        Activity eggs = open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class);
        assertEquals("我的鸡蛋", text(eggs, R.id.tv_title));
        assertEquals("可用鸡蛋\n500.0枚", text(eggs, R.id.tv_shengyu));
        assertEquals("已出售\n0.0", text(eggs, R.id.tv_sell));
        click(eggs, R.id.tv_right);
        WebViewActivity rules = follow(WebViewActivity.class);
        assertEquals("积分兑换比例", text(rules, R.id.tv_title));
        assertEquals(server.baseUrl() + "page/jifenScale", rules.getIntent().getStringExtra("BUNDLE_KEY_URL"));
    }

    @Test
    public void j44_buyEggs() throws Exception {
        // At 1.00 each, two "+" taps from a count of 1 make 3; the recharge records count=3 and
        // amount=300, that is 3 × 1.00 counted in hundredths.
        BuyEggsActivity buy = open(open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class), R.id.tv_buy_eggs, BuyEggsActivity.class);
        assertEquals("¥ 1.00", text(buy, R.id.tv_price));
        assertEquals("平台鸡蛋，1个鸡蛋可抵扣1元", text(buy, R.id.tv_remark));
        tap(buy.findViewById(R.id.mAmountView), "+");
        tap(buy.findViewById(R.id.mAmountView), "+");
        payByAlipay(buy, "user=1000, item=1, count=3, amount=300, type=1, state=0");
    }

    @Test
    public void j45_buyFeed() throws Exception {
        // At 0.50 each, one tap makes 2, so amount=100 (2 × 0.50 in hundredths).
        BuyFeedActivity buy = open(open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class), R.id.tv_buy_feed, BuyFeedActivity.class);
        assertEquals("¥ 0.50", text(buy, R.id.tv_price));
        tap(buy.findViewById(R.id.mAmountView), "+");
        payByAlipay(buy, "user=1000, item=2, count=2, amount=100, type=1, state=0");
    }

    @Test
    public void j46_sellEggs() throws Exception {
        // Selling 20 of 500 eggs leaves 480.0 available and 20.0 sold on the wallet screen still
        // open behind, and cash goes from 300 to 318, so 18 is paid for the 20 eggs.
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
        assertEquals(318, cash(), 0.001);
    }

    @Test
    public void j46_sellChecks() throws Exception {
        SellEggsActivity sell = open(open(launchAsAlice(), R.id.rl_integer, IntegerActivity.class), R.id.tv_sell_eggs, SellEggsActivity.class);
        // Each step is count, password and expected toast, and both fields are retyped each time;
        // "500.01" is just over the 500 eggs held.
        String[][] steps = {{"", "", "请输入挂售数量"}, {"20", "", "请输入支付密码"}, {"20", "654321", "支付密码错误"},
                {"500.01", "123456", "鸡蛋余额不足"}, {"0", "123456", "请输入出售数量"}};
        for (String[] s : steps) {
            type(sell, R.id.et_count, s[0]);
            type(sell, R.id.et_password, s[1]);
            click(sell, R.id.bt_publish);
            assertEquals(s[2], toast());
        }
        // The last step's correct password stays in its field, so the offline publish is a full
        // request; after online() the eggs must still be 500.
        type(sell, R.id.et_count, "20");
        offline();
        click(sell, R.id.bt_publish);
        assertEquals("网络错误", toast());
        assertFalse(sell.isFinishing());
        online();
        assertEquals(500, eggs(), 0.001);
    }

    @Test
    public void j47_tradingHallBuy() throws Exception {
        // The hall lists its categories in this order; the chick category is sold out, so publish
        // shows the sold-out toast and starts nothing.
        MainActivity main = launchAsAlice();
        click(main, R.id.rb_home);
        click(row(main, "交易大厅"));
        TradingActivity hall = follow(TradingActivity.class);
        assertTrue(all(hall).contains("鸡蛋交易|鸡蛋|鸡蛋|饲料|其他|鸡苗"));
        click(row(hall, "鸡苗"));
        TradingChridActivity sold = follow(TradingChridActivity.class);
        started(); // the start's update dialog
        click(sold, R.id.bt_publish);
        assertEquals("今日已售罄", toast());
        assertNull(nextIntent());

        click(row(hall.findViewById(R.id.recycleView_chird), "鸡蛋")); // the item, not its group title
        TradingChridActivity item = follow(TradingChridActivity.class);
        // The egg item opens at ¥ 1.00; one "+" tap makes 2, recorded as amount=200, and the match
        // leaves out the state field.
        assertEquals("鸡蛋", text(item, R.id.tv_title));
        assertEquals("¥ 1.00", text(item, R.id.tv_price));
        tap(item.findViewById(R.id.mAmountView), "+");
        payByAlipay(item, "user=1000, item=1, count=2, amount=200, type=1");
    }

    @Test
    public void j47_tradingHallOffline() throws Exception {
        // Offline, the hall still opens but shows the network error toast.
        MainActivity main = launchAsAlice();
        click(main, R.id.rb_home);
        offline();
        click(row(main, "交易大厅"));
        follow(TradingActivity.class);
        assertEquals("网络错误", toast());
    }
}
