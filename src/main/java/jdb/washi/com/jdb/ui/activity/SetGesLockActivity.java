/*
 * Takes a gesture pattern in two passes on a CustomLockView and stores it for the caller named by
 * the static from field. The first completion lights the matching small indicator images and asks
 * for a redraw. The second completion saves the pattern, closes any open LoginActivity, posts
 * GESTURE_COM on EventBus and finishes. Callers must set from before starting the screen, because
 * it is read only when the second pass completes.
 */
package jdb.washi.com.jdb.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.lockdemo.widget.CustomLockView;

import java.util.ArrayList;
import java.util.List;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class SetGesLockActivity extends BaseActivity {

    /**
     * Because this field is static, it keeps the last caller's value across launches;
     * SettingActivity assigns SHOP just before opening this screen.
     */
    public static FROM from = FROM.SHOP;

    @ViewInject(R.id.cl)
    CustomLockView cl;

    @ViewInject(R.id.tvWarn)
    TextView tvWarn;

    private ImageView iva, ivb, ivc, ivd, ive, ivf, ivg, ivh, ivi;
    /**
     * Counts accepted passes: 0 before the first drawing and 1 after it. It is not incremented
     * again because the second pass finishes the activity.
     */
    private int times = 0;
    private int[] mIndexs = null;

    /**
     * The nine indicators are stored in iva-to-ivi order, so a pattern index from 0 to 8 picks its
     * image directly.
     */
    private List<ImageView> list = new ArrayList<>();

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_geslock_set;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("设置手势密码");

        iva = (ImageView) findViewById(R.id.iva);
        ivb = (ImageView) findViewById(R.id.ivb);
        ivc = (ImageView) findViewById(R.id.ivc);
        ivd = (ImageView) findViewById(R.id.ivd);
        ive = (ImageView) findViewById(R.id.ive);
        ivf = (ImageView) findViewById(R.id.ivf);
        ivg = (ImageView) findViewById(R.id.ivg);
        ivh = (ImageView) findViewById(R.id.ivh);
        ivi = (ImageView) findViewById(R.id.ivi);

        list.add(iva);
        list.add(ivb);
        list.add(ivc);
        list.add(ivd);
        list.add(ive);
        list.add(ivf);
        list.add(ivg);
        list.add(ivh);
        list.add(ivi);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
            @Override
            public void onComplete(int[] indexs) {
                mIndexs = indexs;
                if (times == 0) {
                    for (int i = 0; i < indexs.length; i++) {
                        // Each pattern index selects an indicator by position; for example,
                        // indexes {0,4,8} light the first, fifth and ninth images.
                        list.get(indexs[i]).setImageDrawable(getResources().getDrawable(R.mipmap.gesturecirlebrownsmall));
                    }
                    tvWarn.setText("再次绘制解锁图案");
                    tvWarn.setTextColor(getResources().getColor(R.color.blue2));
                    times = times + 1;
                } else if (times == 1) {
                    // Only SHOP has a branch here and in saveGestrueToken. For TZ or CK nothing is
                    // stored, yet the event is still posted and the screen still closes.
                    switch (from) {
                        case SHOP:
                            APP.setShopGesture(mIndexs);

                            LoginActivity loginActivity = (LoginActivity) AbAppManager.getAbAppManager().getActivity(LoginActivity.class);
                            if (loginActivity != null) {
                                AbAppManager.getAbAppManager().finishActivity(LoginActivity.class);
                            }
                            break;
                    }

                    saveGestrueToken(from, indexs);

                    EventBus.getDefault().post(new EventCenter(Api.GESTURE_COM));

                    finish();
                }
            }

            @Override
            public void onError() {
                // Shown when the lock view reports an error. times is left unchanged, so the next
                // completion is handled as the same pass.
                tvWarn.setText("与上一次绘制不一致，请重新绘制");
                tvWarn.setTextColor(getResources().getColor(R.color.red));
            }
        });
    }

    public enum FROM {
        SHOP, TZ, CK
    }

    private void saveGestrueToken(FROM from, int[] pwd) {

        // Indices are joined without separators, so {0,4,8} becomes "048". Indices from 0 to 8
        // each take one digit, giving one character per point.
        StringBuffer b = new StringBuffer();
        for (int i : pwd) {
            b.append(i);
        }

        switch (from) {
            case SHOP:
                APP.saveShopGestrueAndToken(APP.getToken(), b.toString());
                break;
        }
    }
}
