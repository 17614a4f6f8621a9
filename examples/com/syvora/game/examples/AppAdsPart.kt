/*
 * Walks the ads plugin through engine start, a rewarded show before any ad units are configured,
 * then configuration and a show for each of two placements, printing the plugin's state after each
 * step.
 */
package com.syvora.game.examples

import android.os.Looper
import com.syvora.game.HeroMatchAdsPlugin
import org.robolectric.Shadows.shadowOf

/** The ads part of the app example: the caller's signal listener prints each rewarded_finished. */
fun runAdsPart(ads: HeroMatchAdsPlugin) {
    // Runs everything queued on the main looper, so work the plugin posts there finishes before
    // the next print.
    val idle = { shadowOf(Looper.getMainLooper()).idle() }
    println("== Ads: HeroMatchAds plugin")
    ads.onGodotMainLoopStarted()
    idle()
    println("SDK init: ${ads.sdkInitStatus}")
    println("-- show shop_gems before configureAdUnits (unit ${ads.configuredGemsUnitId})")
    ads.show_rewarded("shop_gems")
    idle()
    println("   reason=${ads.lastErrorReason} code=${ads.lastErrorCode} desc=${ads.lastErrorDesc}")
    println("-- configureAdUnits(demo-rewarded-yandex, R-M-123456-1)")
    ads.configureAdUnits("demo-rewarded-yandex", "R-M-123456-1")
    idle()
    for (placement in listOf("shop_gems", "post_battle_gold")) {
        println("-- show $placement (loaded=${ads.isAdLoaded(placement)})")
        ads.show_rewarded(placement)
        idle()
    }
    println("Diagnostics: ${ads.diagnosticsJson}")
}
