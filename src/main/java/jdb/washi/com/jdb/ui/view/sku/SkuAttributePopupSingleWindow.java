/*
 * A bottom popup for picking one attribute of a product, with the size row hidden. Tags come from
 * the goods' attribute list, and out-of-stock tags use a separate layout. Each change of selection
 * refreshes the price, stock, image and the amount view's stock limit through seachPirceAndImage.
 * Confirming copies the choice, sku id and quantity into GoodsInfoFragment's static fields and
 * posts SELECT_SKU with the label text. The static ColorStr, DefaultColor and Sku are shared by
 * every instance, and Sku keeps the last confirmed id so the next popup starts on it.
 */
package jdb.washi.com.jdb.ui.view.sku;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.OnClickEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.entity.GoodsDescEntitiy;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.fragment.GoodsInfoFragment;
import jdb.washi.com.jdb.ui.view.AmountView2;

public class SkuAttributePopupSingleWindow extends PopupWindow {
    private Activity mContext;
    private LayoutInflater mInflater;
    private GoodsDescEntitiy.GoodsDesc mGoodsDesc;
    private List<GoodsDescEntitiy.Attr> mColorDate;
    /**
     * aliasName holds the tags in display order, and FailureAliasName holds the ids whose sku
     * entry has stock "0".
     */
    private Attribute ColorAtt = new Attribute();
    private mTagAdapter mColorAdapter;
    private TextView tv_stock;
    private TextView tv_price;
    private TextView tv_sku;
    private ImageView mImageView;
    private AmountView2 mAmountView;

    private String SkuId;
    private String SkuName;
    /**
     * Quantity taken from the amount view; it stays 1 until the view reports a change.
     */
    private int num = 1;

    /**
     * Id of the selected tag, or an empty string when none is selected.
     */
    public static String ColorStr;
    /**
     * Index of the selected tag, or -1 when none is selected; the confirm button checks this
     * value.
     */
    public static int DefaultColor;
    /**
     * Last confirmed attribute id; it outlives each popup because it is static.
     */
    public static String Sku;

    public SkuAttributePopupSingleWindow(Activity context, GoodsDescEntitiy.GoodsDesc goodsDesc) {
        super(context);
        mContext = context;
        mGoodsDesc = goodsDesc;
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.sku_popupwindow, null);
        view.findViewById(R.id.ll_size).setVisibility(View.GONE);
        TagFlowLayout mTfColor = (TagFlowLayout) view.findViewById(R.id.tf_color);
        tv_stock = (TextView) view.findViewById(R.id.tv_stock);
        tv_price = (TextView) view.findViewById(R.id.tv_price_);
        tv_sku = (TextView) view.findViewById(R.id.tv_sku);
        mImageView = (ImageView) view.findViewById(R.id.mImageView);
        mAmountView = (AmountView2) view.findViewById(R.id.mAmountView);

