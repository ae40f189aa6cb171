/*
 * Builds a red-packet dialog entirely in code: a vertical red card with the sender's round avatar,
 * name and remark, then either a status line or a round open button. Tapping the button sends a
 * claim request with the stored token and the packet id. On success the dialog closes, the packet
 * detail screen opens and a refresh event is posted on EventBus; otherwise the server's message is
 * toasted. The havegot code given to the Builder decides which of the two bottoms is built.
 */
package jdb.washi.com.jdb.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import cz.msebera.android.httpclient.Header;
import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.entity.PeakListEntity;
import jdb.washi.com.jdb.http.Api;
import jdb.washi.com.jdb.ui.activity.RedPeakDeatilActivity;

public class LuckeyDialog extends Dialog {

    /**
     * Private, so the only way to get one is Builder.create, which also sets the content view.
     */
    private LuckeyDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private PeakListEntity.PeakList mPeakList;
        /**
         * Claim status: 1 and 3 each show a fixed message in place of the open button, and any
         * other value shows the button.
         */
        private int mHavegot;
        private float mDensity;

        public Builder(Context context, PeakListEntity.PeakList peakList, int havegot) {
            mContext = context;
            mPeakList = peakList;
            mHavegot = havegot;
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        public Dialog create() {
            final LuckeyDialog dialog = new LuckeyDialog(mContext);
            // The no-title feature must be requested before setContentView at the end of create.
            // The transparent window background means only the root's own background drawable
            // shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(dp(20), dp(30), dp(20), dp(30));
            root.setBackgroundDrawable(GradientDrawableFactory.getGradientDrawable("#E53740"));

            RoundedImageView avatar = new RoundedImageView(mContext);
            avatar.setOval(true);
            root.addView(avatar, new LinearLayout.LayoutParams(dp(56), dp(56)));
            // Glide loads the image URL asynchronously as a bitmap, so the avatar can appear after
            // the dialog does.
            Glide.with(mContext).load(mPeakList.image).asBitmap().into(avatar);

            root.addView(text(mPeakList.username + "的红包", 16, Color.WHITE), wrap(10));
            // Height 0 with weight 1 makes the remark take whatever vertical space the other
            // children leave, which pushes the status line or button to the bottom.
            root.addView(text(mPeakList.remark, 22, Color.parseColor("#FFE2B1")),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));

            // Example: havegot 1 gives the packets-gone message, 3 gives the not-allowed message,
            // and 0 or 2 builds the open button.
            if (mHavegot == 1 || mHavegot == 3) {
                root.addView(text(mHavegot == 1 ? "手慢了，红包派完了" : "你不能领取这个红包", 16, Color.WHITE), wrap(0));
            } else {
                TextView open = text("开", 36, Color.parseColor("#333333"));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.parseColor("#EBCD9A"));
                open.setBackgroundDrawable(circle);
                root.addView(open, new LinearLayout.LayoutParams(dp(90), dp(90)));
                open.setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        // The dialog is passed in so the request callback can dismiss it, and only
                        // once the server accepts the claim.
                        openPacket(dialog);
                    }
                });
            }
            dialog.setContentView(root);
            return dialog;
        }

        private void openPacket(final Dialog dialog) {
            Api.getRedPacket(APP.getToken(), mPeakList.id, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // When the request fails the dialog stays open, so the user can tap again.
                    Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    BaseEntity entity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                    if (entity.isOk()) {
                        // The dialog is dismissed only on success. The detail screen receives the
                        // packet id under the id extra, and the REFERSH_DATA event lets
                        // subscribers reload after the claim.
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, RedPeakDeatilActivity.class);
                        intent.putExtra("id", mPeakList.id);
                        mContext.startActivity(intent);
                        EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                    } else {
                        Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * A one-argument setTextSize treats the number as scaled pixels, so the sizes here are in
         * sp.
         */
        private TextView text(String text, int sp, int color) {
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextSize(sp);
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        /**
         * Wrap-content params with a top margin given in dp; for example, wrap(10) at density 3
         * gives a 30 px margin.
         */
        private LinearLayout.LayoutParams wrap(int top) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(top);
            return lp;
        }

        /**
         * Converts dp to pixels, dropping any fraction: at density 2.75, dp(56) is 154 and dp(90)
         * is 247 (247.5 cut down).
         */
        private int dp(int value) {
            return (int) (value * mDensity);
        }
    }
}
