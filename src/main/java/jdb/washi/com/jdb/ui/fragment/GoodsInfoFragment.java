/*
 * Loads the detail of the goods whose id is in GoodsDescActivity.goodsId, stores the parsed
 * response in GoodsDescActivity.mGoodsDescEntitiy and fills the banner, web view and text fields
 * from it. The current purchase choice lives in the public static fields num, guige, shuxing,
 * shuxingattach and sku_id, so it outlives this instance and can be read or written from outside.
 * EventBus events drive the actions: ORDER_SUBMIT submits an order, ADD_SHOP_CART adds to the cart
 * and SELECT_SKU updates the attribute label. Both requests need shuxing to be non-null, and this
 * class only ever clears it.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dream.library.widgets.PhotoViewActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseFragment;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.GoodsDescEntitiy;
import jdb.washi.com.jdb.entity.OrderEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.GoodsDescActivity;
import jdb.washi.com.jdb.ui.activity.OrderDeatilConfirmActivity;
import jdb.washi.com.jdb.ui.view.AmountView2;
import jdb.washi.com.jdb.ui.view.sku.SkuAttributePopupSingleWindow;
import jdb.washi.com.jdb.ui.view.sku.SkuAttributePopupWindow;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品详情
 */
public class GoodsInfoFragment extends BaseFragment {

    @ViewInject(R.id.tv_sell_num)
    TextView tv_sell_num;

    @ViewInject(R.id.tv_di)
    TextView tv_di;

    @ViewInject(R.id.tv_song)
    TextView tv_song;

    /**
     * Holds the banner; initView resizes it to a square as wide as the screen.
     */
    @ViewInject(R.id.rl)
    FrameLayout rl;

    @ViewInject(R.id.webview)
    WebView mWebView;

    @ViewInject(R.id.tv_yunfei)
    TextView tv_yunfei;

    @ViewInject(R.id.im_empty)
    ImageView im_empty;

    @ViewInject(R.id.tv_guige)
    TextView tv_guige;

    @ViewInject(R.id.tv_guige_name)
    TextView tv_guige_name;

    @ViewInject(R.id.mBanner)
    BGABanner mBGABanner;