        view.findViewById(R.id.im_close).setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                dismiss();
            }
        });
        mAmountView.setOnAmountChangeListener(new AmountView2.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View v, int amount) {
                num = amount;
            }
        });

        mColorDate = mGoodsDesc.shuxings.list;
        ColorAtt.aliasName = mColorDate;
        for (GoodsDescEntitiy.Sxlist sxlist : mGoodsDesc.sxlist) {
            // Stock is compared as the exact string "0".
            if ("0".equals(sxlist.stock)) {
                ColorAtt.FailureAliasName.add(sxlist.attribute_ids);
            }
        }
        // Preselects the last tag whose id equals the remembered Sku, or else the first tag. The
        // attribute list must not be empty, because get(DefaultColor) follows.
        DefaultColor = 0;
        for (int i = 0; i < mColorDate.size(); i++) {
            if (mColorDate.get(i).id.equals(Sku)) {
                DefaultColor = i;
            }
        }
        ColorStr = mColorDate.get(DefaultColor).id;

        mColorAdapter = new mTagAdapter(ColorAtt);
        mTfColor.setAdapter(mColorAdapter);
        mColorAdapter.setSelectedList(DefaultColor);
        seachPirceAndImage();

        mTfColor.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View v, int position, FlowLayout parent) {
                String id = mColorDate.get(position).id;
                // Tapping the selected tag, or any out-of-stock tag, clears the selection instead
                // of choosing it. The adapter's pre-checked list is emptied by hand and the tags
                // are redrawn.
                if (position == DefaultColor || ColorAtt.FailureAliasName.contains(id)) {
                    DefaultColor = -1;
                    ColorStr = "";
                    mColorAdapter.getPreCheckedList().clear();
                    mColorAdapter.notifyDataChanged();
                } else {
                    DefaultColor = position;
                    ColorStr = id;
                    mColorAdapter.setSelectedList(position);
                }
                seachPirceAndImage();
                return true;
            }
        });

        view.findViewById(R.id.popupwind_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the popup stays open and a toast asks for a choice.
                if (DefaultColor == -1) {
                    Toast.makeText(mContext, "请选择规格", Toast.LENGTH_SHORT).show();
                } else {
                    Sku = ColorStr;
                    // These static fields are how the chosen attribute id, sku id and quantity
                    // reach the goods info screen; the event itself carries only the label.
                    GoodsInfoFragment.shuxing = ColorStr;
                    GoodsInfoFragment.sku_id = SkuId;
                    GoodsInfoFragment.num = num;
                    EventBus.getDefault().post(new EventCenter<String>(Api.SELECT_SKU, SkuName));
                    dismiss();
                }
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.pop_downup_anim);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimming follows super.showAtLocation and undimming follows super.dismiss; both change
        // the alpha of the host activity's window.
        setWindowAlpha(0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    class mTagAdapter extends TagAdapter<String> {
        public mTagAdapter(Attribute attribute) {
            super(attribute);
        }

        @Override
        public View getView(FlowLayout parent, int position, Attribute t) {
            GoodsDescEntitiy.Attr attr = t.aliasName.get(position);
            // Out-of-stock tags inflate sku_popupwindow_tv1 and the others sku_popupwindow_tv;
            // with false, attaching the view is left to the caller.
            int layout = t.FailureAliasName.contains(attr.id) ? R.layout.sku_popupwindow_tv1 : R.layout.sku_popupwindow_tv;
            TextView tv = (TextView) mInflater.inflate(layout, parent, false);
            tv.setText(attr.name);
            return tv;
        }
    }

    private void seachPirceAndImage() {
        // Starts from the first sxlist entry and the goods-level price and stock, which is what
        // shows when nothing is selected. sxlist must hold at least one entry.
        GoodsDescEntitiy.Sxlist sku = mGoodsDesc.sxlist.get(0);
        String price = mGoodsDesc.price;
        String stock = mGoodsDesc.stock;
        SkuName = "";
        if (!TextUtils.isEmpty(ColorStr)) {
            for (GoodsDescEntitiy.Attr attr : mColorDate) {
                if (attr.id.equals(ColorStr)) {
                    SkuName = "已选 ''" + attr.name + "''";
                }
            }
            // An entry matches only when its whole attribute_ids string equals the selected id,
            // and the last match wins. Example: ColorStr "12" and an entry with present_price "59"
            // and stock "4" show ¥ 59 and a stock of 4, and cap the amount view at 4.
            for (GoodsDescEntitiy.Sxlist sxlist : mGoodsDesc.sxlist) {
                if (ColorStr.equals(sxlist.attribute_ids)) {
                    sku = sxlist;
                    price = sxlist.present_price;
                    stock = sxlist.stock;
                }
            }
        }
        SkuId = sku.id;
        tv_sku.setText(SkuName);
        tv_price.setText("¥ " + price);
        tv_stock.setText("库存" + stock + "件");
        // stock must be a plain integer string, or parseInt throws.
        mAmountView.setGoodsStorage(Integer.parseInt(stock));
        Glide.with(mContext)
                .load(sku.image)
                .asBitmap()
                .error(R.drawable.ic_moren_vertical)
                .placeholder(R.drawable.ic_moren_vertical)
                .into(mImageView);
    }
}
