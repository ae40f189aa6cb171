/*
 * Shows a red-packet detail screen. It reads the packet id from the launch extras, builds a
 * two-page pager holding a record list and a chat page for that id, and fetches the packet's host,
 * remark and the user's egg count to fill the header. The parsed response is kept in a field so
 * the share button can build its text and link from it; until the request succeeds, sharing does
 * nothing. The two text tabs switch pages directly, and the pause, resume and destroy callbacks
 * drive the shared MediaPlayerManager.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.base.BaseAppCompatActivity;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.PeakDeatilEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.onekeyshare.OnekeyShare;
import jdb.washi.com.jdb.ui.fragment.ChatFragment;
import jdb.washi.com.jdb.ui.fragment.RedPeakRecordListFragment;
import jdb.washi.com.jdb.ui.view.CustomViewPager;
import jdb.washi.com.jdb.utils.MediaPlayerManager;

/**
 * 红包记录
 */
public class RedPeakDeatilActivity extends BaseActivity {

    /**
     * Pages in display order: index 0 is the record list and index 1 is the chat page. The tab
     * clicks in onclick rely on this order.
     */
    private List<Fragment> mFragmentList;


    @ViewInject(R.id.mViewPager)
    CustomViewPager mViewPager;
    /**
     * Packet id from the launch extras. It is passed to both fragments and to the history request,
     * so it must be set before initData runs.
     */
    private String id;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.im)
    RoundedImageView im;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_count)
    TextView tv_count;
    @ViewInject(R.id.ll_count)
    LinearLayout ll_count;

    /**
     * Last parsed history response. It stays null until onSuccess runs, so showShare does nothing
     * before data arrives.
     */
    private PeakDeatilEntity mPeakDeatilEntity;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Bundle.getString returns null when "id" is absent, and the fragments and request then
        // receive null.
        id = extras.getString("id");
    }

    @OnClick({R.id.im_setting, R.id.tv_jilu, R.id.tv_liuyan})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.im_setting:
                showShare();
                break;
            case R.id.tv_jilu:
                // These page indexes match the order the fragments were added in initData: 0 is
                // records and 1 is chat.
                mViewPager.setBannerCurrentItemInternal(0);
                break;
            case R.id.tv_liuyan:
                mViewPager.setBannerCurrentItemInternal(1);
                break;
            default:
                break;
        }
    }

    private void showShare() {
        // A tap before the history request has succeeded is silently ignored.
        if (mPeakDeatilEntity != null) {
            OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();

            // Title, text, comment and site all reuse one sentence built from the host's user
            // name. The three URL setters all use the server's share link.
            oks.setTitle("我正在抢" + mPeakDeatilEntity.data.host_username + "发的红包");
            oks.setTitleUrl(mPeakDeatilEntity.data.share_link);
            oks.setText("我正在抢" + mPeakDeatilEntity.data.host_username + "发的红包");
            oks.setImageUrl("https://api.shopbackend.example/Application/Shopapi/View/default/Public/img/qiang.png");
            oks.setUrl(mPeakDeatilEntity.data.share_link);
            oks.setComment("我正在抢" + mPeakDeatilEntity.data.host_username + "发的红包");
            oks.setSite("我正在抢" + mPeakDeatilEntity.data.host_username + "发的红包");
            oks.setSiteUrl(mPeakDeatilEntity.data.share_link);
            oks.show(this);
        }

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_redpeakdeatil;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("红包记录");
        setVisibleLeft(true);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clears the app-wide Urifrom value each time this screen loads its data.
        APP.Urifrom = null;

        mFragmentList = new ArrayList<>();
        mFragmentList.add(RedPeakRecordListFragment.getInstance(id));
        mFragmentList.add(ChatFragment.getInstance(id));
        mViewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // Setting the off-screen limit to the page count (2) keeps both fragments alive, so
        // switching between records and chat rebuilds neither.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());

        Api.redHistory(APP.getToken(), id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.il(responseString);
                mPeakDeatilEntity = AbGsonUtil.json2Bean(responseString, PeakDeatilEntity.class);
                // The header views are filled only when the server reports success and includes
                // data; otherwise they keep their layout defaults.
                if (mPeakDeatilEntity.isOk() && mPeakDeatilEntity.data != null) {
                    showImageByGlideVertical(mPeakDeatilEntity.data.host_image, im);
                    name.setText(mPeakDeatilEntity.data.host_username);
                    tv_desc.setText(mPeakDeatilEntity.data.remark);

                    // A zero egg count hides the whole count row instead of showing "0". Any other
                    // value is written as text, so 12 becomes "12".
                    if (mPeakDeatilEntity.data.myEggs == 0) {
                        ll_count.setVisibility(View.GONE);
                    } else {
                        tv_count.setText(mPeakDeatilEntity.data.myEggs + "");
                    }
                }
            }
        });

    }

    /**
     * getItem returns the instances already built in mFragmentList rather than creating new ones,
     * and the page count follows the list size.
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
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.BOTTOM;
    }

    /**
     * Pauses shared media playback while the screen is in the background and resumes it on return;
     * onDestroy releases the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        MediaPlayerManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaPlayerManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerManager.release();
    }
}
