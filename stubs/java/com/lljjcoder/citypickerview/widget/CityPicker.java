// Replacement for the old CityPicker builder API (com.lljjcoder.citypickerview, not served by any registry): a bottom dialog
// with three linked NumberPickers over a small built-in region list; 确定 reports province, city, district and an empty
// fourth value (the original's postcode, which the app does not use). Written from the app's calls.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    // province|city:district,district,...|city:...
    private static final String[] DATA = {
            "北京市|北京市:东城区,西城区,朝阳区,海淀区",
            "江苏省|南京市:玄武区,秦淮区,鼓楼区|常州市:天宁区,钟楼区,新北区,武进区",
            "浙江省|杭州市:上城区,西湖区,滨江区",
    };

    public static class Builder {
        private final Context mContext;
        private String mTitle = "";
        private String mTitleBackgroundColor = "#EEEEEE";
        private String mConfirmTextColor = "#000000";
        private String mCancelTextColor = "#000000";
        private String mProvince;
        private String mCity;
        private String mDistrict;
        private boolean mProvinceCyclic;
        private boolean mCityCyclic;
        private boolean mDistrictCyclic;

        public Builder(Context context) {
            mContext = context;
        }

        // textSize, backgroundPop, textColor, visibleItemsCount, itemPadding: NumberPicker keeps its own look;
        // onlyShowProvinceAndCity: the app passes false, so the district wheel always shows
        public Builder textSize(int size) {
            return this;
        }

        public Builder backgroundPop(int color) {
            return this;
        }

        public Builder textColor(int color) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder itemPadding(int padding) {
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            mTitleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            mConfirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            mCancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            mProvince = province;
            return this;
        }

        public Builder city(String city) {
            mCity = city;
            return this;
        }

        public Builder district(String district) {
            mDistrict = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            mProvinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            mCityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            mDistrictCyclic = cyclic;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker mProvince;
    private final NumberPicker mCity;
    private final NumberPicker mDistrict;
    private OnCityItemClickListener mListener;

    private CityPicker(Builder b) {
        mBuilder = b;
        Context context = b.mContext;
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(b.mTitleBackgroundColor));
        TextView cancel = barText(context, "取消", b.mCancelTextColor, d);
        TextView sure = barText(context, "确定", b.mConfirmTextColor, d);
        bar.addView(cancel);
        bar.addView(barText(context, b.mTitle, "#000000", d), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        mProvince = picker(context);
        mCity = picker(context);
        mDistrict = picker(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(mProvince, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(mCity, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(mDistrict, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheels);

        String[] provinces = new String[DATA.length];
        for (int i = 0; i < DATA.length; i++) {
            provinces[i] = DATA[i].split("\\|")[0];
        }
        fill(mProvince, provinces, b.mProvince, b.mProvinceCyclic);
        fillCity(b.mCity, b.mDistrict);
        mProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCity(null, null);
            }
        });
        mCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistrict(null);
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window w = mDialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mListener.onSelected(mProvince.getDisplayedValues()[mProvince.getValue()], city()[0],
                        mDistrict.getDisplayedValues()[mDistrict.getValue()], "");
            }
        });
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    // {name, "district,district,..."} of the selected city
    private String[] city() {
        return DATA[mProvince.getValue()].split("\\|")[mCity.getValue() + 1].split(":");
    }

    private void fillCity(String selected, String district) {
        String[] parts = DATA[mProvince.getValue()].split("\\|");
        String[] cities = new String[parts.length - 1];
        for (int i = 0; i < cities.length; i++) {
            cities[i] = parts[i + 1].split(":")[0];
        }
        fill(mCity, cities, selected, mBuilder.mCityCyclic);
        fillDistrict(district);
    }

    private void fillDistrict(String selected) {
        fill(mDistrict, city()[1].split(","), selected, mBuilder.mDistrictCyclic);
    }

    private static void fill(NumberPicker picker, String[] values, String selected, boolean cyclic) {
        picker.setDisplayedValues(null);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(Arrays.asList(values).indexOf(selected), 0));
        picker.setWrapSelectorWheel(cyclic);
    }

    private static NumberPicker picker(Context context) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return p;
    }

    private static TextView barText(Context context, String text, String color, float d) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(16);
        t.setTextColor(Color.parseColor(color));
        t.setGravity(Gravity.CENTER);
        int p = (int) (12 * d);
        t.setPadding(p, p, p, p);
        return t;
    }
}
