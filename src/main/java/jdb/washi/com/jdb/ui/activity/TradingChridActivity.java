/*
 * Detail and buy screen for one trade item, whose id and title come in through the launch extras.
 * It loads the item with Api.getDradingHome(id) and fills a square banner, the title, the price
 * and an optional remark. An AmountView keeps total current. The publish button uses the loaded
 * is_buy value to either show the server message or open SelectPayActivity with the quantity and
 * id.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.TradingEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.view.AmountView;

public class TradingChridActivity extends BaseActivity {
    private String id;
    private String title;

    /**
     * The id and title stored here are read later, title by initView and id by initData and the
     * publish click.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        id = extras.getString("id");
        title = extras.getString("title");
    }

    @ViewInject(R.id.mBanner)
    ImageView mBanner;
    @ViewInject(R.id.tv_goods_title)
    TextView tv_goods_title;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.mAmountView)
    AmountView mAmountView;
    private TradingEntity tradingEntity;
    /**
     * Starts at 1 and changes only through the AmountView callback, so 1 is sent if the user never
     * changes the amount.
     */
    private int total = 1;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_trading_buy;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle(title);
        setVisibleLeft(true);
        // Width and height are both mScreenWidth, which makes the banner square, for example 1080
        // by 1080 on a 1080-pixel-wide screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth);
        mBanner.setLayoutParams(lp);

        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                total = amount;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgressDialog();
        Api.getDradingHome(id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request only logs and hides the dialog, so the screen stays empty and
                // tradingEntity stays null.
                hideProgressDialog();
                AbLog.il(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                tradingEntity = AbGsonUtil.json2Bean(responseString, TradingEntity.class);
                if (tradingEntity.isOk()) {
                    // Only the first image is shown, and only when the list is non-null and
                    // non-empty.
                    if (tradingEntity.data.images != null && !tradingEntity.data.images.isEmpty()) {
                        showImageByGlideVertical(tradingEntity.data.images.get(0), mBanner);
                    }
                    tv_goods_title.setText(tradingEntity.data.title);
                    // Price is joined after the currency sign and a space, so a price of 25 shows
                    // as "¥ 25".
                    tv_price.setText("¥ " + tradingEntity.data.price);
                    // This isEmpty (from the httpclient TextUtils) counts a null or empty remark
                    // as missing and hides the view.
                    if (TextUtils.isEmpty(tradingEntity.data.remark)) {
                        tv_remark.setVisibility(View.GONE);
                    } else {
                        tv_remark.setText(tradingEntity.data.remark);
                    }
                } else {
                    showToast(tradingEntity.msg);
                }
            }
        });
    }

    @OnClick({R.id.bt_publish})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                // The button does nothing until a successful response has been loaded.
                if (tradingEntity != null && tradingEntity.isOk() && tradingEntity.data != null) {
                    // is_buy 1 shows the response msg instead of opening payment. Values other
                    // than 0 or 1 do nothing.
                    if (tradingEntity.data.is_buy == 1) {
                        showToast(tradingEntity.msg);
                    } else if (tradingEntity.data.is_buy == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("total", total);
                        // trade_type carries this screen's item id to the payment screen, together
                        // with the chosen quantity.
                        bundle.putString("trade_type", id);
                        readyGo(SelectPayActivity.class, bundle);
                    }
                }
                break;
        }
    }
}
