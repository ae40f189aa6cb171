/*
 * Drives the goods screens under Robolectric through the AppDriver helpers, each test against the
 * fresh shop server the base class starts. A test begins as a guest or as the seed account via
 * guest() or alice(), moves through screens with taps and clicks that settle the main looper and
 * any pending requests, then checks visible texts, toasts, started intents, or what the server
 * holds as read back through api() and json(). Network trouble comes from the base class:
 * offline(), emptyAnswers() and slowNetwork(), with online() pointing back at the shop. The
 * private helpers at the end read the cart row, tap banner pages, open the two-page egg category,
 * collect views by id, and prepare a commented order through direct server calls.
 */
package jdb.washi.com.jdb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.bgabanner.BGABanner;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.GoodsListActivity;
import jdb.washi.com.jdb.ui.activity.GoodsSearchsListActivity;
import jdb.washi.com.jdb.ui.activity.MainActivity;
import jdb.washi.com.jdb.ui.activity.MyConnectionActivity;
import jdb.washi.com.jdb.ui.activity.MyLookActivity;
import jdb.washi.com.jdb.ui.activity.PeakListActivity;
import jdb.washi.com.jdb.ui.activity.SearchActivity;
import jdb.washi.com.jdb.ui.activity.TradingActivity;
import jdb.washi.com.jdb.ui.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goods jobs J11-J18, J20-J22, J35, J36: home, categories, lists, search, detail, SKU, cart, favourite, share, QQ.
 * A tall screen lays out every home module and list row without scrolling.
 */
@Config(qualifiers = "h3000dp")
public class GoodsJobsTest extends AppDriver {

    @Test
    public void j11_browseHome() {
        // guest() starts logged out and drains the intents started at launch, so later
        // nextIntent() calls see only what this test starts.
        MainActivity main = guest();
        List<String> t = texts(root(main));
        assertTrue(t.toString(), t.containsAll(Arrays.asList("交易大厅", "抢红包", "开心农场", "每日签到",
                "热门推荐", "智能手机 X1", "¥1999.00", "限时购", "蓝牙耳机 Pro", "马上抢", "更多好货", "碎花连衣裙")));
        TextView count = (TextView) main.findViewById(R.id.mCountTimeTextView);
        // The regex accepts any countdown from 47:00:00 through 48:59:59, for example 47:59:58,
        // rather than one exact value.
        assertTrue(count.getText().toString(), count.getText().toString().matches("4[78]:\\d\\d:\\d\\d"));
        String before = count.getText().toString();
        // Idling three seconds runs the countdown's ticks on the main looper; if the text is
        // unchanged afterwards, the timer is not ticking.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(before, count.getText().toString());
    }

