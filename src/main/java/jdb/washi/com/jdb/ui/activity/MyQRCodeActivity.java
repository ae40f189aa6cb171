/*
 * Shows the logged-in user's profile card and personal QR code, and lets the user share that code.
 * initView fills the avatar, nickname and level from the cached user info. initData then requests
 * the QR code with the session token and keeps the parsed reply in mMyQrcodeEntity. showShare
 * reads that stored reply, so sharing has an effect only after a successful load.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.MyQrcodeEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.onekeyshare.OnekeyShare;

public class MyQRCodeActivity extends BaseActivity {

    @ViewInject(R.id.im)
    RoundedImageView im;
    @ViewInject(R.id.tv_id)
    TextView tv_id;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.im_invite)
    ImageView im_invite;
    /**
     * Stays null until onSuccess parses the reply; showShare uses it both as the gate for sharing
     * and as the source of the shared image URL.
     */
    private MyQrcodeEntity mMyQrcodeEntity;

    /**
     * The settings icon triggers sharing here; only that view id is handled, so other ids fall
     * through the switch unchanged.
     */
    @OnClick(R.id.im_setting)
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.im_setting:
                showShare();
                break;
        }
    }

    private void showShare() {
        // the QR code is only available after initData has loaded it
        if (mMyQrcodeEntity != null && mMyQrcodeEntity.isOk() && mMyQrcodeEntity.data != null) {
            // The title link, share link and site link are all the same address ending in the
            // current user's id, while the image is the QR URL returned by the server.
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle("扫一扫我的二维码");
            // titleUrl是标题的网络链接
            oks.setTitleUrl("https://api.qrshare.example/index.php?m=Shopapi&c=System&a=shareQrcode&id="
                    + APP.getUserInfo().data.id);
            // text是分享文本
            oks.setText("我正在加入示例应用...");

            // imageUrl是图片的网络路径
            oks.setImageUrl(mMyQrcodeEntity.data.qrimg);

            // url是分享链接
            oks.setUrl("https://api.qrshare.example/index.php?m=Shopapi&c=System&a=shareQrcode&id="
                    + APP.getUserInfo().data.id);
            // comment是我对这条分享的评论
            oks.setComment("我正在加入示例应用...");
            // site是分享此内容的网站名称
            oks.setSite("扫一扫我的二维码");
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("https://api.qrshare.example/index.php?m=Shopapi&c=System&a=shareQrcode&id="
                    + APP.getUserInfo().data.id);

            // 启动分享GUI
            oks.show(this);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的二维码");
        setVisibleLeft(true);

        showImageByGlideVertical(APP.getUserInfo().data.image, im);
        // The nickname and level are only written when non-empty, so otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(APP.getUserInfo().data.nickname)) {
            tv_name.setText(APP.getUserInfo().data.nickname);
        }
        if (!TextUtils.isEmpty(APP.getUserInfo().data.level)) {
            // This view receives the user's level field.
            tv_id.setText(APP.getUserInfo().data.level);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both callbacks hide this dialog, so it closes whether the request succeeds or fails.
        showProgressDialog();
        Api.qrcode(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure mMyQrcodeEntity keeps its previous value, null on first load, so the
                // share icon stays inert.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                // The entity is stored even when isOk is false; showShare repeats the same isOk
                // and data checks before using it.
                mMyQrcodeEntity = AbGsonUtil.json2Bean(responseString, MyQrcodeEntity.class);
                if (mMyQrcodeEntity.isOk()&&mMyQrcodeEntity.data!=null) {
                    showImageByGlideVertical(mMyQrcodeEntity.data.qrimg, im_invite);
                }
            }
        });

    }
}
