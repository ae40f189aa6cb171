/*
 * Drives the shop app's buying flow end to end against the test shop server. Each test launches
 * the main screen as a logged-in user and walks the UI with the AppDriver helpers, then checks
 * both what the screens show and what the server records. Many tests create orders straight
 * through the server's ordersubmit call in placeOrder and move them to later states with
 * merchantSetOrderState, so list and detail screens can be tested without clicking through
 * checkout each time. Orders are read back with order and newestOrder, which take the first row of
 * the myorders type 6 list as the newest order. The egg and cash figures asserted below follow
 * from the 59 price, 8 freight and 5 eggs that placeOrder uses.
 */
package jdb.washi.com.jdb;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.dream.library.eventbus.EventCenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jdb.washi.com.jdb.entity.ShopCartEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.pay.alipay.ALiPay;
import jdb.washi.com.jdb.ui.activity.AddressListActivity;
import jdb.washi.com.jdb.ui.activity.ApplyRefundActivity;
import jdb.washi.com.jdb.ui.activity.CommentActivity;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.LoginActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.MyCommentActivity;
import jdb.washi.com.jdb.ui.activity.MyOrderActivity;
import jdb.washi.com.jdb.ui.activity.MyOrderDeatilActivity;
import jdb.washi.com.jdb.ui.activity.OrderDeatilConfirmActivity;
import jdb.washi.com.jdb.ui.activity.SelectPayActivity;
import jdb.washi.com.jdb.ui.fragment.ShopCartFragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J19, J23-J34: buying, the cart, confirming and paying orders, my orders and their after-sales steps. */
@Config(qualifiers = "h3000dp")
public class OrderJobsTest extends AppDriver {

    @Test
    public void j19_buyNow() throws Exception {
        MainActivity main = launchAsAlice();
        click(main, R.id.rb_home);
        GoodsDescActivity d = openGoods(main, "纯棉T恤");
        // Buying before a spec is chosen is refused with a toast; confirming the spec popup with
        // its default choice then lets the same button go through.
        click(d, R.id.bt_buy);
        toastIs("请选择规格");
        click(sku(d).findViewById(R.id.popupwind_ok));
        click(d, R.id.bt_buy);
        OrderDeatilConfirmActivity c = follow(OrderDeatilConfirmActivity.class);
        // 67.00 is the 59 shirt plus 8.00 freight, and taking 5.00 off in eggs leaves 62.00 to
        // pay: the same figures placeOrder sends.
        assertTrue(texts(root(c)).containsAll(asList("确定订单", "张爱丽", "纯棉T恤", "颜色:红色 尺码:M", "x1", "¥ 67.00", "¥ 8.00", "5.00", "62.00")));
        // the server refuses (stock gone meanwhile): the app shows its own text, not the server's
        placeOrder(20, false);
        click(d, R.id.bt_buy);
        toastIs("提交订单失败");
    }

