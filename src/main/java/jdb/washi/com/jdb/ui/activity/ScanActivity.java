/*
 * Scans a QR code with the camera to read an invite code. initView starts scanning at once if
 * camera permission is already held and requests it otherwise; the @AfterPermissionGranted
 * annotation reruns startScan once request 100 is granted. A result of exactly 8 characters opens
 * RegisterActivity with that code. Any other result, or a camera failure, shows a toast and closes
 * the screen, and onDestroy stops spotting and the camera.
 */
package jdb.washi.com.jdb.ui.activity;

import android.Manifest;
import android.os.Bundle;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dream.library.utils.ToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;

import java.util.List;

import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    @ViewInject(R.id.scan_zbarview)
    private ZXingView mZBarView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_scan;
    }

    public final static int REQUEST_CODE_CAMERA = 100;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("二维码扫描");

        boolean hasPermission = EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA);
        if (hasPermission) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(this, "扫描二维码", REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }


    @AfterPermissionGranted(REQUEST_CODE_CAMERA)
    private void startScan() {
        mZBarView.setDelegate(this);
        mZBarView.startCamera();
        mZBarView.showScanRect();
        mZBarView.startSpot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        showToast("您拒绝了使用摄像头的权限");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Only the length is checked: "AB12CD34" passes, while a 7- or 9-character result fails.
        // This screen stays open on success until RegisterActivity closes it in initView.
        if (result.length() == 8) {
            Bundle bundle = new Bundle();
            bundle.putString(RegisterActivity.INVITE_CODE, result);
            readyGo(RegisterActivity.class, bundle);
        } else {
            ToastUtils.show(mContext, "扫描失败，请重试");
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("相机打开失败");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZBarView.stopSpot();
        mZBarView.stopCamera();
    }
}
