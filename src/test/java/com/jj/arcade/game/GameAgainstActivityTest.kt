/*
 * Runs GameAgainstActivity as MainActivity launches it. Checks how the game reads values through
 * ShadowJNIUtil to judge wins and losses, charges stamina, and relays engine callbacks and room
 * events to Dart. It also checks the names, emojis and gold-finger dialog shown in overlay
 * windows. Each test resets the shared statics and builds a MainActivity first, because games
 * start through its Dart channel.
 */
package com.jj.arcade.game

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jj.arcade.MainActivity
import com.jj.arcade.R
import com.jj.arcade.stubs.servers.StandInServers
import com.jj.arcade.stubs.shadows.ShadowJNIUtil
import io.flutter.plugin.common.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameAgainstActivityTest {
    /**
     * Gamer 22 is listed before 11, so the test user 11 is expected in the second seat.
     */
    private val room = """{"roomId":42,"roomKeyValue":"game_7_room_42","gamers":[{"userId":22,"nickName":"Bo"},{"userId":11,"nickName":"Al"}]}"""

    @Before
    fun setUp() {
        StandInServers.start(); StandInServers.reset(); ShadowJNIUtil.reset(); DartSide.reset()
        // These statics persist across activity instances, so each test starts them from zero.
        GameAgainstActivity.power = 0; GameAgainstActivity.cResult1Temp = 0; GameAgainstActivity.cResult2Temp = 0
        MainActivity.isStart = false; MainActivity.isGameStart = false; MainActivity.power = 0
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Advances the looper clock by ms and runs whatever falls due; 0 runs only tasks that are
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun dart(method: String, vararg args: Pair<String, Any>) {
        DartSide.callApp("com.jj.arcade", method, hashMapOf(*args)); idle()
    }

    /**
     * Starts a game through MainActivity's channel and builds the activity it started. inRoom adds
     * room 42 at position 1 with netType 0.
     */
    private fun start(game: String, vip: Boolean, power: Int, inRoom: Boolean): GameAgainstActivity {
        val args = arrayOf<Pair<String, Any>>("gameId" to "7", "power" to power, "isVip" to vip, "userId" to "11",
            "gameName" to "Game", "newbaoname" to game, "contentPath" to "c", "contentName" to "r.zip", "coreName" to "core.so")
        if (inRoom) dart("startGameAgainstActivity", *args, "roomId" to "42", "position" to 1, "netType" to 0,
            "ipAddress" to "netplay.example", "port" to 55435, "roomInfo" to room)
        else dart("startGameAgainstActivity", *args)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(GameAgainstActivity::class.java, intent).setup().get()
    }

    /**
     * Each value is set and then held for two seconds of looper time, so the activity's timed
     * checks see it. For example, memory(43083, 2, 3) passes 2, then 3.
     */
    private fun memory(type: Int, vararg values: Int) = values.forEach { ShadowJNIUtil.setMemory(type, it); idle(2000) }

    private fun toDart(method: String) = DartSide.received().filter { it.channel == "com.jj.arcade" && it.method == method }

    /**
     * Each gamesResultCallBack, rendered as win:lose.
     */
    private fun results() = toDart("gamesResultCallBack").map { (it.arguments as Map<*, *>).let { m -> "${m["win"]}:${m["lose"]}" } }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    /**
     * Flattens a view tree depth first, parent before children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun windowViews() = WindowManagerGlobal.getInstance().windowViews.flatMap { views(it) }

    /**
     * The last match is returned, so a newer window's view wins over an older one with the same
     * id.
     */
    private fun window(id: Int): View? = windowViews().lastOrNull { it.id == id }

    @Test
    fun aLossAloneCostsStaminaAndPowerUpdateSetsWhatTheNextOneCountsFrom() {
        // Non-VIP, solo, power 3. The 2-then-3 sequence is expected to count as one loss that
        // costs a point.
        start("kof97", false, 3, false)
        memory(43083, 2, 3)
        assertEquals("体力消耗1点", toast())
        assertEquals(1, toDart("gamesStandAloneResultCallBack").size)
        // powerUpdate to 1 sets the base for the next loss, which is expected to report
        // powerInsufficient and stop the emulator.
        dart("powerUpdate", "power" to 1)
        memory(43083, 2, 3)
        assertEquals(1, toDart("powerInsufficient").size)
        assertEquals("stopEmu", ShadowJNIUtil.getCommands().last())
    }

    @Test
    fun kof98InARoomTellsDartEachWinAndLoss() {
        // In a room, each sequence is expected to become its own result, one win and one loss. The
        // single loss takes power from 5 to 4.
        start("kof98", false, 5, true)
        memory(43103, 2, 3)
        memory(43084, 2, 3)
        assertEquals(listOf("1:0", "0:1"), results())
        assertEquals("体力消耗1点", toast())
        assertEquals(4, GameAgainstActivity.power)
    }

    @Test
    fun samsho2ReadsTheWinnerFromItsSecondValue() {
        start("samsho2", false, 5, true)
        // The second value decides the side: 1 is expected to make the sequence a win, and 2 a
        // loss.
        ShadowJNIUtil.setMemory(2772, 1); memory(2783, 2, 3)
        ShadowJNIUtil.setMemory(2772, 2); memory(2783, 4)
        assertEquals(listOf("1:0", "0:1"), results())
    }

    @Test
    fun sf2ceSeesEitherPlayersValueGoFrom1To2() {
        start("sf2ce", false, 5, true)
        // The first value going from 1 to 2 is expected as a loss, and the second as a win.
        memory(35151, 1, 2)
        memory(34383, 1, 2)
        assertEquals(listOf("0:1", "1:0"), results())
    }

    @Test
    fun aVipAloneHearsOnlyLossesAndIsNeverStopped() {
        // VIP, solo. Only the loss is expected to reach Dart; power stays 0, with no toast and no
        // stop.
        start("kof97", true, 1, false)
        memory(43098, 2, 3)
        memory(43083, 2, 3)
        assertNull(toast())
        assertEquals(1, toDart("gamesStandAloneResultCallBack").size)
        assertEquals(0, GameAgainstActivity.power)
        assertTrue(toDart("powerInsufficient").isEmpty() && "stopEmu" !in ShadowJNIUtil.getCommands())
    }

    @Test
    fun engineCallbacksReachDart() {
        start("kof97", false, 5, true)
        ShadowJNIUtil.fire("updateNetStatus", "1:up")
        ShadowJNIUtil.fire("updateInputInfo", "3:5")
        // Payloads are split on ':'. For example, "a:b:host.example:55435" yields ipAddress
        // host.example and port 55435. updateOverlay reaches Dart as keyConfig.
        ShadowJNIUtil.fire("updateHostRoom", "a:b:host.example:55435")
        ShadowJNIUtil.fire("updateOverlay", "2")
        idle()
        assertEquals("1", arguments("updateNetStatus")["gameType"])
        assertEquals("game_7_room_42", arguments("updateInputInfo")["roomKeyValue"])
        assertEquals("host.example:55435", arguments("updateHostRoom").let { "${it["ipAddress"]}:${it["port"]}" })
        assertEquals("2", arguments("keyConfig")["keyConfig"])
        // A 0 status is expected to show a toast, leave the room and stop the emulator.
        ShadowJNIUtil.fire("updateNetStatus", "0:down"); idle()
        assertEquals("网络掉线啦！", toast())
        assertEquals(1, toDart("exitInfoRoom").size)
        assertEquals("stopEmu", ShadowJNIUtil.getCommands().last())
    }

    @Test
    fun aJoinShowsNamesAndSeatsAndEmojisShowAtEachSeat() {
        val game = start("kof97", false, 5, true)
        // Bo joining is expected to fill the names in roster order, with the user in seat 2 and Bo
        // in seat 1.
        dart("joinGameInfoMessage", "nickname" to "Bo", "otherUserId" to "22", "serverUpdateRoom" to room)
        assertEquals("Bo加入战斗", toast())
        assertEquals("Bo VS Al", "${text(R.id.tv_p1_name)} VS ${text(R.id.tv_p2_name)}")
        assertEquals("2 1", "${game.userNumType} ${game.otherUserNumType}")
        // The picker is expected to list 17 items. Switching to text and choosing position 2 sends
        // ic_talk_3 to the other user.
        game.expression!!.performClick(); idle()
        val list = window(R.id.rv_expression) as RecyclerView
        assertEquals(17, list.adapter!!.itemCount)
        window(R.id.tv_text)!!.performClick(); idle()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        assertEquals(mapOf("otherUserId" to "22", "contentKey" to "ic_talk_3"), arguments("sendEmoji"))
        // A received emoji is expected to show for two seconds, after which both image views are
        // cleared.
        dart("receiveEmoji", "contentKey" to "ic_face_5")
        assertTrue(shown(R.id.text_imageView2) && shown(R.id.imageView1))
        idle(2000)
        assertTrue(!shown(R.id.text_imageView2) && !shown(R.id.imageView1))
        // A room update without gamers is expected to keep the seats as they were.
        dart("joinGameInfoMessage", "nickname" to "Cy", "otherUserId" to "33", "serverUpdateRoom" to """{"roomKeyValue":"game_7_room_42"}""")
        assertEquals("Cy加入战斗 2 1", "${toast()} ${game.userNumType} ${game.otherUserNumType}")
    }

    @Test
    fun goldFingerPostsTheGameIdAndHidesTheButtonsUntilItsDialogCloses() {
        val game = start("kof97", false, 5, false)
        // A 500 reply on the goldFinger path.
        StandInServers.reply("/hallserver/GameApi/v1/gameOptimization/goldFinger", 500, "{}")
        game.goldFingerView!!.performClick()
        // The request runs off the main thread, so the test polls for it. The second click, made
        // while the request is pending, is expected not to open a second dialog.
        until { StandInServers.requests().isNotEmpty() }
        game.goldFingerView!!.performClick()
        until { window(R.id.view_exit) != null }
        assertEquals(1, windowViews().count { it.id == R.id.view_exit })
        assertEquals("{\"gameId\":\"7\"}", StandInServers.requests().last().bodyText())
        assertEquals(listOf(View.GONE, View.GONE), listOf(game.expression!!.visibility, game.goldFingerView!!.visibility))
        // Closing the dialog is expected to bring both buttons back within a second.
        window(R.id.view_exit)!!.performClick(); idle(1000)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(game.expression!!.visibility, game.goldFingerView!!.visibility))
    }

    private fun arguments(method: String) = toDart(method).single().arguments as Map<*, *>

    private fun text(id: Int) = (window(id) as TextView).text.toString()

    private fun shown(id: Int) = windowViews().any { it.id == id && (it as ImageView).drawable != null }

    /**
     * Polls for up to five seconds, running the looper between 20 ms sleeps so main-thread
     * callbacks can run. On timeout it returns without failing, and the next assert reports the
     * failure.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }
}