    @Test
    public void j23_editCart() throws Exception {
        MainActivity main = launchAsAlice();
        // cartAdd goes through the server, so the cart opened next holds one shirt (goods 3) and
        // two of goods 5.
        cartAdd("3", "521", 1);
        cartAdd("5", "541", 2);
        openCart(main);
        View root = root(main);
        // Nothing is ticked at first, so the total is 0.0 and checkout counts 0; tv_cart_count
        // counts lines (2), not pieces (3).
        assertTrue(texts(root).containsAll(asList("纯棉T恤", "农家土鸡蛋", "¥ 0.0", "结算（0）")));
        assertEquals("2", text(main, R.id.tv_cart_count));
        View shirt = row(root, "纯棉T恤");
        click(shirt.findViewById(R.id.ll_cb));
        assertEquals("¥ 59.0", text(main, R.id.tv_total_price));
        // qty reads goods_num back from cartlist, so its 2 shows the change reached the server;
        // the total doubles to 118.0.
        click(shirt.findViewById(R.id.im_add));
        assertEquals("2", text(shirt, R.id.tv_count));
        assertEquals("¥ 118.0", text(main, R.id.tv_total_price));
        assertEquals(2, qty("3"));
        click(shirt.findViewById(R.id.im_reduce));
        assertEquals(1, qty("3"));
        assertEquals("1", text(shirt, R.id.tv_count));
        click(shirt.findViewById(R.id.im_reduce)); // stops at 1
        assertEquals(1, qty("3"));
        // Select all: 59.0 for the shirt plus 79.8 for the two eggs gives 138.8, and the checkout
        // button counts pieces, 1 + 2 = 3.
        click(main, R.id.rl_total_protocol);
        assertEquals("¥ 138.8", text(main, R.id.tv_total_price));
        assertEquals("结算（3）", text(main, R.id.bt_cart_buy));
        // tv_right toggles edit mode; it reads 完成 while editing and goes back to 编辑 once a delete
        // finishes.
        click(main, R.id.tv_right);
        assertEquals("完成", text(main, R.id.tv_right));
        click(main, R.id.bt_cart_delete);
        toastIs("请选需要删除的商品");
        // Although every line was ticked before edit mode, delete reports nothing chosen, so the
        // shirt is ticked again here.
        click(row(root, "纯棉T恤").findViewById(R.id.ll_cb));
        click(main, R.id.bt_cart_delete);
        later();
        assertEquals(1, cart().size());
        assertEquals("编辑", text(main, R.id.tv_right));
        assertFalse(texts(root).contains("纯棉T恤"));
        click(main, R.id.tv_right);
        // rl_total_delete_protocol ticks every line for deletion; removing the last one shows the
        // empty-cart text.
        click(main, R.id.rl_total_delete_protocol);
        click(main, R.id.bt_cart_delete);
        later();
        assertEquals(0, cart().size());
        assertTrue(texts(root).contains("购物车空空如也~"));
    }

    @Test
    public void j24_checkOutFromCart() throws Exception {
        MainActivity main = launchAsAlice();
        cartAdd("3", "521", 1);
        cartAdd("5", "541", 2);
        cartAdd("4", "531", 1);
        openCart(main);
        View root = root(main);
        click(main, R.id.bt_cart_buy);
        toastIs("请选需要购买的商品");
        // The shirt was added first and sits at index 2, so this relies on cartlist returning the
        // newest line first.
        String shirtId = cart().get(2).getAsJsonObject().get("cart_id").getAsString();
        click(row(root, "纯棉T恤").findViewById(R.id.ll_cb));
        // Deleting the line on the server, while its row is still ticked in the app, makes
        // checkout fail with the server's not-found message.
        api("cart", "cartedit", "cart_id", shirtId, "option", "del");
        click(main, R.id.bt_cart_buy);
        toastIs("购物车商品不存在");
        // Unticks the stale shirt row, then ticks the eggs so only they are bought.
        click(row(root, "纯棉T恤").findViewById(R.id.ll_cb));
        click(row(root, "农家土鸡蛋").findViewById(R.id.ll_cb));
        click(main, R.id.bt_cart_buy);
        OrderDeatilConfirmActivity c = follow(OrderDeatilConfirmActivity.class);
        // Two eggs at 39.90 make 79.80; adding 6.00 freight gives 85.80.
        assertTrue(texts(root(c)).containsAll(asList("农家土鸡蛋", "x2", "¥ 85.80", "¥ 6.00")));
        pay(c, R.id.ll_alipay);
        // answerPaidForTest(true) is not set here, so Alipay reports failure. The order still
        // stands: the app moves to My Orders and closes the confirm screen.
        toastIs("支付失败");
        assertNotNull(follow(MyOrderActivity.class));
        assertTrue(c.isFinishing());
        // Only the bought eggs leave the cart; the goods 4 line stays.
        assertEquals(1, cart().size());
        later(); // the cart reloads: the bought line is gone, and so is its price from the total
        assertTrue(texts(root).contains("碎花连衣裙"));
        assertFalse(texts(root).contains("农家土鸡蛋"));
        assertEquals("¥ 0.0", text(main, R.id.tv_total_price));
        assertEquals("结算（0）", text(main, R.id.bt_cart_buy));
        JsonObject o = order(newestOrder());
        // State 0 is an unpaid order, matching the failed payment.
        assertEquals(0, o.get("state").getAsInt());
        assertEquals("2", o.get("quantity").getAsString());
    }

