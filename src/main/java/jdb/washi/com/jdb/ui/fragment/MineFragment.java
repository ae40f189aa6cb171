/*
 * Builds the "mine" profile screen: on load, and whenever it is shown or hidden, it fetches the
 * user's info with the saved token and fills the avatar, name and signature views. Taps on the
 * menu rows open other activities through one annotated handler, some of them only after a login
 * check. Tapping the avatar opens a bottom popup to pick a photo or take one. The popup does not
 * start the camera or picker itself; it posts an EventBus event. Results come back as events to
 * onEventComing, which resolves a file path and uploads it as the new avatar.
 */
package jdb.washi.com.jdb.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.ValueAnimator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseFragment;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.UserInfoEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.CashActivity;
import jdb.washi.com.jdb.ui.activity.FeedbackActivity;
import jdb.washi.com.jdb.ui.activity.IntegerActivity;
import jdb.washi.com.jdb.ui.activity.MessageActivity;
import jdb.washi.com.jdb.ui.activity.MyCommentActivity;
import jdb.washi.com.jdb.ui.activity.MyConnectionActivity;
import jdb.washi.com.jdb.ui.activity.MyLookActivity;
import jdb.washi.com.jdb.ui.activity.MyOrderActivity;
import jdb.washi.com.jdb.ui.activity.MyQRCodeActivity;
import jdb.washi.com.jdb.ui.activity.PersonActivity;
import jdb.washi.com.jdb.ui.activity.SendRedPeakActivity;
import jdb.washi.com.jdb.ui.activity.SettingActivity;
import jdb.washi.com.jdb.ui.activity.WebViewActivity;
import jdb.washi.com.jdb.utils.CompressBitmapUtil;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MineFragment extends BaseFragment {
    @ViewInject(R.id.mCircleImageView)
    RoundedImageView mCircleImageView;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    /**
     * Popup and its three option views are inflated once on the first avatar tap and reused after
     * that.
     */
    private PopupWindow pop_select_ablum_popupWindow;
    private View pop_select_ablum_view;
    private TextView tv_camrea;
    private TextView tv_alubm;
    private TextView tv_cancel;
    /**
     * Path of the image last chosen for upload; uploadFile reads it in its success callback, so it
     * must be set before uploadFile runs.
     */
    private String mPath="";
    /**
     * Single handler for every id in the annotation; an id added to the layout needs adding here
     * and in the switch.
     */
    @OnClick({R.id.rl_myorder, R.id.ll_wait_pay, R.id.ll_fahuo, R.id.ll_daishouhuo, R.id.ll_daipingjia, R.id.ll_tuikuan, R.id.rl_integer, R.id.ll_cash, R.id.rl_connection, R.id.rl_comment, R.id.rl_feedback, R.id.rl_looked, R.id.im_back, R.id.im_message,R.id.mCircleImageView,R.id.im_qrcode,R.id.rl_hongbao,R.id.ll_yangjichang})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.im_back://设置
                readyGo(SettingActivity.class);
                break;
            case R.id.im_message://消息
            // Only the message screen and the web page below check login; the other rows open
            // their activity regardless.
            if(!APP.isLogin()){
                showToast("请登录");
            }else{
                readyGo(MessageActivity.class);
            }
                break;
            case R.id.im_qrcode://二维码
            readyGo(MyQRCodeActivity.class);
                break;
            case R.id.mCircleImageView://头像
                showSelectAblumPop();
                break;
            // Leaves MyOrderActivity.index untouched, unlike the status rows below, which set a
            // static tab index (1 to 5) just before launching the same activity.
            case R.id.rl_myorder://我的订单
                readyGo(MyOrderActivity.class);
                break;
            case R.id.ll_wait_pay://待付款
                MyOrderActivity.index = 1;
                readyGo(MyOrderActivity.class);
                break;
            case R.id.ll_fahuo://待发货
                MyOrderActivity.index = 2;
                readyGo(MyOrderActivity.class);
                break;
            case R.id.ll_daishouhuo://待收货
                MyOrderActivity.index = 3;
                readyGo(MyOrderActivity.class);
                break;
            case R.id.ll_daipingjia://待评价
                MyOrderActivity.index = 4;
                readyGo(MyOrderActivity.class);
                break;
            case R.id.ll_tuikuan://退款
                MyOrderActivity.index = 5;
                readyGo(MyOrderActivity.class);
                break;
            case R.id.rl_integer://积分
                readyGo(IntegerActivity.class);
                break;
            case R.id.ll_cash://提现
                readyGo(CashActivity.class);
                break;
            case R.id.rl_connection://我的收藏
                readyGo(MyConnectionActivity.class);
                break;
            case R.id.rl_comment://发布评论
                readyGo(MyCommentActivity.class);
                break;
            case R.id.rl_feedback://意见反馈
                readyGo(FeedbackActivity.class);
                break;
            case R.id.rl_looked:
                readyGo(MyLookActivity.class);
                break;
            case R.id.rl_hongbao:
                readyGo(SendRedPeakActivity.class);
                break;
            case R.id.ll_yangjichang:
                // Without a token nothing happens and no toast is shown; with one, the token is
                // appended as a query parameter to the page URL, which goes to WebViewActivity
                // together with a title.
                if(APP.isLogin()){
                    Bundle b=new Bundle();
                    b.putString("BUNDLE_KEY_URL","https://www.farm-app.example?token="+APP.getToken());
                    b.putString("BUNDLE_KEY_TITLE","养鸡场");
                    readyGo(WebViewActivity.class,b);
                }
                break;
        }
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }
    @ViewInject(R.id.ll_yangjichang)
    RelativeLayout ll_yangjichang;
    @ViewInject(R.id.rl_hongbao)
    RelativeLayout rl_hongbao;
    /**
     * Runs only when a token is stored; with no token the views keep whatever the layout or an
     * earlier load gave them.
     */
    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(APP.getToken())) {
            Api.getUserInfo(APP.getToken(), new TextHttpResponseHandler() {
                // Failures are ignored, so a failed request leaves the previously shown values in
                // place.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    AbLog.il(responseString);
                    UserInfoEntity userInfo = AbGsonUtil.json2Bean(responseString, UserInfoEntity.class);
                    // xunib_is_off == 1 shows the red-packet and web-page rows; any other value
                    // hides them with INVISIBLE, so they still take up their space in the layout.
                    if(userInfo != null && userInfo.isOk()&&userInfo.data!=null) {
                        if(userInfo.data.xunib_is_off==1){
                            rl_hongbao.setVisibility(View.VISIBLE);
                            ll_yangjichang.setVisibility(View.VISIBLE);
                        }else {
                            rl_hongbao.setVisibility(View.INVISIBLE);
                            ll_yangjichang.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (userInfo != null) {
                        if (userInfo.isOk()) {
                            if (userInfo.data != null) {
                                if (TextUtils.isEmpty(userInfo.data.image)) {
                                    mCircleImageView.setImageResource(R.drawable.ic_moren_vertical);
                                } else {
                                    showImageByGlideVertical(userInfo.data.image,mCircleImageView);
                                }
                                // Falls back to the phone number when no nickname is set.
                                if (TextUtils.isEmpty(userInfo.data.nickname)) {
                                    tv_name.setText(userInfo.data.phone);
                                } else {
                                    tv_name.setText(userInfo.data.nickname);
                                }
                                if(!TextUtils.isEmpty(userInfo.data.profile)){
                                    tv_desc.setText(userInfo.data.profile);
                                }else{
                                    tv_desc.setText("请点击填写个性签名");
                                }
                                // Listener is set again on every successful load; it replaces the
                                // previous one rather than adding to it.
                                tv_desc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        readyGo(PersonActivity.class);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Builds the photo-source popup on first use, shows it at the bottom of the window if it is
     * not already showing, and dims the window behind it.
     */
    private void showSelectAblumPop() {
        if (pop_select_ablum_view == null) {
            pop_select_ablum_view = View.inflate(mContext, R.layout.pop_select_ablum, null);
            tv_camrea = (TextView) pop_select_ablum_view.findViewById(R.id.tv_camrea);
            tv_alubm = (TextView) pop_select_ablum_view.findViewById(R.id.tv_alubm);
            tv_cancel = (TextView) pop_select_ablum_view.findViewById(R.id.tv_cancel);
            tv_camrea.setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    // Camera needs only the CAMERA permission here; when it is missing the request
                    // uses RC_CAMERA_PERM, so a later grant reruns startTakePhoto through its
                    // annotation.
                    if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
                        startTakePhoto();
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), "需要获取相机权限和读写文件权限",
                                RC_CAMERA_PERM, Manifest.permission.CAMERA);
                    }
                    // Each option dismisses the popup, which fires the dismiss listener and
                    // brightens the window again.
                    pop_select_ablum_popupWindow.dismiss();
                }
            });
            tv_alubm.setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        startImagePick();
                    } else {
                        // Album permission request uses code 1000, which no method in this class
                        // is annotated for.
                        EasyPermissions.requestPermissions(getActivity(), "需要获取读写文件权限",
                                1000, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    pop_select_ablum_popupWindow.dismiss();
                }
            });
            tv_cancel.setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    pop_select_ablum_popupWindow.dismiss();
                }
            });
        }
        if (pop_select_ablum_popupWindow == null) {
            pop_select_ablum_popupWindow = new PopupWindow(mContext);
            pop_select_ablum_popupWindow.setAnimationStyle(R.style.pop_downup_anim);//动画效果
            pop_select_ablum_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            pop_select_ablum_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable is set together with setOutsideTouchable(true) so that a tap
            // outside the popup dismisses it.
            pop_select_ablum_popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
            pop_select_ablum_popupWindow.setOutsideTouchable(true);
            pop_select_ablum_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpa(false);
                }
            });
            pop_select_ablum_popupWindow.setContentView(pop_select_ablum_view);
        }
        // Always non-null at this point, since the block above creates the popup when it is
        // missing.
        if (pop_select_ablum_popupWindow != null) {
            if (!pop_select_ablum_popupWindow.isShowing()) {
                pop_select_ablum_popupWindow.showAtLocation(mCircleImageView, Gravity.BOTTOM, 0, 0);
            }
        }
        setWindowAlpa(true);
    }
    /**
     * 调用系统相册选择照片
     */
    private void startImagePick() {
        // Posting the event is all this method does; the chosen image returns as a TAKE_PHOTO_PICK
        // event carrying an Intent.
        EventBus.getDefault().post(new EventCenter(Api.START_PHOTO));
    }
    public static final int RC_CAMERA_PERM = 100;
    @AfterPermissionGranted(RC_CAMERA_PERM)
    private void startTakePhoto() {
        // Taken photos return as a TAKE_PHOTO_CAMERA event whose data is the file path as a
        // String.
        EventBus.getDefault().post(new EventCenter(Api.START_CAMERA));
    }
    /**
     * Animates the host window's alpha over 300 ms, from 1.0 to 0.5 when opening and from 0.5 back
     * to 1.0 when closing, writing the attributes on every animation frame. Casts mContext to
     * Activity, so the fragment must be attached to an activity.
     */
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = ((Activity) mContext).getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator ;
            if(isopen){
                animator =ValueAnimator.ofFloat(1.0f, 0.5f);
            }else {
                animator =ValueAnimator.ofFloat(0.5f, 1.0f);
            }
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame reuses the same LayoutParams object, changing only alpha before
                    // pushing it back to the window.
                    float alpha = (float) animation.getAnimatedValue();
                    lp.alpha = alpha;
                    window.setAttributes(lp);

                }
            });
            animator.start();
        }
    }
    /**
     * Passes the path to CompressBitmapUtil, shows a progress dialog and uploads the file with the
     * token. A FileNotFoundException from the compression step is thrown before the dialog
     * appears, and the caller's catch handles it.
     */
    private void uploadFile(String path ) throws FileNotFoundException {
        CompressBitmapUtil.saveCompressImage2File(path);
        showProgressDialog();
        Api.uploadImage(APP.getToken(), new File(path), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AbLog.i(responseString);
                hideProgressDialog();
                BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (b.isOk()) {
                    // Points the cached user info at the local file path mPath rather than a
                    // server URL, saves it, and loads that local file into the avatar at 120x120.
                    APP.getUserInfo().data.image=mPath;
                    APP.saveUserInfo(AbGsonUtil.bean2Json(APP.getUserInfo()));
                    Glide.with(mContext).load(mPath).asBitmap().override(120, 120).into(new BitmapImageViewTarget(mCircleImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                mCircleImageView.setImageBitmap(resource);
                            }
                        });
                }
            }
        });

    }


    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == Api.REFERSH_DATA) {
            initData(null,null);
        }else if(eventCenter.getEventCode()==Api.TAKE_PHOTO_PICK){
            Intent data = (Intent) eventCenter.getData();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    mPath = getRealPath(mContext, uri);
                    // Empty or null paths, for example from an unsupported URI scheme, skip the
                    // upload without any message.
                    if (!TextUtils.isEmpty(mPath)) {
                        try {
                            uploadFile(mPath);
                        } catch (Exception e) {
                            hideProgressDialog();
                            showToast("上传失败");
                        }
                    }
                }
            }

        }else if(eventCenter.getEventCode()==Api.TAKE_PHOTO_CAMERA){
            mPath=(String) eventCenter.getData();
            try {
                uploadFile(mPath);
            } catch (Exception e) {
                hideProgressDialog();
                showToast("上传失败");
            }
        }
    }
    private String getRealPath(Context context, Uri uri) {

        String data = null;
        if (uri != null) {
            if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider has no DATA column, which gives
                    // null instead of a read at a bad index.
                    data = column_index < 0 ? null : cursor.getString(column_index);
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            } else if (uri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
                data = uri.toString().replace("file://", "");
            }
        }
        return data;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        initData(null,null);
    }
}