    @ViewInject(R.id.mAmountView)
    AmountView2 mAmountView;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.tv_goods_attr)
    TextView tv_goods_attr;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    @ViewInject(R.id.ll_shuxing)
    LinearLayout ll_shuxing;

    /**
     * Does nothing until initData has stored a response that passed isOk. If data.shuxingattach is
     * non-null it opens SkuAttributePopupWindow, otherwise SkuAttributePopupSingleWindow. Both are
     * shown at the bottom, anchored on ll_shuxing.
     */
    @OnClick(R.id.ll_shuxing)
    void onclick(View v){
        switch (v.getId()){
            case R.id.ll_shuxing:
                if(GoodsDescActivity.mGoodsDescEntitiy!=null&&GoodsDescActivity.mGoodsDescEntitiy.isOk()){
                    if (GoodsDescActivity.mGoodsDescEntitiy.data.shuxingattach!=null) {
                        SkuAttributePopupWindow mCommodityAttribute = new SkuAttributePopupWindow(getActivity(),
                                GoodsDescActivity.mGoodsDescEntitiy.data);
                        mCommodityAttribute.showAtLocation(ll_shuxing, Gravity.BOTTOM, 0, 0);
                    }else{
                        SkuAttributePopupSingleWindow mCommodityAttribute = new SkuAttributePopupSingleWindow(getActivity(),
                                GoodsDescActivity.mGoodsDescEntitiy.data);
                        mCommodityAttribute.showAtLocation(ll_shuxing, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }


    /**
     * This is the quantity sent with both requests. It starts at 1 and the amount view's listener
     * overwrites it. onDestroy does not reset it.
     */
    public static int num=1;
    /**
     * paressData sets this to the id of the first entry in data.guiges.list.
     */
    public static String guige;

    /**
     * 商品属性id
     */
    public static String shuxing;

    /**
     * 属性sku_value_ids
     */
    public static String shuxingattach;

    /**
     * 属性sku_id
     */
    public static String sku_id;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_goods_info;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Width and height are both mScreenWidth. On a 1080-pixel-wide screen the frame becomes
        // 1080×1080.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth);
        rl.setLayoutParams(lp);
        mAmountView.setOnAmountChangeListener(new AmountView2.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // Copies every change of the amount view straight into the static num, so the
                // requests always send the latest value.
                num=amount;
            }
        });
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        // The dialog opens before the request. Each callback hides it once the fragment still has
        // an activity.
        showProgressDialog();
        Api.getGoodsDesc(GoodsDescActivity.goodsId, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment has lost its activity. Returning
                // early keeps the code from touching views or showing a toast then.
                if (getActivity() == null) {
                    return;
                }
                hideProgressDialog();
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                hideProgressDialog();
                AbLog.il(responseString);
                // When isOk is false, the entity is neither stored nor shown; only the dialog has
                // been hidden.
                GoodsDescEntitiy goodsDescEntitiy = AbGsonUtil.json2Bean(responseString, GoodsDescEntitiy.class);
                if (goodsDescEntitiy.isOk()) {
                    // The entity is stored before rendering. onclick checks this stored entity
                    // before opening a popup.
                    GoodsDescActivity.mGoodsDescEntitiy=goodsDescEntitiy;
                    paressData(goodsDescEntitiy);
                }
            }
        });
    }

    /**
     * Fills the screen from the response and does nothing when data is null. It also sets guige
     * and broadcasts the link.
     */
    private void paressData(GoodsDescEntitiy goodsDescEntitiy) {
        if (goodsDescEntitiy.data != null) {
            // The list is cast to ArrayList because the banner click passes it on through
            // Bundle.putStringArrayList.
            intBanner((ArrayList<String>) goodsDescEntitiy.data.images);
            initWebView(goodsDescEntitiy.data.link);//设置webview
            tv_title.setText(goodsDescEntitiy.data.title);//标题
            // The price is shown after a yuan sign, so a price of 12.5 reads "¥12.5". The freight
            // below uses the same format.
            tv_price.setText("¥" + goodsDescEntitiy.data.price);
            tv_guige_name.setText(goodsDescEntitiy.data.guiges.name);
            tv_guige.setText(goodsDescEntitiy.data.guiges.list.get(0).name);
            tv_yunfei.setText("¥" + goodsDescEntitiy.data.buyer_shipmoney);
            // Only is_favorites == 1 passes true to setConnection; any other value passes false.
            if (goodsDescEntitiy.data.is_favorites == 1) {
                ((GoodsDescActivity) getActivity()).setConnection(true);
            } else {
                ((GoodsDescActivity) getActivity()).setConnection(false);
            }
            // Here the flag is inverted: is_buy 0 passes true to setIsBuy, and any non-zero value
            // passes false.
            if(goodsDescEntitiy.data.is_buy==0){//没购买
                ((GoodsDescActivity)mContext).setIsBuy(true);
            }else{
                ((GoodsDescActivity)mContext).setIsBuy(false);
            }
            tv_song.setText("赠送"+goodsDescEntitiy.data.buyer_integral+"枚鸡蛋");
            tv_di.setText("可抵扣"+goodsDescEntitiy.data.dintegral+"枚鸡蛋");
            tv_sell_num.setText("销量："+goodsDescEntitiy.data.sell_num);

            guige= goodsDescEntitiy.data.guiges.list.get(0).id;

            // Posts the detail link under the GOODS_DESC_LIKN code, so EventBus subscribers get
            // the same URL this web view loads.
            EventBus.getDefault().post(new EventCenter<String>(Api.GOODS_DESC_LIKN,goodsDescEntitiy.data.link));
        }
    }

    /**
     * A null list shows the placeholder image instead of the banner. A non-null list, even an
     * empty one, shows the banner.
     */
    private void intBanner(final ArrayList<String> images) {
        if (images != null) {
            im_empty.setVisibility(View.GONE);
            mBGABanner.setVisibility(View.VISIBLE);
            mBGABanner.setAdapter(new BGABanner.Adapter() {
                @Override
                public void fillBannerItem(BGABanner banner, View view, Object model, final int position) {
                    // Only ImageView items get an image and a click handler; any other view is
                    // left as it is.
                    if (view instanceof ImageView) {
                        showImageByGlideVertical((String) model, (ImageView) view);
                        view.setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                // Opens the photo viewer at the tapped index with the whole list,
                                // so tapping the third image passes 2.
                                bundle.putInt("PHOTO_VIEW_CURRENT_ITEM", position);
                                bundle.putStringArrayList("PHOTO_VIEW_LIST", images);
                                readyGo(PhotoViewActivity.class, bundle);
                            }
                        });
                    }

                }
            });

            mBGABanner.setData(images, null);
        } else {
            im_empty.setVisibility(View.VISIBLE);
            mBGABanner.setVisibility(View.GONE);
            im_empty.setImageResource(R.drawable.ic_moren_vertical);
        }
    }

    /**
     * 设置webview
     *
     * @param url
     */
    private void initWebView(String url) {
        // Sets up the web view, then loads the URL or hides the view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // With LOAD_NO_CACHE, every load fetches from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 默认不支持双击放大功能
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // A null or empty link hides the web view instead of loading it.
        if (!TextUtils.isEmpty(url))
            mWebView.loadUrl(url);
        else {
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Dispatches on the event code. Codes other than these three are ignored.
        if (eventCenter.getEventCode() == Api.ORDER_SUBMIT) {//立即购买
            submitOrder();
        } else if (eventCenter.getEventCode() == Api.ADD_SHOP_CART) {//添加购物车
            addCart();
        } else if (eventCenter.getEventCode() == Api.SELECT_SKU) {
            // The SELECT_SKU payload is cast to String. Null or empty restores the prompt text;
            // anything else is shown as the chosen attribute.
            String skuname = (String) eventCenter.getData();
            if (TextUtils.isEmpty(skuname)) {
                tv_goods_attr.setText("请选择规格");
            } else {
                tv_goods_attr.setText(skuname);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static selection strings, so the next detail screen does not start with this
        // one's shuxing, guige, shuxingattach or sku_id.
        shuxing=null;
        guige=null;
        shuxingattach=null;
        sku_id=null;
        sku_id=null;
    }

    //提交订单
    private void submitOrder() {
        // No request is sent without shuxing. guige, shuxingattach and sku_id are not checked and
        // are passed as they are.
        if (shuxing==null){
            showToast("请选择规格");
            return;
        }
        showProgressDialog();
        Api.submitOrder(APP.getToken(), GoodsDescActivity.goodsId,guige, shuxing, shuxingattach, sku_id, num, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed submit only logs and hides the dialog; unlike addCart, it shows no
                // toast.
                AbLog.il(responseString);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                hideProgressDialog();
                OrderEntity entity= AbGsonUtil.json2Bean(responseString,OrderEntity.class);
                if(entity.isOk()){
                    // The order entity is handed to OrderDeatilConfirmActivity through its static
                    // field before that activity is started.
                    OrderDeatilConfirmActivity.mOrderEntity=entity;
                    readyGo(OrderDeatilConfirmActivity.class);
                }else{
                    showToast("提交订单失败");
                }
            }
        });
    }

    //添加购物车
    private void addCart() {
        // Uses the same guard as submitOrder: without shuxing it shows a toast and returns before
        // any request.
        if (shuxing==null){
            showToast("请选择规格");
            return;
        }
        showProgressDialog();
        Api.addShopCart(APP.getToken(), GoodsDescActivity.goodsId, guige,shuxing, shuxingattach,sku_id, num, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
               AbLog.il(responseString);
                hideProgressDialog();
                showToast("网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                hideProgressDialog();
                // On success it shows a toast and posts REFERSH_DATA. When isOk is false it shows
                // the server's msg instead.
                BaseEntity b=AbGsonUtil.json2Bean(responseString,BaseEntity.class);
                if(b.isOk()){
                    showToast("添加购物车成功");
                    // The event carries only the code and no data, so subscribers have to reload
                    // on their own.
                    EventBus.getDefault().post(new EventCenter<String>(Api.REFERSH_DATA));
                }else{
                    showToast(b.msg);
                }
            }
        });
    }


}