    @Test
    public void j25_confirmOrder() throws Exception {
        MainActivity main = launchAsAlice();
        // Adds a second, non-default address so pickAddress has something other than the default
        // to choose.
        api("user", "editaddress", "type", "1", "name", "李四", "mobile", "13900000000", "province", "浙江省",
                "city", "杭州市", "area", "西湖区", "address", "文三路2号", "is_default", "0");
        OrderDeatilConfirmActivity c = buyNow(main, "纯棉T恤");
        // The default address shows until another is picked.
        assertEquals("张爱丽", text(c, R.id.tv_name));
        pickAddress(c, "李四");
        assertEquals("浙江省杭州市西湖区文三路2号", text(c, R.id.tv_address));
        click(c, R.id.im_protocol_yes);
        type(c, R.id.et_fapiao, "常州某公司");
        // Using eggs leaves 62.00 due; turning on the balance at rl_cash then covers all of it,
        // leaving 0.00.
        click(c, R.id.ll_dt_integer);
        assertEquals("¥ 62.00", text(c, R.id.tv_price));
        click(c, R.id.rl_cash);
        assertEquals("¥ 0.00", text(c, R.id.tv_price));
        type(c, R.id.et_remark, "放门口");
        pay(c, R.id.ll_alipay);
        toastIs("支付成功");
        assertNotNull(follow(MyOrderActivity.class));
        assertTrue(c.isFinishing());
        JsonObject o = order(newestOrder());
        // State 1 is an order fully paid from the balance at submit.
        assertEquals(1, o.get("state").getAsInt());
        assertEquals("李四", o.get("name").getAsString());
        assertEquals("常州某公司", o.get("receipt_name").getAsString());
        assertEquals("放门口", o.get("remark").getAsString());
        assertEquals("5.00", o.get("tdintegral").getAsString());
        assertEquals("62.00", o.get("tdcash").getAsString());
        // 238 is the balance after the 62.00 paid from it.
        assertEquals(238.0, cash(), 0.001);
    }

    @Test
    public void j25_submitChecks() throws Exception {
        // This second user has no address yet, so the first submit check fires.
        MainActivity main = launchLoggedIn("13800000002");
        OrderDeatilConfirmActivity c = buyNow(main, "纯棉T恤");
        // With neither eggs nor balance applied, the full 67.00 is due.
        assertEquals("¥ 67.00", text(c, R.id.tv_price));
        click(c, R.id.bt_publish);
        toastIs("请选择收货地址");
        api("user", "editaddress", "type", "1", "name", "鲍勃", "mobile", "13800000002", "province", "江苏省",
                "city", "南京市", "area", "玄武区", "address", "中山路3号", "is_default", "0");
        pickAddress(c, "鲍勃");
        assertEquals("鲍勃", text(c, R.id.tv_name));
        click(c, R.id.bt_publish);
        toastIs("请选择支付方式");
        click(c, R.id.ll_weixin_pay);
        // Ticking invoice without a title is refused; switching back to no invoice skips that
        // check.
        click(c, R.id.im_protocol_yes);
        click(c, R.id.bt_publish);
        toastIs("请输入发票抬头");
        click(c, R.id.im_protocol_no);
        click(c, R.id.bt_publish);
        toastIs("请输入支付密码");
        type(c, R.id.et_password, "654321");
        click(c, R.id.bt_publish);
        toastIs("支付密码错误");
        // The wrong password is refused by the server, and the empty type 6 list proves no order
        // was created.
        assertEquals(0, json("user", "myorders", "type", "6").getAsJsonArray("data").size());
    }

