/*
 * Shows a popup for choosing a goods variant from two attribute lists and a quantity. The fields
 * named color hold the main attribute and the fields named size hold the attached one. The
 * constructor builds every "colorId:sizeId" key and the keys whose stock is "0", then preselects a
 * variant through Select. Each tag click then keeps both tag flows, the failure lists in each
 * Attribute, and the label, price, stock and image panel in step. A confirmed key is kept in
 * static strings so the next popup instance starts from it. Confirming writes the choice into
 * GoodsInfoFragment's static fields, posts an EventBus event and dismisses; showing and dismissing
 * fade the activity window's alpha.
 */
package jdb.washi.com.jdb.ui.view.sku;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.OnClickEvent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.entity.GoodsDescEntitiy;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.fragment.GoodsInfoFragment;
import jdb.washi.com.jdb.ui.view.AmountView2;

import org.greenrobot.eventbus.EventBus;

public class SkuAttributePopupWindow extends PopupWindow {
    private View CommodityAttributeView;

    /**
     * Goods data the popup reads: shuxings and shuxingattach give the two attribute lists, and
     * sxlist gives each variant's key, id, stock, price and image.
     */
    private GoodsDescEntitiy.GoodsDesc mGoodsDesc;
    private TagFlowLayout mTfSize;
    private TagFlowLayout mTfColor;
    private TextView mTvOk;
    private LinearLayout ll_size;
    private TextView tv_stock;
    private TextView tv_price;
    private RoundedImageView mImageView;
    private ImageButton im_close;
    private AmountView2 mAmountView;


    //尺码
    private mTagAdapter mSizeAdapter;
    //颜色
    private mTagAdapter mColorAdapter;
    //实例化上下文对象
    private Activity mContext;
    private LayoutInflater mInflater;
    private TextView tv_sku;
    /**
     * Each Attribute pairs an attribute list (aliasName) with FailureAliasName, the ids in that
     * list whose combination with the other current choice has zero stock; the tag adapters render
     * from these two lists.
     */
    private Attribute SizeAtt = new Attribute();
    private Attribute ColorAtt = new Attribute();

    /**
     * Keys "colorId:sizeId" of variants whose stock string is exactly "0", filled by date() and
     * matched against keys built during clicks and in Select.
     */
    private List<String> mFailureSkuDate;
    /**
     * Every color × size key in list order; for 2 colors and 3 sizes it holds 6 keys, and Select
     * falls back to its first entry.
     */
    private List<String> mAllSkuDate;

    private List<GoodsDescEntitiy.Attr> mColorDate;
    private List<GoodsDescEntitiy.Attr> mSizeDate;

    /**
     * Index of the tag currently highlighted in each flow, or -1 after the user deselects it; the
     * OK button refuses to confirm while either is -1.
     */
    private int DefaultColor;
    private int DefaultSize;
    /**
     * Indices of the preselected or last confirmed tags, used for the initial highlight when the
     * adapters are created.
     */
    private int Color;
    private int Size;

    /**
     * Id of the sxlist entry whose price and stock are shown, set by seachPirceAndImage and handed
     * to GoodsInfoFragment on confirm.
     */
    private String SkuId;
    /**
     * Static ids of the current color and size; an empty string means no choice and makes
     * seachPirceAndImage fall back to goods-level values.
     */
    public static String ColorStr;
    public static String SizeStr;


    private int num = 1;
    /**
     * Static last key "colorId:sizeId", passed to Select on the next construction so a previous
     * choice is restored; when it is null, Select uses the first generated key.
     */
    public static String Sku;