    @Test
    public void j12_homeIconsAndBanners() {
        MainActivity main = alice();
        tap(main, "每日签到");
        assertEquals("暂未开放", toast());
        tap(main, "开心农场");
        // The farm page's url carries the logged-in token, so this test needs alice();
        // loggedOutGatesOnHomeAndCategory shows that a guest's tap opens nothing.
        assertWebPage(nextIntent(), "开心农场", server.baseUrl() + "page/farm?token=" + APP.getToken());
        tap(main, "交易大厅");
        // follow() skips unrelated intents and builds the first TradingActivity, failing the test
        // if none was started.
        follow(TradingActivity.class);
        tap(main, "抢红包");
        follow(PeakListActivity.class);

        BGABanner banner = (BGABanner) main.findViewById(R.id.mBanner);
        // The three home banner pages lead to three kinds of target: page 0 to goods 1, page 1 to
        // the goods list of category 1, page 2 to a web page.
        assertEquals("1", goodsOf(banner(banner, 0)));
        Intent list = banner(banner, 1);
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("id"));
        assertWebPage(banner(banner, 2), "系统公告", server.baseUrl() + "mail/1");
        // module banners: 热门推荐 opens goods 1, 更多好货 goods 5, 限时购 ("0") nothing
        click(row(main, "热门推荐").findViewById(R.id.mRoundedImageView));
        assertEquals("1", goodsOf(nextIntent()));
        click(row(main, "更多好货").findViewById(R.id.mRoundedImageView));
        assertEquals("5", goodsOf(nextIntent()));
        // The flash-sale module's image does take clicks, but with its target of "0" a click must
        // start nothing, which the null from nextIntent() confirms.
        View flash = row(main, "限时购").findViewById(R.id.im);
        assertTrue(flash.hasOnClickListeners());
        click(flash);
        assertNull(nextIntent());
    }

    @Test
    public void j11_homeOffline() throws Exception {
        MainActivity main = guest();
        offline();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0")).mPtrClassicFrameLayout.autoRefresh();
        later();
        assertTrue(texts(root(main)).contains("网络错误，点击重试"));
    }

    @Test
    public void j12_messageBannerOffline() throws Exception {
        MainActivity main = alice();
        offline();
        // Opening message page 2 needs a server call; offline, no intent is started and the banner
        // helper returns null.
        assertNull(banner((BGABanner) main.findViewById(R.id.mBanner), 2));
        assertEquals("网络错误", toast());
    }

    @Test
    public void j13_browseCategories() {
        MainActivity main = guest();
        click(main, R.id.rb_type);
        List<String> t = texts(root(main));
        // The category tab opens on its first top category, showing its subcategories as well as
        // every top category name.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("数码", "服饰", "食品", "手机", "智能手机", "老人机", "耳机", "蓝牙耳机")));
        tap(main, "服饰");
        t = texts(root(main));
        assertTrue(t.toString(), t.containsAll(Arrays.asList("男装", "T恤", "女装", "连衣裙")));
        // After tapping 服饰 the subcategories are replaced, not added to, so those of the first
        // category must be gone.
        assertFalse(t.contains("智能手机"));
        tap(main, "T恤");
        GoodsListActivity list = follow(GoodsListActivity.class);
        assertEquals(Arrays.asList("纯棉T恤"), titles(list));
        tap(list, "纯棉T恤");
        assertEquals("3", goodsOf(nextIntent()));
    }

    @Test
    public void j13_categoriesWithAnEmptyAnswer() throws Exception {
        MainActivity main = guest();
        // The empty backend is set after the home tab has loaded, so only the category request
        // gets the empty page.
        emptyAnswers();
        click(main, R.id.rb_type);
        assertEquals("数据异常", toast());
    }

    @Test
    public void j14_goodsListWithAnEmptyAnswer() throws Exception {
        MainActivity main = guest();
        click(main, R.id.rb_type);
        tap(main, "服饰");
        // Set after 服饰 has loaded its subcategories, so only the goods list request gets the empty
        // page.
        emptyAnswers();
        tap(main, "T恤");
        assertTrue(texts(root(follow(GoodsListActivity.class))).contains("网络错误，点击重试"));
    }

    @Test
    public void j14_goodsListSorts() {
        MainActivity main = guest();
        // Builds the list straight from banner page 1's intent, i.e. category 1 with its three
        // phones and earphones.
        GoodsListActivity list = build(GoodsListActivity.class, banner((BGABanner) main.findViewById(R.id.mBanner), 1));
        String x1 = "智能手机 X1", ear = "蓝牙耳机 Pro", old = "老人机 A1";
        assertEquals(Arrays.asList(x1, ear, old), titles(list));
        click(list, R.id.rb_sell);
        // A second click on the same sort button reverses the order the first click gave: ear, x1,
        // old becomes old, x1, ear.
        assertEquals(Arrays.asList(ear, x1, old), titles(list));
        click(list, R.id.rb_sell);
        assertEquals(Arrays.asList(old, x1, ear), titles(list));
        click(list, R.id.rb_price);
        click(list, R.id.rb_price);
        // Only the order after the second price click is checked.
        assertEquals(Arrays.asList(old, ear, x1), titles(list));
        click(list, R.id.rb_integer);
        assertEquals(Arrays.asList(x1, ear, old), titles(list));
        click(list, R.id.rb_zonghe);
        assertEquals(Arrays.asList(x1, ear, old), titles(list));
        tap(list, ear);
        assertEquals("2", goodsOf(nextIntent()));
    }

    @Test
    public void j15_searchHotWordsHistoryAndResults() {
        MainActivity main = alice();
        click(main, R.id.rl_search);
        SearchActivity search = follow(SearchActivity.class);
        // The hot words come from the server; the history list starts empty for the seed account.
        assertEquals(Arrays.asList("手机", "耳机", "T恤", "鸡蛋", "连衣裙"), texts(search.findViewById(R.id.hot_search_recycle)));
        assertEquals(0, texts(search.findViewById(R.id.user_search_recycle)).size());
        type(search, R.id.et_keywords, "耳机");
        click(search, R.id.tv_message);
        GoodsSearchsListActivity results = follow(GoodsSearchsListActivity.class);
        assertEquals(Arrays.asList("蓝牙耳机 Pro"), titles(results));
        tap(results, "蓝牙耳机 Pro");
        assertEquals("2", goodsOf(nextIntent()));
        // A hot word searches at once and, like the typed 耳机, enters the history.
        tap(search.findViewById(R.id.hot_search_recycle), "T恤");
        assertEquals(Arrays.asList("纯棉T恤"), titles(follow(GoodsSearchsListActivity.class)));

        click(search, R.id.tv_change);
        // After tv_change the history shows the two searched words, newest first.
        assertEquals(Arrays.asList("T恤", "耳机"), texts(search.findViewById(R.id.user_search_recycle)));
        click(search, R.id.tv_clear);
        assertEquals("清除成功", toast());
        assertEquals(0, texts(search.findViewById(R.id.user_search_recycle)).size());
    }

    @Test
    public void j16_goodsDetailInfoPageCommentsPhotos() throws Exception {
        MainActivity main = alice();
        // The order and comment are made through the server before the detail opens, so the detail
        // shows the reviewer name and comment text.
        commentOnEggs("新鲜好吃");
        GoodsDescActivity d = openGoods(main, "农家土鸡蛋");
        List<String> t = texts(root(d));
        assertTrue(t.toString(), t.containsAll(Arrays.asList("农家土鸡蛋", "¥39.90", "销量：561", "¥6.00",
                "可抵扣10枚鸡蛋", "赠送2枚鸡蛋", "盒装", "爱丽丝", "新鲜好吃")));
        List<View> webs = views(root(d), R.id.webview);
        // The last webview carrying that id is checked, since more than one view in the detail may
        // share it.
        assertEquals(server.baseUrl() + "goods/5", shadowOf((WebView) webs.get(webs.size() - 1)).getLastLoadedUrl());
        Intent viewer = banner((BGABanner) d.findViewById(R.id.mBanner), 1);
        // Tapping banner item 1 opens the photo viewer at index 1 with both photo urls of goods 5.
        assertEquals(1, viewer.getIntExtra("PHOTO_VIEW_CURRENT_ITEM", -1));
        assertEquals(Arrays.asList(server.baseUrl() + "img/goods5_1.png", server.baseUrl() + "img/goods5_2.png"),
                viewer.getStringArrayListExtra("PHOTO_VIEW_LIST"));
    }

    @Test
    public void j16_detailOffline() throws Exception {
        MainActivity main = alice();
        offline();
        openGoods(main, "智能手机 X1");
        assertEquals("网络错误", toast());
    }

    @Test
    public void j17_chooseSkuAndQuantity() {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        View pop = sku(d);
        // The chooser opens with 黑色 and 64G marked; the doubled quotes and spacing are the app's
        // own format.
        assertEquals("已选 ''黑色'' ''64G''", text(pop, R.id.tv_sku));
        tap(pop, "128G");
        // Stock follows each choice: 128G alone shows 5, white with 128G shows 8 at 2299.00.
        assertEquals("库存5件", text(pop, R.id.tv_stock));
        tap(pop, "白色");
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) find(pop, "白色")).getCurrentTextColor());
        assertNotEquals(red, ((TextView) find(pop, "黑色")).getCurrentTextColor());
        assertEquals("¥ 2299.00", text(pop, R.id.tv_price_));
        assertEquals("库存8件", text(pop, R.id.tv_stock));
        tap(pop, "128G"); // taken back: no longer marked
        assertNotEquals(red, ((TextView) find(pop, "128G")).getCurrentTextColor());
        // With one value taken back, only the colour remains, keeping its trailing space.
        assertEquals("已选 ''白色'' ", text(pop, R.id.tv_sku));
        tap(pop, "128G");
        click(pop.findViewById(R.id.popupwind_ok));
        assertEquals("已选 ''白色'' ''128G''", text(d, R.id.tv_goods_attr));
        click(d, R.id.bt_add_cart);
        assertEquals("添加购物车成功", toast());
        // cart() opens the cart tab and reads its first row, so this checks what the server
        // stored, not only the toast.
        assertEquals(Arrays.asList("智能手机 X1", "颜色:白色 容量:128G", "1"), cart(main));
    }

    @Test
    public void j18_addToCart() {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "农家土鸡蛋");
        View pop = sku(d);
        tap(pop, "60枚装");
        assertEquals("¥ 75.00", text(pop, R.id.tv_price_));
        tap(pop, "+");
        click(pop.findViewById(R.id.popupwind_ok));
        click(d, R.id.bt_add_cart);
        assertEquals("添加购物车成功", toast());
        // The badge must update from the add-to-cart answer alone, before the cart tab loads
        // anything.
        assertEquals("1", text(main, R.id.tv_cart_count)); // the badge, before the cart tab is opened
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cart_count).getVisibility());
        // The "+" tap raised the quantity from 1 to 2.
        assertEquals(Arrays.asList("农家土鸡蛋", "数量:60枚装", "2"), cart(main));
    }

    @Test
    public void j20_favouriteAndUnfavourite() throws Exception {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        click(d, R.id.im_message);
        assertEquals("收藏成功", toast());
        // api() reads the favourites as another device of the same user, so this checks the
        // server, not the app's own state.
        assertTrue(api("User", "favorites").contains("智能手机 X1"));
        click(d, R.id.im_message);
        assertEquals("取消收藏", toast());
        assertFalse(api("User", "favorites").contains("智能手机 X1"));
    }

    @Test
    public void j18_j20_cartAndFavouriteRefused() throws Exception {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        click(sku(d).findViewById(R.id.popupwind_ok));
        offline();
        click(d, R.id.bt_add_cart);
        assertEquals("网络错误", toast());
        online();
        // Ending the session on the server while the app still holds its token makes the next
        // favourite call fail with 请先登录.
        server.endSession("13800000001");
        click(d, R.id.im_message);
        assertEquals("请先登录", toast());
        assertFalse(api("User", "favorites").contains("智能手机 X1"));
    }

    @Test
    public void j21_shareGoods() {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        click(d, R.id.im_setting);
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("智能手机 X1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the share text is fixed: the share url for goods 1.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "share?a=goodsdet&id=1"));
    }

    @Test
    public void j22_customerServiceByQQ() {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        click(d, R.id.bt_kefu);
        // Without a package of that name installed, the button only toasts.
        assertEquals("本机未安装QQ应用", toast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package named com.tencent.mobileqq with the shadow package manager makes
        // the second click start the chat intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        click(d, R.id.bt_kefu);
        Intent chat = nextIntent();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());
    }

    @Test
    public void j35_favouritesList() throws Exception {
        MainActivity main = alice();
        click(openGoods(main, "纯棉T恤"), R.id.im_message);
        click(main, R.id.rb_mine);
        click(main, R.id.rl_connection);
        MyConnectionActivity fav = follow(MyConnectionActivity.class);
        assertEquals(Arrays.asList("纯棉T恤"), titles(fav));
        tap(fav, "纯棉T恤");
        assertEquals("3", goodsOf(nextIntent()));
        // Unfavouriting from the list must empty both the shown list and the server's favourites.
        click(fav.findViewById(R.id.im_connect));
        assertEquals(0, titles(fav).size());
        assertEquals(0, json("User", "favorites").getAsJsonArray("data").size());
    }

    @Test
    public void j36_footprints() {
        MainActivity main = alice();
        openGoods(main, "智能手机 X1");
        openGoods(main, "碎花连衣裙");
        click(main, R.id.rb_mine);
        click(main, R.id.rl_looked);
        MyLookActivity look = follow(MyLookActivity.class);
        // Footprints list the most recently opened goods first.
        assertEquals(Arrays.asList("碎花连衣裙", "智能手机 X1"), titles(look));
        tap(look, "智能手机 X1");
        assertEquals("1", goodsOf(nextIntent()));
    }

    // ---- rules and error paths ----

    @Test
    public void goodsListLoadsTheNextPage() {
        // On the tall screen the second page loads without scrolling, so all 11 appear.
        List<String> t = titles(eggList());
        assertEquals(11, t.size());
        assertEquals("农家土鸡蛋", t.get(0));
        assertEquals("礼盒鸡蛋 10号", t.get(10));
        // Eleven distinct titles show that page two repeated no row of page one.
        assertEquals(11, new HashSet<>(t).size());
    }

    /** A short screen: the next page loads only when the list is scrolled to its end. */
    @Test
    @Config(qualifiers = "h640dp")
    public void goodsListRetriesAPageThatFailed() throws Exception {
        GoodsListActivity list = eggList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.mLoadMoreRecyclerView);
        // Ten goods of the first page plus one more adapter item after them.
        assertEquals(10 + 1, rows.getAdapter().getItemCount());
        offline();
        toEnd(rows);
        // The failed page request shows the server error toast, not the network one.
        assertEquals("服务器异常，请稍候再试", toast());
        online();
        // Scrolling up first makes the next scroll a new arrival at the end, which asks for the
        // failed page again.
        rows.scrollBy(0, -100);
        toEnd(rows);
        assertEquals(11 + 1, rows.getAdapter().getItemCount());
    }

    /** Pulled down while the next page is still on its way: the pull ends. */
    @Test
    @Config(qualifiers = "h640dp")
    public void goodsListPulledWhileAPageLoads() throws Exception {
        GoodsListActivity list = eggList();
        // The held latch occupies the single worker thread, so the page request queues behind it.
        CountDownLatch answer = slowNetwork();
        ((RecyclerView) list.findViewById(R.id.mLoadMoreRecyclerView)).scrollBy(0, 100000);
        // Pulled while the page request waits; after two seconds the pull must have ended, and the
        // latch is then released so the queued work can finish.
        list.mPtrClassicFrameLayout.autoRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(list.mPtrClassicFrameLayout.isRefreshing());
        answer.countDown();
    }

    @Test
    public void j15_searchOfflineThenRetried() throws Exception {
        MainActivity main = alice();
        click(main, R.id.rl_search);
        SearchActivity search = follow(SearchActivity.class);
        type(search, R.id.et_keywords, "耳机");
        offline();
        click(search, R.id.tv_message);
        GoodsSearchsListActivity results = follow(GoodsSearchsListActivity.class);
        online();
        tap(results, "网络错误，点击重试");
        assertEquals(Arrays.asList("蓝牙耳机 Pro"), titles(results));
    }

    @Test
    public void j16_detailLeftBeforeItsAnswer() throws Exception {
        MainActivity main = guest();
        tap(main, "智能手机 X1");
        Intent detail = nextIntent();
        CountDownLatch answer = slowNetwork();
        // Built directly rather than through build(), whose settle() would keep looping while the
        // held request counts as pending.
        ActivityController<GoodsDescActivity> c = Robolectric.buildActivity(GoodsDescActivity.class, detail).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the pages are laid out and ask for the goods
        // The screen is finished and destroyed while its goods request is still held; the later
        // answer must then arrive without crashing the destroyed screen.
        c.get().finish();
        c.pause().stop().destroy();
        answer.countDown();
        settle();
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void j17_skuReopenedShowsTheConfirmedChoice() {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        View pop = sku(d);
        tap(pop, "128G");
        tap(pop, "白色");
        click(pop.findViewById(R.id.popupwind_ok));
        pop = sku(d);
        // Marked but not confirmed; closing with im_close must drop it, so the reopened chooser
        // shows the confirmed white and 128G again.
        tap(pop, "黑色"); // looked at, not confirmed
        assertEquals("已选 ''黑色'' ''128G''", text(pop, R.id.tv_sku));
        click(pop.findViewById(R.id.im_close));
        pop = sku(d);
        assertEquals("已选 ''白色'' ''128G''", text(pop, R.id.tv_sku));
        assertEquals("¥ 2299.00", text(pop, R.id.tv_price_));
        click(pop.findViewById(R.id.popupwind_ok));
        click(d, R.id.bt_add_cart);
        assertEquals(Arrays.asList("智能手机 X1", "颜色:白色 容量:128G", "1"), cart(main));
    }

    @Test
    public void loggedOutGatesOnHomeAndCategory() {
        MainActivity main = guest();
        // As a guest these taps and the search bar start nothing; the category tab's search
        // answers with a toast instead.
        tap(main, "开心农场");
        tap(main, "交易大厅");
        click(main, R.id.rl_search);
        assertNull(nextIntent());
        click(main, R.id.rb_type);
        click(main.findViewById(R.id.fl_content).findViewById(R.id.im_search));
        assertEquals("请登录", toast());
        assertNull(nextIntent());
    }

    @Test
    public void searchNeedsAKeyword() {
        MainActivity main = alice();
        click(main, R.id.rl_search);
        SearchActivity search = follow(SearchActivity.class);
        // Spaces alone count as no keyword.
        type(search, R.id.et_keywords, "  ");
        click(search, R.id.tv_message);
        assertEquals("请输入搜索商品", toast());
        assertNull(nextIntent());
    }

    @Test
    public void skuAndCartChecks() throws Exception {
        MainActivity main = alice();
        GoodsDescActivity d = openGoods(main, "智能手机 X1");
        // Adding before any confirmed choice is refused.
        click(d, R.id.bt_add_cart);
        assertEquals("请选择规格", toast());
        View pop = sku(d);
        // As in j17, tapping a marked value takes it back: this leaves only 64G, then only 黑色, and
        // each partial choice is refused.
        tap(pop, "黑色");
        click(pop.findViewById(R.id.popupwind_ok));
        assertEquals("请选择规格", toast());
        tap(pop, "黑色");
        tap(pop, "64G");
        click(pop.findViewById(R.id.popupwind_ok));
        assertEquals("请选择附加规格", toast());
        // goods 6 is out of stock: not buyable
        click(main, R.id.rb_type);
        tap(main, "老人机");
        GoodsListActivity list = follow(GoodsListActivity.class);
        tap(list, "老人机 A1");
        GoodsDescActivity old = follow(GoodsDescActivity.class);
        click(old, R.id.bt_add_cart);
        assertEquals("商品暂不可购买", toast());
        // None of the refused adds reached the server's cart.
        assertEquals(0, json("cart", "cartlist").getAsJsonArray("data").size());
    }

    // ---- helpers ----

    /** The first cart row as the cart tab shows it: title, attribute text, quantity. */
    private List<String> cart(MainActivity main) {
        click(main, R.id.rb_cart);
        // Starts from the first tv_count inside the tab content and climbs until an ancestor also
        // holds tv_title, which is the row.
        View row = main.findViewById(R.id.fl_content).findViewById(R.id.tv_count);
        while (row.findViewById(R.id.tv_title) == null) row = (View) row.getParent();
        return Arrays.asList(text(row, R.id.tv_title), text(row, R.id.tv_type), text(row, R.id.tv_count));
    }

    /** Swipes the banner to item i (a touch stops its auto-play) and taps the item shown. */
    private Intent banner(BGABanner banner, int i) {
        // Stops auto-play so the page cannot move between setting it and tapping it.
        banner.stopAutoPlay();
        banner.setCurrentItem(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager vp = banner.getViewPager();
        for (int k = 0; k < vp.getChildCount(); k++) {
            // The page whose left edge equals the pager's scroll offset is the one shown; only it
            // is clicked.
            if (vp.getChildAt(k).getLeft() == vp.getScrollX()) click(vp.getChildAt(k));
        }
        // Null when the tap started nothing.
        return nextIntent();
    }

    /** The goods list of the category 食品 › 鸡蛋 (11 goods: a page of 10 and one more), opened from the category tab. */
    private GoodsListActivity eggList() {
        MainActivity main = guest();
        click(main, R.id.rb_type);
        tap(main, "食品");
        tap(main, "鸡蛋");
        return follow(GoodsListActivity.class);
    }

    /** Scrolls the list to its last row, as a user's swipe does. */
    private void toEnd(RecyclerView rows) {
        rows.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle();
    }

    private MainActivity guest() {
        MainActivity main = launchMain();
        // Drains the intents the start leaves behind.
        started(); // the update dialog of the start
        return main;
    }

    private MainActivity alice() {
        MainActivity main = launchAsAlice();
        // launchAsAlice() ends on the Mine tab; the home tab is shown again for the goods taps.
        click(main, R.id.rb_home);
        // Drains intents started so far, so nextIntent() starts from this test's own actions.
        started();
        return main;
    }

    private static List<String> titles(Activity a) {
        List<String> out = new ArrayList<>();
        // Only visible title views count, so hidden or recycled rows are left out.
        for (View v : views(a.findViewById(R.id.mLoadMoreRecyclerView), R.id.tv_title)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> views(View v, int id) {
        List<View> out = new ArrayList<>();
        // Null or invisible subtrees give an empty list, so screens without the view yield no
        // titles.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** Alice buys a box of eggs (paid by eggs and cash), receives it and comments on it, as the server's own calls. */
    private void commentOnEggs(String content) throws Exception {
        // Pays the 45.90 total as 10.00 in eggs plus 35.90 in cash (10.00 + 35.90 = 45.90), the
        // same sum as the 39.90 and 6.00 the detail page shows.
        api("cart", "ordersubmit", "form", "1", "goods_id", "5", "goods_num", "1", "shuxingattach_id", "541", "total_money", "45.90",
                "tdintegral", "10.00", "tdcash", "35.90", "address_id", "1001", "pay_password", "123456");
        // Takes the first order listed with type 6 as the one just made.
        String id = json("User", "myorders", "type", "6").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The merchant moves the order to state 4 so that the comment call that follows is
        // accepted.
        server.merchantSetOrderState(id, 4);
        assertTrue(api("User", "addcom", "ratings", "5", "order_id", id, "content", content).contains("评论成功"));
    }
}