    @Test
    public void j25_recountWhenTheSessionHasEnded() {
        OrderDeatilConfirmActivity c = buyNow(launchAsAlice(), "纯棉T恤");
        server.endSession("13800000001");
        // With the session ended, the balance lookup fails: the box must stay unticked and the
        // price unchanged.
        click(c, R.id.rl_cash);
        toastIs("请先登录");
        assertFalse(((CheckBox) c.findViewById(R.id.im_protocol_yue)).isChecked());
        assertEquals("¥ 67.00", text(c, R.id.tv_price));
    }

    @Test
    public void j25_invoiceFieldFollowsItsBox() {
        OrderDeatilConfirmActivity c = buyNow(launchAsAlice(), "纯棉T恤");
        click(c, R.id.im_protocol_yes);
        assertEquals(View.VISIBLE, c.findViewById(R.id.rl_fapiao).getVisibility());
        // Tapping the same box again unticks it, which ticks the no-invoice box and hides the
        // title field.
        click(c, R.id.im_protocol_yes);
        assertTrue(((CheckBox) c.findViewById(R.id.im_protocol_no)).isChecked());
        assertEquals(View.GONE, c.findViewById(R.id.rl_fapiao).getVisibility());
    }

    @Test
    public void j26_payNewOrderWithAlipay() throws Exception {
        MainActivity main = launchAsAlice();
        // Makes the stubbed PayTask report a successful payment, so the app's success path runs.
        PayTask.answerPaidForTest(true);
        OrderDeatilConfirmActivity c = buyNow(main, "纯棉T恤");
        pay(c, R.id.ll_alipay);
        // Waits for the confirm screen to close before checking the signed order string that was
        // handed to PayTask.
        waitFor(c::isFinishing);
        assertSigned(PayTask.lastOrder());
        assertNotNull(follow(MyOrderActivity.class));
        assertNotEquals("支付失败", toast());
        assertTrue(c.isFinishing());
        // After payment the main screen switches to the mine tab.
        assertEquals(R.id.rb_mine, main.mRbGroup.getCheckedRadioButtonId());
    }

    @Test
    public void j26_payNewOrderNotPaid() throws Exception {
        MainActivity main = launchAsAlice();
        OrderDeatilConfirmActivity c = buyNow(main, "纯棉T恤");
        // WeChat is missing, so the app stops with a toast, stays open and leaves the order
        // unpaid.
        pay(c, R.id.ll_weixin_pay);
        toastIs("请安装微信！");
        assertFalse(c.isFinishing());
        assertEquals(0, order(newestOrder()).get("state").getAsInt());
    }