    private String SkuName;
    public SkuAttributePopupWindow(Activity context, GoodsDescEntitiy.GoodsDesc GoodsDesc){
        super(context);
        mInflater = LayoutInflater.from(context);
        mGoodsDesc = GoodsDesc;
        mContext = context;
        LayoutInflater inflater =(LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CommodityAttributeView = inflater.inflate(R.layout.sku_popupwindow,null);

        mTfSize = (TagFlowLayout) CommodityAttributeView.findViewById(R.id.tf_size);
        mTfColor = (TagFlowLayout) CommodityAttributeView.findViewById(R.id.tf_color);
        mTvOk = (TextView) CommodityAttributeView.findViewById(R.id.popupwind_ok);

        ll_size = (LinearLayout) CommodityAttributeView.findViewById(R.id.ll_size);
        tv_stock = (TextView) CommodityAttributeView.findViewById(R.id.tv_stock);
        tv_price= (TextView) CommodityAttributeView.findViewById(R.id.tv_price_);
        tv_sku= (TextView) CommodityAttributeView.findViewById(R.id.tv_sku);

        mImageView = (RoundedImageView) CommodityAttributeView.findViewById(R.id.mImageView);
        im_close = (ImageButton) CommodityAttributeView.findViewById(R.id.im_close);
        mAmountView = (AmountView2)CommodityAttributeView.findViewById(R.id.mAmountView);

        im_close.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View view) {
                dismiss();
            }
        });
        // date() must fill the lists before Select picks the starting key and failure lists; both
        // must run before the adapters below, which read ColorAtt and SizeAtt and highlight Color
        // and Size.
        date();
        Select(Sku);
        mAmountView.setOnAmountChangeListener(new AmountView2.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // The quantity is only remembered here and is published when the user confirms.
                num = amount;
            }
        });
        //将数据解析，然后用TagFlowLayout装载,并显示默认值
        mColorAdapter = new mTagAdapter(ColorAtt);
        mTfColor.setAdapter(mColorAdapter);
        mColorAdapter.setSelectedList(Color);
        // ColorStr and SizeStr are reset from the chosen indices so the label and panel match the
        // highlighted tags, whatever the static values held before.
        ColorStr = mColorDate.get(Color).id;

        mSizeAdapter = new mTagAdapter(SizeAtt);
        mTfSize.setAdapter(mSizeAdapter);
        mSizeAdapter.setSelectedList(Size);
        SizeStr = mSizeDate.get(Size).id;

        SkuName = searchSkuAttr(ColorStr,SizeStr);
        tv_sku.setText(SkuName);
        seachPirceAndImage();


        mTfColor.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            boolean isFailure = false;
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // isFailure belongs to the listener object, so it is reset on every click before
                // the failure ids are scanned.
                isFailure=false;
                List<String> st = ColorAtt.FailureAliasName;
                for (int i = 0; i < st.size(); i++) {
                    if(st.get(i).equals(mColorDate.get(position).id)){
                        isFailure = true;
                    }
                }
                // Clicking an out-of-stock color deselects the color. The size failure list is
                // emptied because with no color chosen no size is blocked, and the panel falls
                // back to goods-level values.
                if(isFailure){
                    DefaultColor = -1;
                    ColorStr = ""; //重选尺码
                    SizeAtt.FailureAliasName.clear();
                    TagAdapNotify(mSizeAdapter,DefaultSize);
                    seachPirceAndImage();
                }else{
                    // Clicking the color already highlighted also deselects it, with the same
                    // reset as above.
                    if (position == DefaultColor){
                        DefaultColor = -1;
                        ColorStr = ""; //重选尺码
                        SizeAtt.FailureAliasName.clear();
                        TagAdapNotify(mSizeAdapter,DefaultSize);
                        seachPirceAndImage();
                    }else{
                        // A new color recomputes the blocked sizes: for color "2" and sizes
                        // "5","6", keys "2:5" and "2:6" are checked, and each size whose key is in
                        // mFailureSkuDate is marked.
                        DefaultColor = position;
                        ColorStr = mColorDate.get(position).id;
                        SizeAtt.FailureAliasName.clear();
                        for (int i = 0; i < mSizeDate.size(); i++) {
                            String sku = ColorStr + ":" + mSizeDate.get(i).id;
                            for (int j = 0; j < mFailureSkuDate.size(); j++) {
                                if(sku.equals(mFailureSkuDate.get(j))){
                                    SizeAtt.FailureAliasName.add(mSizeDate.get(i).id);
                                }
                            }
                        }
                        // Both flows are redrawn because the size tags' style depends on the new
                        // failure list and the color highlight has moved.
                        TagAdapNotify(mSizeAdapter,DefaultSize);
                        TagAdapNotify(mColorAdapter,DefaultColor);
                        seachPirceAndImage();
                    }
                }
                return true;
            }
        });
        // Size clicks are handled only when the goods has an attached attribute list.
        if(mGoodsDesc.shuxingattach != null){
            mTfSize.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                boolean isFailure = false;
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    isFailure=false;
                    List<String> st = SizeAtt.FailureAliasName;
                    for (int i = 0; i < st.size(); i++) {
                        if(st.get(i).equals(mSizeDate.get(position).id)){
                            isFailure = true;
                        }
                    }
                    // Mirrors the color handler: an out-of-stock size or a second click on the
                    // same size clears the size choice and unblocks all colors.
                    if(isFailure){
                        DefaultSize = -1;
                        SizeStr = ""; //重选颜色
                        ColorAtt.FailureAliasName.clear(); //清空不能点击的颜色
                        TagAdapNotify(mColorAdapter,DefaultColor);
                        seachPirceAndImage();
                    }else{
                        if (position == DefaultSize){
                            DefaultSize = -1;
                            SizeStr = ""; //重选颜色
                            ColorAtt.FailureAliasName.clear(); //清空不能点击的颜色
                            TagAdapNotify(mColorAdapter,DefaultColor);
                            seachPirceAndImage();
                        }else{
                            // A new size recomputes the blocked colors, checking each key
                            // "colorId:" plus this size id against mFailureSkuDate.
                            DefaultSize = position;
                            SizeStr = mSizeDate.get(position).id;
                            ColorAtt.FailureAliasName.clear();
                            for (int i = 0; i < mColorDate.size(); i++) {
                                String sku = mColorDate.get(i).id + ":" + SizeStr;
                                for (int j = 0; j < mFailureSkuDate.size(); j++) {
                                    if(sku.equals(mFailureSkuDate.get(j))){
                                        ColorAtt.FailureAliasName.add(mColorDate.get(i).id);
                                    }
                                }
                            }
                            TagAdapNotify(mSizeAdapter,DefaultSize);
                            TagAdapNotify(mColorAdapter,DefaultColor);
                            seachPirceAndImage();
                        }
                    }
                    return true;
                }
            });
        }
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs a tag in each flow; each toast names the flow that is missing a
                // choice.
                if(DefaultColor == -1){
                    Toast.makeText(mContext,"请选择规格",Toast.LENGTH_SHORT).show();
                }else if(DefaultSize == -1) {
                    Toast.makeText(mContext,"请选择附加规格",Toast.LENGTH_SHORT).show();
                }else{
                    // Stores the confirmed key and indices so the next popup instance starts from
                    // this choice. It then publishes the ids, variant id and quantity through
                    // GoodsInfoFragment's static fields and posts the label under Api.SELECT_SKU.
                    Sku = ColorStr + ":" + SizeStr;
                    Size = DefaultSize;
                    Color = DefaultColor;

                    GoodsInfoFragment.shuxing = ColorStr;
                    GoodsInfoFragment.shuxingattach = SizeStr;
                    GoodsInfoFragment.sku_id = SkuId;
                    GoodsInfoFragment.num = num;

                    AbAppUtils.hideSoftInput(mContext);
                    EventBus.getDefault().post(new EventCenter<String>(Api.SELECT_SKU,SkuName));
                    dismiss();
                }
            }
        });

        this.setContentView(CommodityAttributeView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // These modes let a soft keyboard open from inside the popup and resize the window instead
        // of covering it.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.setOutsideTouchable(true);

        // Outside touches and focus are both enabled; PopupWindow needs a background drawable set
        // for outside touches to dismiss it on older platform versions.
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOnDismissListener(new poponDismissListener());
        setAnimationStyle(R.style.pop_downup_anim);

        // A touch released above the top of pop_layout dismisses the popup; every touch on the
        // content view is consumed.
        CommodityAttributeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = CommodityAttributeView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    /**
     * Dims the activity window after showing; dismiss and the dismiss listener both restore it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpa(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpa(false);
    }


        //标签集的适配器，自定义适配器
    class mTagAdapter extends TagAdapter<String>
    {
        private TextView tv;
        public mTagAdapter(Attribute attribute)
        {
            super(attribute);
        }
        /**
         * Picks a layout per tag: ids listed in the attribute's FailureAliasName get
         * sku_popupwindow_tv1 and the others get sku_popupwindow_tv; the text is always the name
         * at the same position in aliasName.
         */
        @Override
        public View getView(FlowLayout parent, int position, Attribute t) {
            boolean isFailure = false;
            List<String> st = t.FailureAliasName;
            if(st != null){
                for (int i = 0; i < st.size(); i++) {
                    if(st.get(i).equals(t.aliasName.get(position).id)){
                        isFailure = true;
                    }
                }
            }
            if(!isFailure){
                tv = (TextView) mInflater.inflate(R.layout.sku_popupwindow_tv, parent, false);
                tv.setText(t.aliasName.get(position).name);
            }else{
                tv = (TextView) mInflater.inflate(R.layout.sku_popupwindow_tv1, parent, false);
                tv.setText(t.aliasName.get(position).name);
            }
            return tv;
        }
    }
    /**
     * Redraws a flow after its failure list or selection changed. It clears the previous checked
     * set first so no stale highlight survives, then rechecks selectedPosition unless it is -1.
     */
    public void TagAdapNotify(mTagAdapter Adapter,int selectedPosition){
        Adapter.getPreCheckedList().clear();
        if(selectedPosition!=-1){
            Adapter.setSelectedList(selectedPosition);
        }
        Adapter.notifyDataChanged();
    }
    /**
     * Fades the activity window's alpha from 1 to 0.5 when opening and from 0.5 back to 1 when
     * closing, over 300 ms; below Honeycomb nothing happens. Each animation frame writes the
     * shared LayoutParams back to the window.
     */
    public  void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //通过activity拿到它的window
            final android.view.Window window = mContext.getWindow();
            //通过window获取它的属性即params
            final android.view.WindowManager.LayoutParams lp = window.getAttributes();
            //设置窗口背景变暗标志
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ValueAnimator animator = null;
            //创建一个ValueAnimator 让一个值渐变的过程，参数是是前一个值和后一个值
            //属性动画是通过一段时间动画内值的改变来实现动画的，具体实现如onAnimationUpdate(ValueAnimator animation)方法所在
            if (isopen) {
                animator = ValueAnimator.ofFloat(1f, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1f);
            }
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    lp.alpha = alpha;
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }
    }
    /**
     * Builds the lookup data: the color list into ColorAtt and, when an attached list exists, the
     * size list into SizeAtt, every key into mAllSkuDate and the zero-stock keys into
     * mFailureSkuDate. For colors a,b and sizes x,y the keys are a:x, a:y, b:x, b:y.
     */
    public void date(){

        if (mGoodsDesc != null){

            if (  mGoodsDesc.shuxings != null){
                mColorDate = mGoodsDesc.shuxings.list;
            }
            ColorAtt.aliasName = mColorDate;

            if(mGoodsDesc.shuxingattach != null){
                mSizeDate = mGoodsDesc.shuxingattach.list;
                SizeAtt.aliasName = mSizeDate;
                mAllSkuDate = new ArrayList<>();
                for (int i = 0; i < mColorDate.size(); i++) {
                    String Colorstr =  mColorDate.get(i).id;
                    for (int j = 0; j<mSizeDate.size(); j++) {
                        String s = mSizeDate.get(j).id;
                        mAllSkuDate.add(Colorstr +":"+ s );
                    }
                }
                mFailureSkuDate = new ArrayList<>();
                for (GoodsDescEntitiy.Sxlist sxlist : mGoodsDesc.sxlist) {
                    // Only an exact "0" string counts as out of stock; attribute_ids is compared
                    // in the same "colorId:sizeId" form as the built keys.
                    if(sxlist.stock.equals("0")){
                        mFailureSkuDate.add(sxlist.attribute_ids);
                    }
                }
            }

        }
    }
    /**
     * Sets the starting selection from a stored key, or from the first generated key, and computes
     * both failure lists against it. For key "2:5" it takes the index of color "2" and of size
     * "5", blocks each color c whose "c:5" is out of stock, and blocks each size s whose "2:s" is.
     */
    public void Select(String TureSku){
        String[] split;
        String splitsColor;
        String splitsSize;
        //设置默认选中的标签属性

        if (TureSku == null)
            Sku = mAllSkuDate.get(0); // 选取第一条默认；
        else
            Sku = TureSku;
        // Refreshes the panel with whatever ColorStr and SizeStr hold at this point; the
        // constructor refreshes it again after resetting them from the indices.
        seachPirceAndImage();
        // The key must split on ':' into at least two parts, color id first and size id second.
        split = Sku.split(":");
        splitsColor = split[0];
        splitsSize=split[1];
        ColorAtt.FailureAliasName.clear();
        for (int i = 0; i < mColorDate.size(); i++) {
            if(splitsColor.equals(mColorDate.get(i).id)){
                DefaultColor = i;
                Color = DefaultColor;
            }
            String sku = mColorDate.get(i).id + ":" + splitsSize;
            for (int j = 0; j < mFailureSkuDate.size(); j++) {
                if(sku.equals(mFailureSkuDate.get(j))){
                    ColorAtt.FailureAliasName.add(mColorDate.get(i).id);
                }
            }
        }
        SizeAtt.FailureAliasName.clear();
        for (int i = 0; i < mSizeDate.size(); i++) {
            if(splitsSize.equals(mSizeDate.get(i).id)){
                DefaultSize = i;
                Size = DefaultSize;
            }
            String sku = splitsColor + ":" +  mSizeDate.get(i).id;
            for (int j = 0; j < mFailureSkuDate.size(); j++) {
                if(sku.equals(mFailureSkuDate.get(j))){
                    SizeAtt.FailureAliasName.add(mSizeDate.get(i).id);
                }
            }
        }

    }
    /**
     * Restores full window alpha however the popup is dismissed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpa(false);
        }
    }
    /**
     * Updates the label, price, stock, quantity limit and image. With either id empty it shows
     * goods-level price and stock with the first variant's id and image. Otherwise it shows the
     * present price, stock and image of the sxlist entry whose attribute_ids equals "color:size".
     * If no entry matches, only the label changes and SkuId keeps its last value.
     */
    private void seachPirceAndImage(){
        if(TextUtils.isEmpty(ColorStr) || TextUtils.isEmpty(SizeStr)){
            //默认
            SkuName = searchSkuAttr(ColorStr,SizeStr);
            tv_sku.setText(SkuName);
            SkuId = mGoodsDesc.sxlist.get(0).id;
            tv_price.setText("¥ " + mGoodsDesc.price);
            tv_stock.setText("库存" + mGoodsDesc.stock + "件");
            // The stock string caps the amount view, so Integer.parseInt needs it to be a plain
            // integer.
            mAmountView.setGoodsStorage(Integer.parseInt(mGoodsDesc.stock));
            Glide.with(mContext)
                    .load(mGoodsDesc.sxlist.get(0).image)
                    .asBitmap()
                    .error(R.drawable.ic_moren_vertical)
                    .placeholder(R.drawable.ic_moren_vertical)
                    .thumbnail(0.5f)
                    .into(new BitmapImageViewTarget(mImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            mImageView.setImageBitmap(resource);
                        }
                    });
            return;
        }
        SkuName = searchSkuAttr(ColorStr,SizeStr);
        tv_sku.setText(SkuName);
        String skus = ColorStr + ":" + SizeStr;
        // Every matching entry is applied in turn, so with duplicate keys the last one in sxlist
        // wins.
        for (GoodsDescEntitiy.Sxlist sxlist : mGoodsDesc.sxlist ) {
            if(skus.equals(sxlist.attribute_ids)){
                SkuId = sxlist.id;
                tv_price.setText("¥ " + sxlist.present_price);
                tv_stock.setText("库存" + sxlist.stock + "件");
                mAmountView.setGoodsStorage(Integer.parseInt(sxlist.stock));
                Glide.with(mContext)
                        .load(sxlist.image)
                        .asBitmap()
                        .animate(R.anim.glide_zoom_in)
                        .error(R.drawable.ic_moren_vertical)
                        .placeholder(R.drawable.ic_moren_vertical)
                        .thumbnail(0.5f)
                        .into(new BitmapImageViewTarget(mImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                mImageView.setImageBitmap(resource);
                            }
                        });
            }
        }
    }
    /**
     * Builds the label from ids: "" when both are empty, otherwise "已选 " followed by each matching
     * name wrapped in two single quotes. For example, names "红" and "L" give 已选 ''红'' ''L''; an id
     * with no match adds nothing.
     */
    private String searchSkuAttr(String color,String size){
        String skuName;
        if(TextUtils.isEmpty(color) && TextUtils.isEmpty(size)){
            skuName = "";
        }else{
            skuName = "已选 ";
            for (GoodsDescEntitiy.Attr attr : mGoodsDesc.shuxings.list) {
                if(attr.id.equals(color)){
                    skuName = skuName + "''" +attr.name+"'' ";
                }
            }
            for (GoodsDescEntitiy.Attr attr : mGoodsDesc.shuxingattach.list) {
                if(attr.id.equals(size)){
                    skuName = skuName + "''" +attr.name+"''";
                }
            }
        }
        return skuName;
    }
}
