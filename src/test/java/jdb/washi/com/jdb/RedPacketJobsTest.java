/*
 * Exercises the red packet hall, where users give eggs away in packets that others grab, along
 * with the send form, the detail screen with its record list and share action, and the packet's
 * text and voice chat. Most tests start from bobGrabs or the hall helper: the first user sends
 * through the UI, logInAs switches to the second user, and the grab goes through the dialog that
 * the bubble opens. Balances are checked with eggs(), which reads 500 for an untouched user.
 * Server state is read with api calls to redList and redHistory, whose ids and voice links are
 * pulled out with regexes.
 */
package jdb.washi.com.jdb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jdb.washi.com.jdb.ui.activity.*;
import jdb.washi.com.jdb.ui.fragment.RedPeakRecordListFragment;
import jdb.washi.com.jdb.ui.view.CustomViewPager;
import jdb.washi.com.jdb.ui.view.LuckeyDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketJobsTest extends AppDriver {

    @Test
    public void j48_grabPacketInHall() throws Exception {
        MainActivity main = launchAsAlice();
        send(hall(main), "2", "10", "恭喜发财");
        logInAs(main, "13800000002");
        PeakListActivity hall = hall(main);
        // The second user sees the packet as the newest bubble, with its time, message and sender.
        assertEquals(Arrays.asList("刚刚", "恭喜发财", "来自爱丽丝"), texts(bubble(hall)));
        // The unopened icon is ic_hongbao; after the grab it becomes ic_hongbao_no.
        assertEquals(R.drawable.ic_hongbao, icon(hall));
        click(bubble(hall));
        assertEquals(Arrays.asList("爱丽丝的红包", "恭喜发财", "开"), texts(dialog()));
        tap(dialog(), "开");
        RedPeakDeatilActivity detail = follow(RedPeakDeatilActivity.class);
        double got = eggs();
        // Two packets share 10 eggs, so one grab lies strictly between 0 and 10, and the detail
        // shows the same amount.
        assertTrue(got > 0 && got < 10);
        assertEquals(got, Double.parseDouble(text(detail, R.id.tv_count)), 0.001);
        assertEquals(R.drawable.ic_hongbao_no, icon(hall));
        click(bubble(hall));
        follow(RedPeakDeatilActivity.class);
        // The second tap on a grabbed packet goes straight to the detail: only one dialog was ever
        // shown, and the balance stays the same.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LuckeyDialog).count());
        assertEquals(got, eggs(), 0.001);
    }

    @Test
    public void j48_emptyPacketSaysSo() throws Exception {
        MainActivity main = launchAsAlice();
        // One packet of 5 eggs, so a single grab empties it.
        send(hall(main), "1", "5", "手快有");
        PeakListActivity hall = hall(main); // the first hall does not refresh after a send
        click(bubble(hall));
        String bob = serverLogin("13800000002", "123456");
        // The second user grabs it through the server while the sender's dialog is still open.
        assertTrue(api("Trade", "getRedPacket", "red_id", packetId(), "token", bob).contains("领取成功"));
        tap(dialog(), "开");
        // Grabbing the emptied packet is refused: the dialog stays, no detail opens, and the
        // sender keeps 495, which is 500 less the 5 sent.
        assertEquals("红包已抢完", toast());
        assertTrue(dialog().isShown());
        assertFalse(started().contains("RedPeakDeatilActivity"));
        assertEquals(495, eggs(), 0.001);
        click(bubble(hall));
        // Reopening shows the dialog in its emptied form.
        assertEquals(Arrays.asList("爱丽丝的红包", "手快有", "手慢了，红包派完了"), texts(dialog()));
    }

    @Test
    public void j49_sendRedPacket() throws Exception {
        MainActivity main = launchAsAlice();
        click(hall(main), R.id.tv_right);
        SendRedPeakActivity s = follow(SendRedPeakActivity.class);
        type(s, R.id.et_peak_num, "3");
        type(s, R.id.et_peak_amount, "12.5");
        // The amount is echoed as typed.
        assertEquals("12.5", text(s, R.id.tv_amount_for_show));
        // Ticking fans only unticks the all-users box; the two act as a pair.
        click(s, R.id.cb_protocol_fensi);
        assertFalse(((CheckBox) s.findViewById(R.id.cb_protocol_all)).isChecked());
        click(s, R.id.btn_putin);
        assertEquals("红包发送成功", toast());
        assertTrue(s.isFinishing());
        // 500 − 12.5 = 487.5.
        assertEquals(487.5, eggs(), 0.001);
        logInAs(main, "13800000002");
        PeakListActivity hall = hall(main);
        // No message was typed, so the default blessing is shown.
        assertEquals(Arrays.asList("刚刚", "恭喜发财，大吉大利", "来自爱丽丝"), texts(bubble(hall)));
        GradientDrawable bg = (GradientDrawable) bubble(hall).findViewById(R.id.bri_bg_left).getBackground();
        assertEquals(Color.parseColor("#E53740"), bg.getColor().getDefaultColor());
        click(bubble(hall));
        tap(dialog(), "开");
        follow(RedPeakDeatilActivity.class);
        // The record header shows the amount with two decimals (12.5 → 12.50) and counts grabs out
        // of packets.
        assertEquals("3个红包共12.50个鸡蛋，已抢1/3", text(records(), R.id.tv_desc));
    }

    @Test
    public void j49_sendChecks() throws Exception {
        MainActivity main = launchAsAlice();
        click(hall(main), R.id.tv_right);
        SendRedPeakActivity s = follow(SendRedPeakActivity.class);
        click(s, R.id.btn_putin);
        assertEquals("请输入红包个数", toast());
        type(s, R.id.et_peak_num, "2");
        click(s, R.id.btn_putin);
        assertEquals("请输入鸡蛋数量", toast());
        // 600 is more than the 500 balance.
        type(s, R.id.et_peak_amount, "600");
        click(s, R.id.btn_putin);
        assertEquals("鸡蛋余额不足", toast());
        // A lone dot is not a number and is treated like an empty amount.
        type(s, R.id.et_peak_amount, ".");
        click(s, R.id.btn_putin);
        assertEquals("请输入鸡蛋数量", toast());
        assertFalse(s.isFinishing());
        assertEquals(500, eggs(), 0.001);
    }

    @Test
    public void j50_detailRecordsAndShare() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        double got = eggs();
        // The header shows got through float's toString, while the record row below uses two
        // decimals.
        assertEquals(Arrays.asList("红包记录", "分享", "爱丽丝", "恭喜发财", String.valueOf((float) got)),
                texts(root(detail)).subList(0, 5));
        View records = records();
        assertEquals("2个红包共10.00个鸡蛋，已抢1/2", text(records, R.id.tv_desc));
        ListView rows = (ListView) records.findViewById(R.id.mLoadMoreListView);
        // The first data row comes after the list's header views.
        assertEquals(Arrays.asList("鲍勃", "刚刚", String.format("%.2f 个", got)), texts(rows.getChildAt(rows.getHeaderViewsCount())));
        CustomViewPager pager = (CustomViewPager) detail.findViewById(R.id.mViewPager);
        click(detail, R.id.tv_liuyan);
        // tv_liuyan and tv_jilu switch the pager between chat (1) and records (0).
        assertEquals(1, pager.getCurrentItem());
        click(detail, R.id.tv_jilu);
        assertEquals(0, pager.getCurrentItem());
        // Share goes through a chooser that wraps an ACTION_SEND text naming the sender and the
        // packet's share link.
        click(detail, R.id.im_setting);
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("我正在抢爱丽丝发的红包 " + server.baseUrl() + "share?a=redpacket&id=" + packetId(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j51_chatTextAndVoice() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        click(detail, R.id.tv_liuyan);
        type(detail, R.id.et_sendmessage, "谢谢老板");
        click(detail, R.id.btn_send);
        // A sent message clears the input and appears as the first chat row.
        assertEquals("", text(detail, R.id.et_sendmessage));
        ListView lv = (ListView) detail.findViewById(R.id.lv);
        assertEquals(Arrays.asList("鲍勃", "刚刚", "谢谢老板"), texts(lv.getChildAt(0)));
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        click(detail, R.id.btn_set_mode_voice);
        View speak = detail.findViewById(R.id.btn_press_to_speak);
        // Pressing at y 10 starts recording into a voice_ file in the cache dir and shows the
        // slide-up-to-cancel hint.
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        assertEquals(Arrays.asList("手指上滑，取消发送"), texts(detail.findViewById(R.id.voice_recorder)));
        File[] files = voiceFiles(detail);
        assertEquals(1, files.length);
        // The file is filled by hand with an AMR header line and some bytes, so there is content
        // to upload; fetch later checks that the server returns exactly these bytes.
        byte[] sound = "#!AMR\nrecorded".getBytes(StandardCharsets.UTF_8);
        Files.write(files[0].toPath(), sound);
        // Three seconds pass on the main looper, which the row later shows as 3''.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        touch(speak, MotionEvent.ACTION_UP, 10);
        settle();
        assertEquals(2, lv.getCount());
        lv.setSelection(1); // scrolled down to it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals(Arrays.asList("鲍勃", "刚刚", "3''"), texts(row));
        final DataSource[] played = new DataSource[1];
        // Records the source MediaPlayer is given and reports a 2000 ms clip, so idling 3 s
        // afterwards lets playback finish and stops the animation.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played[0] = ds;
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        click(row.findViewById(R.id.ll_voice));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_voice);
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        // Pulls the first http voice link out of redHistory.
        String url = api("Trade", "redHistory", "red_id", packetId()).replaceAll("(?s).*\"voice\":\"(http[^\"]+)\".*", "$1");
        assertEquals(DataSource.toDataSource(url), played[0]);
        assertArrayEquals(sound, fetch(url));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        // With this source failing, the next tap plays nothing and the icon stays still.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("gone"));
        click(row.findViewById(R.id.ll_voice));
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void j51_emptyTextPermissionsAndCancel() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        click(detail, R.id.tv_liuyan);
        click(detail, R.id.btn_send);
        // An empty message is not sent.
        assertEquals(0, ((ListView) detail.findViewById(R.id.lv)).getCount());
        click(detail, R.id.btn_set_mode_voice);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_send).getVisibility());
        // Switching to voice asks only for the audio permission; pressing asks for storage, and
        // without it no file is made.
        assertEquals(Manifest.permission.RECORD_AUDIO, requested(detail));
        View speak = detail.findViewById(R.id.btn_press_to_speak);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, requested(detail));
        assertEquals(0, voiceFiles(detail).length);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        // Moving to y -10, above the button, switches the hint to release-to-cancel. Lifting there
        // hides the recorder, deletes the file and sends nothing to the server.
        touch(speak, MotionEvent.ACTION_MOVE, -10);
        assertEquals(Arrays.asList("松开手指，取消发送"), texts(detail.findViewById(R.id.voice_recorder)));
        touch(speak, MotionEvent.ACTION_UP, -10);
        settle();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.voice_recorder).getVisibility());
        assertEquals(0, voiceFiles(detail).length);
        assertTrue(api("Trade", "redHistory", "red_id", packetId()).contains("\"voice\":[]"));
    }

    @Test
    public void j48_hallWhenTheSessionHasEnded() {
        PeakListActivity hall = hall(launchAsAlice());
        server.endSession("13800000001");
        // With the session ended, a pull-to-refresh must end in the retry text rather than keep
        // loading.
        hall.mPtrClassicFrameLayout.autoRefresh();
        later();
        assertTrue(texts(root(hall)).contains("网络错误，点击重试"));
    }

    @Test
    public void j50_recordsRetriedAfterNetworkError() throws Exception {
        bobGrabs();
        offline();
        // The records fragment is reached through its static instance; a failed refresh leaves the
        // retry text, and tapping it once back online loads the grab.
        RedPeakRecordListFragment.mRedPeakRecordListFragment.mPtrClassicFrameLayout.autoRefresh();
        later();
        online();
        tap(records(), "网络错误，点击重试");
        assertTrue(texts(records()).contains("鲍勃"));
    }

    @Test
    public void j50_recordsWhenTheSessionHasEnded() throws Exception {
        bobGrabs();
        server.endSession("13800000002");
        RedPeakRecordListFragment.mRedPeakRecordListFragment.mPtrClassicFrameLayout.autoRefresh();
        later();
        assertTrue(texts(records()).contains("网络错误，点击重试"));
    }

    @Test
    public void j51_unsentVoiceIsSaid() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        click(detail, R.id.tv_liuyan);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        click(detail, R.id.btn_set_mode_voice);
        View speak = detail.findViewById(R.id.btn_press_to_speak);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        Files.write(voiceFiles(detail)[0].toPath(), "#!AMR\nrecorded".getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Going offline only after recording makes the upload fail with a network toast.
        offline();
        touch(speak, MotionEvent.ACTION_UP, 10);
        settle();
        assertEquals("网络错误", toast());
    }

    @Test
    public void j51_unsentTextStaysTyped() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        click(detail, R.id.tv_liuyan);
        type(detail, R.id.et_sendmessage, "谢谢老板");
        offline();
        click(detail, R.id.btn_send);
        // A failed send keeps the typed text for another try.
        assertEquals("谢谢老板", text(detail, R.id.et_sendmessage));
        assertEquals("网络错误", toast());
    }

    /** An empty chat shows what is written later; rebuilt (rotated), the detail keeps its packet. */
    @Test
    public void j50_j51_chatPollsAndDetailSurvivesRebuild() throws Exception {
        RedPeakDeatilActivity detail = bobGrabs();
        click(detail, R.id.tv_liuyan);
        ListView lv = (ListView) detail.findViewById(R.id.lv);
        // The sender writes through the server. The chat must pick it up with no tap, so the test
        // waits until one row appears.
        api("Trade", "publishRedMsg", "red_id", packetId(), "remark", "不客气", "token", serverLogin("13800000001", "123456"));
        assertTrue(waitFor(() -> lv.getCount() == 1));
        detail = recreate(detail);
        assertTrue(texts(root(detail)).contains("鲍勃"));
        click(detail, R.id.tv_liuyan);
        assertTrue(texts(detail.findViewById(R.id.lv)).contains("不客气"));
    }

    // ---- helpers ----

    private PeakListActivity hall(MainActivity main) {
        // Home tab, then the 抢红包 entry, opens the hall.
        click(main, R.id.rb_home);
        tap(main, "抢红包");
        return follow(PeakListActivity.class);
    }

    private void send(PeakListActivity hall, String num, String eggs, String remark) {
        click(hall, R.id.tv_right);
        SendRedPeakActivity s = follow(SendRedPeakActivity.class);
        type(s, R.id.et_peak_num, num);
        type(s, R.id.et_peak_amount, eggs);
        type(s, R.id.et_peak_message, remark);
        click(s, R.id.btn_putin);
    }

    private void logInAs(MainActivity main, String phone) {
        // Logs out first, so the mine tab leads to the login screen.
        logOut(main);
        click(main, R.id.rb_mine);
        logIn(follow(LoginActivity.class), phone);
    }

    /** The newest packet's bubble in the hall. */
    private static View bubble(PeakListActivity hall) {
        // Position 0 is taken as the newest packet.
        return hall.mLoadMoreRecyclerView.getLayoutManager().findViewByPosition(0);
    }

    private static int icon(PeakListActivity hall) {
        // Gives the drawable resource that the grab icon's background was made from.
        return shadowOf(bubble(hall).findViewById(R.id.im_qiang).getBackground()).getCreatedFromResId();
    }

    private static View records() {
        return RedPeakRecordListFragment.mRedPeakRecordListFragment.getView();
    }

    /** Alice sends 10 eggs in 2 packets; Bob grabs one in the hall and is shown its detail. */
    private RedPeakDeatilActivity bobGrabs() {
        MainActivity main = launchAsAlice();
        send(hall(main), "2", "10", "恭喜发财");
        logInAs(main, "13800000002");
        PeakListActivity hall = hall(main);
        click(bubble(hall));
        tap(dialog(), "开");
        return follow(RedPeakDeatilActivity.class);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 10 and only y varies; negative values lie above the view, as the cancel
        // gesture needs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    private static File[] voiceFiles(Activity a) {
        // Voice recordings are the cache files whose names start with voice_.
        return a.getCacheDir().listFiles((d, n) -> n.startsWith("voice_"));
    }

    private static String requested(Activity a) {
        String[] p = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Fails unless the last request asked for exactly one permission.
        assertEquals(1, p.length);
        return p[0];
    }

    /** The id of the newest packet the logged-in user sees. */
    private String packetId() throws Exception {
        // The lazy prefix stops at the first "id" holding digits on page 0 of redList; with no
        // match, replaceAll returns the whole reply unchanged.
        return api("Trade", "redList", "page", "0").replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
    }
}
