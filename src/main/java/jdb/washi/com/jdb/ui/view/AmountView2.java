/*
 * Stepper capped by the goods stock. setGoodsStorage sets mMax and lowers a larger amount, so
 * amount 5 with stock 3 becomes 3.
 */
package jdb.washi.com.jdb.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class AmountView2 extends AmountView {

    public AmountView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGoodsStorage(int stock) {
        mMax = stock;
        if (mAmount > stock && stock > 0) {
            setAmount(stock);
        }
    }
}
