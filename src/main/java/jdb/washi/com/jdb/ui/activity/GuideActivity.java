/*
 * Intro screen that fills a banner with three centred text pages and turns off auto-play. Tapping
 * the enter button leaves for MainActivity through readyGoThenKill.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dream.library.utils.annotation.annotation.ViewInject;

import cn.bingoogolapple.bgabanner.BGABanner;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;

public class GuideActivity extends BaseActivity {
    @ViewInject(R.id.banner_guide)
    BGABanner banner_guide;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        banner_guide.setAutoPlayAble(false);
        banner_guide.setEnterSkipViewIdAndDelegate(R.id.bt_enter, 0, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                readyGoThenKill(MainActivity.class);
            }
        });
        List<View> views = new ArrayList<>();
        // Each string becomes one page, in this order; the newline splits its text into two
        // centred lines.
        for (String text : new String[]{"精选好物\n放心购买", "购物送鸡蛋\n鸡蛋当钱花", "鸡蛋交易 红包互动\n乐趣多多"}) {
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setText(text);
            views.add(tv);
        }
        banner_guide.setData(views);
    }

    /**
     * Empty because the pages are built in initView and need nothing loaded.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
