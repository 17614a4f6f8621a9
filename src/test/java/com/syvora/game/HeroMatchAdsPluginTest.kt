/*
 * Robolectric tests that drive HeroMatchAdsPlugin through a Godot wrapper. The wrapper's signal
 * listener records the boolean of each rewarded_finished signal. Init callbacks, ad loads and show
 * outcomes arrive as main-looper tasks, so each test calls idle() before checking what those tasks
 * produced. Unit ids such as "bad" and "network-down" are used because, as the assertions show,
 * loads of those ids fail, while "demo-gems" and "R-M-x-y" ids load.
 */
package com.syvora.game

import android.app.Activity
import android.os.Looper
import com.yandex.mobile.ads.rewarded.RewardedAd
import org.godotengine.godot.Godot
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HeroMatchAdsPluginTest {
    /**
     * Holds only the payloads of HeroMatchAds rewarded_finished signals, in emission order.
     */
    private val signals = mutableListOf<Boolean>()
    private lateinit var app: GodotApp
    private lateinit var p: HeroMatchAdsPlugin

    @Before
    fun setUp() {
        // The flag is set through the class, so it outlives a single test; showOutcomesAndReloads
        // turns it on, and resetting it here keeps that from reaching the other tests.
        RewardedAd.setCloseNextBeforeReward(false)
        app = Robolectric.buildActivity(GodotApp::class.java).setup().get()
        p = plugin(app)
    }

    /**
     * Passing null builds a plugin with no activity, which the tests use for the init and show
     * failure paths.
     */
    private fun plugin(activity: Activity?) = HeroMatchAdsPlugin(Godot(activity).apply {
        setSignalListener { name, signal, args ->
            if (name == "HeroMatchAds" && signal == "rewarded_finished") signals += args.single() as Boolean
        }
    })

    /**
     * Runs every queued main-looper task, including tasks that those tasks queue.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Initializes, sets both units and drains the looper, so both preloads have finished before
     * the test starts.
     */
    private fun ready(gems: String = "demo-gems", gold: String = "R-M-1-2") {
        p.onGodotMainLoopStarted()
        p.configureAdUnits(gems, gold)
        idle()
    }

    /**
     * The order is fixed as gems first, then gold, and every expected pair below follows it.
     */
    private fun loaded() = listOf(p.isAdLoaded("shop_gems"), p.isAdLoaded("post_battle_gold"))

    @Test
    fun startUpInitializesOnce() {
        assertEquals("NOT_STARTED", p.sdkInitStatus)
        p.onGodotMainLoopStarted()
        p.onGodotMainLoopStarted()
        // The second call while init is IN_PROGRESS starts nothing new.
        assertEquals("IN_PROGRESS", p.sdkInitStatus)
        idle()
        p.onGodotMainLoopStarted()
        idle()
        assertEquals("SUCCESS", p.sdkInitStatus)
        // Three start calls produce exactly one initialize log entry.
        assertEquals(1, ShadowLog.getLogsForTag("HeroMatchAds").count { it.msg.contains("YandexAds.initialize") })
        // No unit has been configured yet, so init alone loads nothing.
        assertEquals(listOf(false, false), loaded())
        val noActivity = plugin(null)
        noActivity.onGodotMainLoopStarted()
        // Without an activity, init fails at once, with no looper draining needed.
        assertEquals("FAILED", noActivity.sdkInitStatus)
    }

    @Test
    fun configureAdUnits() {
        p.onGodotMainLoopStarted()
        p.configureAdUnits(" demo-gems ", null)
        // The gems id comes back trimmed, and a null gold id falls back to the placeholder id.
        assertEquals(listOf("demo-gems", "YOUR_GOLD_AD_UNIT_ID"), listOf(p.configuredGemsUnitId, p.configuredGoldUnitId))
        idle() // the init callback preloads both placements
        assertEquals(listOf(true, false), loaded())
        // The placeholder gold id fails to load, and its diagnostics line starts with the stage
        // and the unit.
        assertTrue(p.getAdDiagnostics("post_battle_gold").startsWith("Stage: LOAD_FAILED | Unit: YOUR_GOLD_AD_UNIT_ID"))
        p.configureAdUnits("demo-gems", " ")
        // A blank gold id leaves both placements as they were.
        assertEquals(listOf(true, false), loaded())
        p.configureAdUnits(null, "R-M-1-2")
        // Right after this change, neither placement reports a loaded ad.
        assertEquals(listOf(false, false), loaded())
        p.configureAdUnits(null, "bad") // drops the loader whose R-M-1-2 load is pending
        idle()
        // After draining, gems is loaded again and the "bad" gold unit is not.
        assertEquals(listOf(true, false), loaded())
    }

    @Test
    fun showRewarded() {
        p.onGodotMainLoopStarted()
        idle()
        p.configureAdUnits("demo-gems", "R-M-1-2")
        p.show_rewarded("post_battle_gold") // nothing cached yet: loaded, then presented
        idle()
        assertEquals(listOf(true), signals)
        p.show_rewarded("shop_gems") // cached
        // Showing the cached gems ad takes it out of the cache, so it reports not loaded until the
        // dismissal reload runs.
        assertEquals(listOf(false, true), loaded())
        idle()
        assertEquals(listOf(true, true), signals)
        assertTrue(p.isAdLoaded("shop_gems")) // reloaded after dismissal
    }

    @Test
    fun showOutcomesAndReloads() {
        ready(gems = "bad")
        // The failed "bad" gems preload emits nothing.
        assertEquals(listOf<Boolean>(), signals) // a failed preload is not signalled
        p.show_rewarded("shop_gems")
        idle()
        // From here, the next presented ad closes before its reward is granted.
        RewardedAd.setCloseNextBeforeReward(true)
        p.show_rewarded("post_battle_gold")
        assertEquals(listOf(false), signals)
        idle()
        // Two false results so far: one from the failed gems load and one from the gold ad closed
        // before its reward.
        assertEquals(listOf(false, false), signals)
        assertTrue(p.isAdLoaded("post_battle_gold"))
        // Finishing the host activity makes the next show fail to present.
        app.finish()
        p.show_rewarded("post_battle_gold")
        // Only one task runs here, so the failure, with reason failed_to_show and code -4, is seen
        // before the reload task runs.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(listOf(false, false, false), signals)
        assertEquals(listOf("failed_to_show", -4), listOf(p.lastErrorReason, p.lastErrorCode))
        idle()
        assertTrue(p.isAdLoaded("post_battle_gold")) // reloaded after the failed show
    }

    @Test
    fun showGuardsFailWithTheirCodes() {
        val codes = mutableListOf<Int>()
        fun show(pl: HeroMatchAdsPlugin = p, placement: String = "shop_gems") {
            pl.show_rewarded(placement)
            codes += pl.lastErrorCode
        }
        // The first two shows, with no activity and then before init completes, fail with -1 and
        // -2.
        show(plugin(null))
        p.onGodotMainLoopStarted()
        show()
        idle()
        p.configureAdUnits("demo-gems", "R-M-1-2")
        // Gems is not cached yet, so this show returns 0 and waits for the load.
        show()
        // A gold show while the gems show still waits fails with -3.
        show(placement = "post_battle_gold")
        idle()
        show()
        // The gems ad cached after the earlier dismissal is shown with code 0, and a second show
        // right after it fails with -5. Each nonzero code emits false, and the waiting show's true
        // arrives during the idle() call.
        show()
        assertEquals(listOf(-1, -2, 0, -3, 0, -5), codes)
        assertEquals(listOf(false, false, false, true, false), signals)
    }

    @Test
    fun reloads() {
        ready()
        // Reloading drops gold's cached ad until the new load lands on the looper, while gems is
        // untouched.
        p.reloadAd("post_battle_gold")
        assertEquals(listOf(true, false), loaded())
        idle()
        assertEquals(listOf(true, true), loaded())
        // Both placements report not loaded until their reloads finish.
        p.reloadAllAds()
        assertEquals(listOf(false, false), loaded())
        idle()
        assertEquals(listOf(true, true), loaded())
        val fresh = plugin(app)
        fresh.reloadAllAds()
        // On a plugin that was never started, reloadAllAds starts SDK init instead.
        assertEquals("IN_PROGRESS", fresh.sdkInitStatus)
    }

    @Test
    fun cancelledLoadsStillServeAWaitingShow() {
        p.onGodotMainLoopStarted()
        idle()
        p.configureAdUnits("demo-gems", "R-M-1-2")
        p.show_rewarded("post_battle_gold")
        p.reloadAllAds() // cancels the load that the show waits on
        idle()
        // The waiting show is still served once a load completes, and it reports true.
        assertEquals(listOf(true), signals)
        p.configureAdUnits(null, "R-M-3-4")
        p.show_rewarded("post_battle_gold")
        p.configureAdUnits(null, "R-M-5-6") // changes the unit that the show waits on
        idle()
        assertEquals(listOf(true, true), signals)
        // Changing the unit under a waiting show records no error.
        assertEquals(0, p.lastErrorCode)
    }

    @Test
    fun diagnostics() {
        ready(gems = "network-down")
        p.show_rewarded("shop_gems")
        idle()
        val desc = "Invalid ad unit id: network-down"
        // A failed load leaves reason, code, description, stage and attempted unit readable on the
        // plugin, here code 1 with reason network_error.
        assertEquals(listOf("network_error", 1, desc, "LOAD_FAILED", "network-down"),
            listOf(p.lastErrorReason, p.lastErrorCode, p.lastErrorDesc, p.lastStage, p.lastAttemptedUnitId))
        // The diagnostics string joins stage, unit, init status, code and description with " | ".
        assertEquals("Stage: LOAD_FAILED | Unit: network-down | Init: SUCCESS | Code: 1 | Desc: $desc",
            p.getAdDiagnostics("shop_gems"))
        // diagnosticsJson carries the init status plus one object per placement, with code, desc
        // and loaded.
        val json = JSONObject(p.diagnosticsJson)
        assertEquals(listOf("SUCCESS", 1, desc), listOf(json.getString("sdkInitStatus"),
            json.getJSONObject("shopGems").getInt("code"), json.getJSONObject("shopGems").getString("desc")))
        assertTrue(json.getJSONObject("postBattleGold").getBoolean("loaded"))
        // Other failing ids map to their own reasons: "empty-slot" to no_fill and "bad" to
        // invalid_request.
        for ((id, reason) in listOf("empty-slot" to "no_fill", "bad" to "invalid_request")) {
            p.configureAdUnits(id, null)
            p.show_rewarded("shop_gems")
            idle()
            assertEquals(reason, p.lastErrorReason)
        }
    }

    @Test
    fun onMainDestroy() {
        p.onGodotMainLoopStarted()
        idle()
        p.configureAdUnits("demo-gems", "R-M-1-2")
        p.show_rewarded("post_battle_gold")
        // Destroying drops the pending show without any signal and leaves both placements
        // unloaded.
        p.onMainDestroy()
        idle()
        assertEquals(listOf<Boolean>(), signals)
        assertEquals(listOf(false, false), loaded())
        p.show_rewarded("shop_gems")
        // After destroy the plugin still accepts shows: this one returns 0 and reports true once
        // the looper drains.
        assertEquals(0, p.lastErrorCode)
        idle()
        assertEquals(listOf(true), signals)
    }
}