    @Test
    public void j27_myOrdersByState() throws Exception {
        MainActivity main = launchAsAlice();
        // One order per listed state. placeOrder pays from the balance only for state 1, and the
        // merchant call forces every state above 1, so tab 0 shows one row for each label checked
        // below.
        int[] states = {0, 1, 2, 5, 6, 7, 8, 9, 10, 4};
        for (int s : states) {
            String id = placeOrder(1, s == 1);
            if (s > 1) server.merchantSetOrderState(id, s);
        }
        click(main, R.id.rl_myorder);
        MyOrderActivity o = follow(MyOrderActivity.class);
        // Tab 0 lists every order.
        assertTrue(texts(page(o, 0)).containsAll(asList("待付款", "已付款", "已备货", "已完成", "已失效", "已取消", "已退货", "申请退款", "申请退货", "已收货", "评价")));
        click(o, R.id.tv_right);
        assertWebPage(nextIntent(), "订单规则", server.baseUrl() + "page/orderrule");
        // a new unpaid order takes the top row, whose view showed the 已收货 order: its first button reads 取消订单 again
        String id = placeOrder(1, false);
        EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA)); // as a submitted order posts
        later();
        View top = row(page(o, 0), "订单号：" + order(id).get("number").getAsString());
        assertEquals("取消订单", text(top, R.id.bt_one));
        // ll_fahuo opens tab 2: paid orders waiting for shipment and their refund requests, with
        // neither unpaid orders nor the receipt button.
        click(main, R.id.ll_fahuo);
        o = follow(MyOrderActivity.class);
        List<String> wait = texts(page(o, 2));
        assertTrue(wait.containsAll(asList("已付款", "申请退款", "已备货")));
        assertFalse(wait.contains("待付款"));
        assertFalse(wait.contains("确认收货"));
        // Tab 1 holds unpaid orders with their cancel and pay buttons.
        assertTrue(texts(page(o, 1)).containsAll(asList("待付款", "取消订单", "付款")));
    }

    @Test
    public void j27_myOrdersKeepTheirTabWhenRebuilt() throws Exception {
        MainActivity main = launchAsAlice();
        placeOrder(1, true);
        placeOrder(1, false);
        click(main, R.id.ll_wait_pay);
        // recreate rebuilds the activity as on rotation; the tab opened from ll_wait_pay (index 1)
        // must still be current and show only unpaid orders.
        MyOrderActivity o = recreate(follow(MyOrderActivity.class));
        List<String> wait = texts(page(o, 1));
        assertTrue(wait.contains("待付款"));
        assertFalse(wait.contains("已付款"));
    }

    /** The server no longer knows the session (ended elsewhere): the list says so instead of loading on. */
    @Test
    public void j27_myOrdersWhenTheSessionHasEnded() {
        MainActivity main = launchAsAlice();
        server.endSession("13800000001");
        click(main, R.id.rl_myorder);
        assertTrue(texts(page(follow(MyOrderActivity.class), 0)).contains("网络错误，点击重试"));
    }

    /** The server ended the session while the cart was open: after logging in again the cart loads anew. */
    @Test
    public void j23_cartRefreshesAgainAfterTheSessionHasEnded() throws Exception {
        MainActivity main = launchAsAlice();
        cartAdd("5", "541", 1);
        openCart(main);
        server.endSession("13800000001");
        // The cart changes on the server under a fresh login, so the shirt showing first after the
        // app logs in again proves the list was reloaded rather than kept.
        api("cart", "cartadd", "goods_id", "3", "shuxingattach_id", "521", "num", "1", "token", serverLogin("13800000001", "123456"));
        openCart(main); // refused: the login opens
        logIn(follow(LoginActivity.class), "13800000001");
        openCart(main);
        // tab2 is the tag under which the main screen holds the cart fragment.
        ShopCartFragment cart = (ShopCartFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
        assertEquals("纯棉T恤", ((ShopCartEntity.ShopCart) cart.mLoadMoreListView.getAdapter().getItem(0)).title);
    }

    @Test
    public void j28_orderDetail() throws Exception {
        MainActivity main = launchAsAlice();
        String id = placeOrder(1, false);
        // State 3 is shipped, which shows the tracking line and the confirm-receipt button.
        server.merchantSetOrderState(id, 3);
        String number = order(id).get("number").getAsString();
        click(main, R.id.rl_myorder);
        MyOrderActivity o = follow(MyOrderActivity.class);
        tap(page(o, 0), "订单号：" + number);
        MyOrderDeatilActivity d = follow(MyOrderDeatilActivity.class);
        assertTrue(texts(root(d)).containsAll(asList("订单详情", "已发货", number, "张爱丽", "纯棉T恤", "x1", "无",
                "顺丰速运 SF" + number, "- ¥ 5.00", "- ¥ 0.00", "¥ 62.00", "¥ 67.00", "确认收货")));
        click(d, R.id.tv_copy);
        toastIs("复制成功");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the tracking number on the clipboard.
        assertEquals("SF" + number, cm.getPrimaryClip().getItemAt(0).getText().toString());
        click(d, R.id.tv_search);
        assertWebPage(nextIntent(), "查快递", "http://www.kuaidi100.com");
    }

    @Test
    public void j28_orderDetailOffline() throws Exception {
        MainActivity main = launchAsAlice();
        String number = order(placeOrder(1, false)).get("number").getAsString();
        click(main, R.id.rl_myorder);
        MyOrderActivity o = follow(MyOrderActivity.class);
        // Going offline after the list has loaded makes only the detail request fail.
        offline();
        tap(page(o, 0), "订单号：" + number);
        follow(MyOrderDeatilActivity.class);
        toastIs("网络错误");
    }

    @Test
    public void j29_cancelUnpaidOrder() throws Exception {
        MainActivity main = launchAsAlice();
        // Two unpaid orders each take 5 eggs, bringing the balance to 490; cancelling one returns
        // its 5, giving 495.
        String stale = placeOrder(1, false);
        String id = placeOrder(1, false);
        assertEquals(490.0, eggs(), 0.001);
        click(main, R.id.ll_wait_pay);
        MyOrderActivity o = follow(MyOrderActivity.class);
        View list = page(o, 1);
        click(row(list, "订单号：" + order(id).get("number").getAsString()).findViewById(R.id.bt_one));
        toastIs("订单取消成功");
        // State 7 is cancelled.
        assertEquals(7, order(id).get("state").getAsInt());
        assertEquals(495.0, eggs(), 0.001);
        later();
        // Only the other unpaid order still offers cancel.
        assertEquals(1, Collections.frequency(texts(list), "取消订单"));
        // The merchant closes the stale order after the list has loaded, so the app's cancel is
        // refused with the server's state-changed message.
        server.merchantSetOrderState(stale, 6);
        tap(list, "取消订单");
        toastIs("订单状态已变更");
    }

    @Test
    public void j30_payUnpaidOrderLater() throws Exception {
        MainActivity main = launchAsAlice();
        String first = placeOrder(1, false);
        placeOrder(1, false);
        click(main, R.id.ll_wait_pay);
        MyOrderActivity o = follow(MyOrderActivity.class);
        tap(page(o, 1), "付款");
        SelectPayActivity s = follow(SelectPayActivity.class);
        assertTrue(texts(root(s)).containsAll(asList("在线支付", "支付宝支付", "微信支付")));
        // No pay method is chosen yet.
        click(s, R.id.bt_publish);
        toastIs("请重新选择支付方式");
        tap(s, "微信支付");
        click(s, R.id.bt_publish);
        toastIs("请安装微信！");
        tap(s, "支付宝支付");
        click(s, R.id.bt_publish);
        // The stub still answers unpaid, so the screen stays; after answerPaidForTest(true) the
        // same button closes it.
        toastIs("支付失败");
        assertFalse(s.isFinishing());
        PayTask.answerPaidForTest(true);
        click(s, R.id.bt_publish);
        waitFor(s::isFinishing);
        assertTrue(s.isFinishing());
        // an order the merchant has closed meanwhile cannot be paid
        View list = page(o, 1);
        // bt_two is the pay button on an unpaid row, while bt_one is cancel, as j29 uses it.
        click(row(list, "订单号：" + order(first).get("number").getAsString()).findViewById(R.id.bt_two));
        s = follow(SelectPayActivity.class);
        // The state changes after the pay screen has opened, so the refusal comes only when
        // paying.
        server.merchantSetOrderState(first, 6);
        tap(s, "支付宝支付");
        click(s, R.id.bt_publish);
        toastIs("订单状态已变更");
        assertFalse(s.isFinishing());
    }

    @Test
    public void j31_confirmReceipt() throws Exception {
        MainActivity main = launchAsAlice();
        String id = placeOrder(1, false);
        server.merchantSetOrderState(id, 3);
        // ll_daishouhuo opens tab 3, the shipped orders.
        click(main, R.id.ll_daishouhuo);
        MyOrderActivity o = follow(MyOrderActivity.class);
        View list = page(o, 3);
        assertTrue(texts(list).contains("已发货"));
        tap(list, "确认收货");
        toastIs("确认收货成功");
        // State 4 is received; the balance goes from 495 (the 5 eggs used at submit) to 498.
        assertEquals(4, order(id).get("state").getAsInt());
        assertEquals(498.0, eggs(), 0.001);
    }

    @Test
    public void j32_applyForRefundOrReturn() throws Exception {
        MainActivity main = launchAsAlice();
        // paid stays in state 1, which offers 申请退款; got moves to 4, whose detail offers 申请退货.
        String paid = placeOrder(1, true);
        String got = placeOrder(1, false);
        server.merchantSetOrderState(got, 4);
        click(main, R.id.rl_myorder);
        MyOrderActivity o = follow(MyOrderActivity.class);
        tap(page(o, 0), "申请退款");
        ApplyRefundActivity a = follow(ApplyRefundActivity.class);
        click(a, R.id.bt_publish);
        toastIs("请输入退款退货原因");
        type(a, R.id.et_input, "不想要了");
        click(a, R.id.bt_publish);
        toastIs("申请成功");
        assertTrue(a.isFinishing());
        // 9 is refund requested and 10 return requested; the open detail screen updates its state
        // label without being reopened.
        assertEquals(9, order(paid).get("state").getAsInt());
        tap(page(o, 0), "订单号：" + order(got).get("number").getAsString());
        MyOrderDeatilActivity d = follow(MyOrderDeatilActivity.class);
        assertEquals("申请退货", text(d, R.id.bt_two));
        click(d, R.id.bt_two);
        a = follow(ApplyRefundActivity.class);
        type(a, R.id.et_input, "尺码不合适");
        click(a, R.id.bt_publish);
        toastIs("申请成功");
        assertEquals(10, order(got).get("state").getAsInt());
        assertEquals("申请退货", text(d, R.id.tv_state));
    }

    @Test
    public void j33_commentOnOrder() throws Exception {
        MainActivity main = launchAsAlice();
        String id = placeOrder(1, false);
        server.merchantSetOrderState(id, 4);
        click(main, R.id.ll_daipingjia);
        MyOrderActivity o = follow(MyOrderActivity.class);
        // Tab 4 lists orders waiting for a comment.
        tap(page(o, 4), "评价");
        CommentActivity c = follow(CommentActivity.class);
        assertEquals("我的评价", text(c, R.id.tv_title));
        click(c, R.id.bt_publish);
        toastIs("请输入评价内容");
        type(c, R.id.et_input, "很舒服");
        ((RatingBar) c.findViewById(R.id.rb_comment)).setRating(0);
        click(c, R.id.bt_publish);
        toastIs("请评分");
        ((RatingBar) c.findViewById(R.id.rb_comment)).setRating(4);
        click(c, R.id.bt_publish);
        toastIs("评论成功");
        assertTrue(c.isFinishing());
        // State 5 follows a comment on a received order; the comment is then stored against goods
        // 3 with its rating as a string.
        assertEquals(5, order(id).get("state").getAsInt());
        JsonObject cm = json("goods", "goodscmt", "goods_id", "3").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("很舒服", cm.get("content").getAsString());
        assertEquals("4", cm.get("ratings").getAsString());
    }

    @Test
    public void j34_myComments() throws Exception {
        MainActivity main = launchAsAlice();
        String id = placeOrder(1, false);
        server.merchantSetOrderState(id, 4);
        // Posts the comment through the server so My Comments has one to list.
        api("user", "addcom", "order_id", id, "ratings", "5", "content", "质量不错");
        click(main, R.id.rl_comment);
        MyCommentActivity m = follow(MyCommentActivity.class);
        assertTrue(texts(root(m)).containsAll(asList("我的评论", "纯棉T恤", "质量不错")));
        assertEquals(5f, ((RatingBar) row(root(m), "质量不错").findViewById(R.id.rb_comment)).getRating(), 0.01);
        tap(m, "质量不错");
        // Tapping a comment opens its goods, here goods 3.
        assertEquals("3", goodsOf(nextIntent()));
    }

    // ---- helpers ----

    private OrderDeatilConfirmActivity buyNow(MainActivity main, String title) {
        // Same path as j19, but it accepts the spec popup's default at once and returns the
        // confirm screen for the caller to drive.
        click(main, R.id.rb_home);
        GoodsDescActivity d = openGoods(main, title);
        click(sku(d).findViewById(R.id.popupwind_ok));
        click(d, R.id.bt_buy);
        return follow(OrderDeatilConfirmActivity.class);
    }

    private void pickAddress(OrderDeatilConfirmActivity c, String name) {
        click(c, R.id.rl_address);
        AddressListActivity l = follow(AddressListActivity.class);
        tap(l, name);
        assertTrue(l.isFinishing());
        // The address list closes after the tap; resuming the confirm screen by hand lets its
        // resume step pick up the chosen address before the caller reads it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
        settle();
    }

    private void pay(OrderDeatilConfirmActivity c, int payRow) {
        // 123456 is the payment password the server accepts; j25_submitChecks shows 654321
        // refused.
        click(c, payRow);
        type(c, R.id.et_password, "123456");
        click(c, R.id.bt_publish);
    }

    /** The list page of a My Orders tab. */
    private static View page(MyOrderActivity o, int tab) {
        // Uses FragmentPagerAdapter's tag form, android:switcher:<pager id>:<position>, to reach
        // the fragment shown for a tab.
        return o.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab).getView();
    }

    /** The order ends in &sign="..."&sign_type="RSA", a SHA1withRSA signature of the rest by the server's pvkey. */
    private static void assertSigned(String order) throws Exception {
        // Group 1 is greedy, so it takes everything before the last &sign=, and group 2 is the
        // quoted signature.
        Matcher m = Pattern.compile("(.*)&sign=\"([^\"]+)\"&sign_type=\"RSA\"").matcher(order);
        assertTrue(order, m.matches());
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        // Only the private key is at hand, so the public key is rebuilt from its CRT modulus and
        // public exponent.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(ALiPay.RSA_PRIVATE)));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        s.update(m.group(1).getBytes(StandardCharsets.UTF_8));
        // The signature is URL-encoded Base64, so it is URL-decoded before Base64 decoding.
        assertTrue(s.verify(Base64.getDecoder().decode(URLDecoder.decode(m.group(2), "UTF-8"))));
    }

    private void toastIs(String expected) {
        // Waiting first gives a toast shown later in the flow time to appear; if the wait ends
        // with no match, the assert reports the toast that was actually shown.
        waitFor(() -> expected.equals(toast()));
        assertEquals(expected, toast());
    }

    // ---- the shop server: input made for a test and what it holds ----

    private JsonArray cart() throws IOException {
        return json("cart", "cartlist").getAsJsonArray("data");
    }

    private int qty(String goods) throws IOException {
        // Returns the count of the first cart line for this goods id and fails the test if the
        // goods is not in the cart.
        for (JsonElement e : cart()) {
            if (e.getAsJsonObject().get("goods_id").getAsString().equals(goods)) return e.getAsJsonObject().get("goods_num").getAsInt();
        }
        throw new AssertionError("no " + goods);
    }

    /** T-shirts bought now by the user at address 1001, 5 eggs deducted; paid means the rest from the balance. */
    private String placeOrder(int num, boolean paid) throws IOException {
        // For num 1, 59 + 8 = 67.00. A paid order sends tdcash 62, so the balance covers
        // everything left after the 5 eggs; otherwise 0 leaves the order unpaid.
        int total = 59 * num + 8;
        JsonObject r = json("cart", "ordersubmit", "form", "1", "goods_id", "3", "goods_num", "" + num, "shuxingattach_id", "521",
                "total_money", total + ".00", "tdintegral", "5", "tdcash", paid ? (total - 5) + "" : "0", "address_id", "1001",
                "pay_password", "123456");
        // Code 1 is success; the whole reply becomes the failure message.
        assertEquals(r.toString(), 1, r.get("code").getAsInt());
        // The new order's id is read back from the list, not from the submit reply.
        return newestOrder();
    }

    private String newestOrder() throws IOException {
        // Type 6 is the all-orders list; its first row is taken as the newest order.
        return json("user", "myorders", "type", "6").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    private JsonObject order(String id) throws IOException {
        return json("user", "myordersinfo", "id", id).getAsJsonObject("data");
    }
}
