/*
 * Shows one product's page as three swipeable fragment tabs under a tab bar, with a bottom bar for
 * favoriting, sharing, chatting, adding to cart and buying. Every click goes through one handler,
 * which acts only while APP.isLogin() is true. Favoriting calls Api.goodsConnection and updates
 * the icon and the isConnection flag only after the server reports success. Cart and buy clicks
 * post EventBus events instead of acting here. Static goodsId and mGoodsDescEntitiy are shared
 * with other code, and onDestroy clears static selection state held by the two SKU popup windows.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.GoodsDescEntitiy;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.onekeyshare.OnekeyShare;
import jdb.washi.com.jdb.ui.fragment.GoodsCommentFragment;
import jdb.washi.com.jdb.ui.fragment.GoodsDescFragment;
import jdb.washi.com.jdb.ui.fragment.GoodsInfoFragment;
import jdb.washi.com.jdb.ui.view.CustomViewPager;
import jdb.washi.com.jdb.ui.view.sku.SkuAttributePopupSingleWindow;
import jdb.washi.com.jdb.ui.view.sku.SkuAttributePopupWindow;

import org.greenrobot.eventbus.EventBus;

public class GoodsDescActivity extends BaseActivity {

    @ViewInject(R.id.vp)
    CustomViewPager mViewPager;

    @ViewInject(R.id.tab_layout)
    TabLayout mTabLayout;

    @ViewInject(R.id.bt_kefu)
    Button bt_kefu;

    @ViewInject(R.id.bt_add_cart)
    Button bt_add_cart;

    @ViewInject(R.id.bt_buy)
    Button bt_buy;
    @ViewInject(R.id.im_message)
    ImageButton im_message;

    @ViewInject(R.id.ll_buttom)
    LinearLayout ll_buttom;

    /**
     * One handler serves all five views. When APP.isLogin() is false, every click is ignored with
     * no prompt.
     */
    @OnClick({R.id.im_setting,R.id.im_message,R.id.bt_buy,R.id.bt_add_cart,R.id.bt_kefu})
    void onclick(View view){
        if (APP.isLogin()) {
            switch (view.getId()){
                case R.id.im_message:
                    // The progress dialog opens before the request. Both callbacks of each request
                    // hide it, on failure as well as success, so it never stays on screen.
                    showProgressDialog();
                    // The current flag picks the request: true sends CANCEL to remove the
                    // favorite, and false sends CONN to add it.
                    if (isConnection) {
                        Api.goodsConnection(Api.ConnectionType.CANCEL, goodsId, APP.getToken(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                // If isOk() is false, the server's msg is shown and both the icon
                                // and the flag keep their old values.
                                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                if (!b.isOk()) {
                                    showToast(b.msg);
                                    return;
                                }
                                im_message.setImageResource(R.drawable.ic_gooddesc_collect);
                                // The flag changes only after a confirmed response. onFailure only
                                // hides the dialog, so a failed request leaves the flag and icon
                                // showing the last state the server accepted.
                                isConnection = false;
                                showToast("取消收藏");
                            }
                        });
                    } else {
                        Api.goodsConnection(Api.ConnectionType.CONN, goodsId,APP.getToken() ,new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                if (!b.isOk()) {
                                    showToast(b.msg);
                                    return;
                                }
                                im_message.setImageResource(R.drawable.ic_gooddesc_collected);
                                isConnection = true;
                                showToast("收藏成功");
                            }
                        });
                    }
                    break;
                case R.id.im_setting:
                    showShare();
                    break;
                case R.id.bt_kefu:


                    // The chat URI, built from APP.qq, is opened only when the chat app's package
                    // is installed. Otherwise a toast is shown and no intent is started.
                    if (checkApkExist(this, "com.tencent.mobileqq")) {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + APP.qq;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.bt_add_cart:
                    // The cart and buy buttons do no work here. They post an EventCenter with an
                    // Api code on the default EventBus, and whichever subscriber handles that code
                    // does the work.
                    if(isBuy) EventBus.getDefault().post(new EventCenter(Api.ADD_SHOP_CART));
                    else showToast("商品暂不可购买");
                    break;

                case R.id.bt_buy:
                    if(isBuy) EventBus.getDefault().post(new EventCenter(Api.ORDER_SUBMIT));
                    else showToast("商品暂不可购买");
                    break;
            }
        }


    }

    /**
     * Returns false for a null or empty name without querying. Otherwise getApplicationInfo either
     * succeeds, giving true, or throws NameNotFoundException for a package that is not installed,
     * which maps to false.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Mirrors the favorite state. It is written by setConnection and by the two favorite
     * callbacks.
     */
    private boolean isConnection = false;
    /**
     * Starts true, so the cart and buy buttons work until setIsBuy(false) is called.
     */
    private boolean isBuy = true;

    private List<Fragment> mFragmentList;
    /**
     * Static, so it is shared by every instance of this screen and is set outside this class.
     * showShare reads it.
     */
    public static GoodsDescEntitiy mGoodsDescEntitiy;

    /**
     * Static and overwritten by each new instance in getBundleExtras, so it always holds the last
     * opened product's id.
     */
    public static String goodsId = "";


    private void showShare(){
        // Sharing does nothing until product data is loaded. The share image is the first entry of
        // images, or null when the list is empty.
        if (mGoodsDescEntitiy != null) {
            //分享编辑器
            OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(mGoodsDescEntitiy.data.title);
            // titleUrl是标题的网络链接
            oks.setTitleUrl(mGoodsDescEntitiy.data.share_link);
            // text是分享文本
            oks.setText(mGoodsDescEntitiy.data.remark);
            //分享网络图片
            oks.setImageUrl(mGoodsDescEntitiy.data.images.isEmpty() ? null : mGoodsDescEntitiy.data.images.get(0));
            // url
            oks.setUrl(mGoodsDescEntitiy.data.share_link);
            // comment是我对这条分享的评论
            oks.setComment(mGoodsDescEntitiy.data.remark);
            // site是分享此内容的网站名称
            oks.setSite(mGoodsDescEntitiy.data.title);
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl(mGoodsDescEntitiy.data.share_link);

            // 启动分享GUI
            oks.show(this);
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // If the "id" extra is absent, getString returns null, so goodsId becomes null rather than
        // keeping its old value.
        goodsId = extras.getString("id");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_goodsdesc;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Urifrom is cleared on creation as well as in onDestroy.
        APP.Urifrom = null;
        setVisibleLeft(true);
        initFragmentPager();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The order of insertion fixes the tab order: index 0 is info, 1 is description and 2 is
     * comments, matching getPageTitle.
     */
    private void initFragmentPager() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new GoodsInfoFragment());
        mFragmentList.add(new GoodsDescFragment());
        mFragmentList.add(new GoodsCommentFragment());
        mViewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page alive from any position, so no fragment
        // is torn down while swiping.
        mViewPager.setOffscreenPageLimit(2);

        // This runs after setAdapter so the tabs can take their titles from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Serves the three fragment instances created once in initFragmentPager. It creates no new
     * fragments.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Maps positions 0, 1 and 2 to their tab titles. Any other position gets an empty
            // string.
            return position == 0 ? "商品" : (position == 1 ? "详情" : (position == 2 ? "评价" : ""));
        }
    }

    /**
     * Lets other code push the server's favorite state. It uses the same two drawables as the
     * favorite callbacks, so the icon always matches the flag.
     */
    public  void setConnection(boolean isCon){
        this.isConnection = isCon;
        if(isConnection){
            im_message.setImageResource(R.drawable.ic_gooddesc_collected);
        }else{
            im_message.setImageResource(R.drawable.ic_gooddesc_collect);
        }
    }

    /**
     * Only colours change here. The buttons stay clickable, and onclick reads isBuy to decide
     * whether to post the event or show a toast.
     */
    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
        if (isBuy) {
            bt_buy.setBackgroundResource(R.drawable.ic_red_button_seletor);
            bt_add_cart.setBackgroundResource(R.drawable.ic_yellow_button_seletor);
        } else {
            bt_add_cart.setBackgroundColor(Color.parseColor("#808080"));
            bt_add_cart.setTextColor(getResources().getColor(R.color.alpha_55_black));
            bt_buy.setTextColor(getResources().getColor(R.color.alpha_55_black));
            bt_buy.setBackgroundColor(Color.parseColor("#808080"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection state of both SKU popups and the Urifrom field, so the next
        // product page does not start with this product's choices.
        APP.Urifrom = null;
        SkuAttributePopupSingleWindow.ColorStr = null;
        SkuAttributePopupSingleWindow.DefaultColor =0;
        SkuAttributePopupSingleWindow.Sku = null;

        SkuAttributePopupWindow.ColorStr = null;
        SkuAttributePopupWindow.SizeStr = null;
        SkuAttributePopupWindow.Sku = null;

    }
}
