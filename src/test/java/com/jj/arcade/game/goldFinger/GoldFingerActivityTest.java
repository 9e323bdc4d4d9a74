/*
 * Tests GoldFingerActivity, which lists cheats passed in the intent as a serialized
 * GoldFingerListEntity, together with a VIP flag and an expiry text. VIP users switch cheats
 * directly and get the updated list back with result code 1000 when they exit or press back. For
 * non-VIP users a tap asks the server for the mall list and shows it in a popup. Buying from that
 * popup opens ContainerActivity, whose Flutter engine runs vipPayPage and receives the token and
 * the chosen index on the GameGoldenWidget channel.
 */
package com.jj.arcade.game.goldFinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.jj.arcade.R;
import com.jj.arcade.enity.GoldFingerListEntity;
import com.jj.arcade.flutter.ContainerActivity;
import com.jj.arcade.stubs.servers.StandInServers;

import io.flutter.plugin.common.DartSide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoldFingerActivityTest {
    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        DartSide.reset();
    }

    /**
     * Three cheats, all unchecked at first.
     */
    private GoldFingerActivity start(boolean isVip) {
        List<GoldFingerListEntity.GoldFinger> cheats = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            cheats.add(new GoldFingerListEntity.GoldFinger("0x" + i, "9" + i, "cheat " + i, false));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoldFingerActivity.class)
                .putExtra("goldFingerList", new GoldFingerListEntity(cheats))
                .putExtra("isVip", isVip).putExtra("validTime", "2030-01-01");
        return Robolectric.buildActivity(GoldFingerActivity.class, intent).setup().get();
    }

    /** The mall dialog once the request has come back (waits up to 10 s). */
    private static View mallList() throws InterruptedException {
        // The mall request runs off the main thread. Each of the up to 100 rounds runs posted
        // main-looper work, which is where the popup gets shown, and then sleeps 100 ms.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The latest popup may already be dismissed; only one that is showing counts.
            if (popup != null && popup.isShowing()) {
                return popup.getContentView();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void pressBack(Activity activity) {
        // Sends a full press, down then up, so the activity sees back whichever event it handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void vipTogglesCheatsAndGetsThemBackOnExitOrBack() {
        GoldFingerActivity activity = start(true);
        assertEquals("特权VIP:2030-01-01到期", activity.binding.tvVipDesc.getText().toString());
        assertEquals(R.drawable.ic_renew, shadowOf(activity.binding.ivVip.getDrawable()).getCreatedFromResId());
        RecyclerView cheats = activity.binding.recyclerView;
        // Tapping the second row switches only that cheat; idling lets the list redraw before the
        // check.
        cheats.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cheats.getChildAt(1).findViewById(R.id.switch_gold_finger).isSelected());
        assertFalse(cheats.getChildAt(0).findViewById(R.id.switch_gold_finger).isSelected());

        activity.binding.viewExit.performClick();
        assertTrue(activity.isFinishing());
        // Code 1000 carries the edited list back to the caller.
        assertEquals(1000, shadowOf(activity).getResultCode());
        GoldFingerListEntity back = (GoldFingerListEntity) shadowOf(activity).getResultIntent()
                .getSerializableExtra("goldFingerList");
        assertTrue(back.getGoldFinger().get(1).isCheck());
        assertFalse(back.getGoldFinger().get(0).isCheck());

        // A fresh activity shows that back finishes with the same code as the exit view.
        GoldFingerActivity again = start(true);
        pressBack(again);
        assertTrue(again.isFinishing());
        assertEquals(1000, shadowOf(again).getResultCode());
    }

    @Test
    public void nonVipTapOpensMallListAndBuyOpensVipPayPage() throws Exception {
        // Flutter's shared_preferences plugin stores keys in this file with a "flutter." prefix,
        // which is where the pay page's token comes from. true commits the write at once.
        SPUtils.getInstance("FlutterSharedPreferences").put("flutter.token", "token-of-dart", true);
        GoldFingerActivity activity = start(false);
        assertEquals(R.drawable.ic_finger_vip, shadowOf(activity.binding.ivVip.getDrawable()).getCreatedFromResId());
        assertEquals("开通特权VIP，尊享定制金手指服务", activity.binding.tvVip.getText().toString());
        // As non-VIP, the tap does not switch the cheat; it requests the mall list.
        activity.binding.recyclerView.getChildAt(0).performClick();
        View dialog = mallList();
        assertEquals("/hallserver/GameApi/v1/mall/selectMallList", StandInServers.requests().get(0).path);
        assertFalse(activity.binding.recyclerView.getChildAt(0).findViewById(R.id.switch_gold_finger).isSelected());

        RecyclerView items = dialog.findViewById(R.id.rv_mall_list);
        assertEquals(3, items.getChildCount());
        assertEquals("季卡", ((TextView) items.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The first entry starts selected, and choosing another clears the rest, so only one entry
        // is selected at a time.
        assertTrue(items.getChildAt(0).isSelected());
        items.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(items.getChildAt(0).isSelected());
        assertFalse(items.getChildAt(1).isSelected());
        assertTrue(items.getChildAt(2).isSelected());

        dialog.findViewById(R.id.iv_buy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, page).setup().get();
        assertEquals("vipPayPage", container.flutterEngine.getDartExecutor().getEntrypointFunctionName());
        DartSide.Message message = DartSide.received().stream()
                .filter(m -> m.channel.equals("GameGoldenWidget")).findFirst().get();
        assertEquals("vipPayPage", message.method);
        assertEquals("token-of-dart", ((Map<?, ?>) message.arguments).get("token"));
        // index is the position chosen in the mall list, 2 here.
        assertEquals(2, ((Map<?, ?>) message.arguments).get("index"));

        activity.binding.viewExit.performClick();
        // A non-VIP exit returns RESULT_CANCELED rather than 1000.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedMallRequestShowsNoDialog() throws Exception {
        // The 500 reply is queued before the activity starts, so the first mall request gets it.
        StandInServers.reply("/hallserver/GameApi/v1/mall/selectMallList", 500, "{}");
        GoldFingerActivity activity = start(false);
        activity.binding.ivVip.performClick();
        // Waits until the request is recorded, then 300 ms more so the failed response can be
        // handled and posted before the looper runs.
        for (int i = 0; i < 100 && StandInServers.requests().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
