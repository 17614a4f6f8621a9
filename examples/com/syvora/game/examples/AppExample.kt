package com.syvora.game.examples

import android.content.Intent
import android.net.Uri
import com.syvora.game.GodotApp
import com.syvora.game.HeroMatchAdsPlugin
import com.syvora.game.RuStoreIntentFilterActivity
import org.godotengine.godot.Godot
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.godot.pay.RuStoreGodotPay
import ru.rustore.sdk.pay.RuStorePayClient

/**
 * The app as the device starts it: the entry activity with the launcher intent and a payment deep
 * link, then the game activity it starts, with the engine's part played for both plugins, which the
 * engine stand-in creates from the app's manifest.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        // The pay SDK creates its client at app start.
        RuStorePayClient.create(RuntimeEnvironment.getApplication())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("syvoragame://payment?invoice=42"))
        var gameIntent: Intent? = null
        for (intent in listOf(launcher, deepLink)) {
            println("== entry activity started with $intent")
            val entry = Robolectric.buildActivity(RuStoreIntentFilterActivity::class.java, intent).setup().get()
            println("pay SDK got: ${RuStorePayClient.getInstance().intentInteractor.intent}")
            gameIntent = shadowOf(entry).nextStartedActivity
            println("started: ${gameIntent?.component?.className}, entry finishing: ${entry.isFinishing}")
        }

        val game = Robolectric.buildActivity(GodotApp::class.java, gameIntent).setup().get()
        println("== game activity ${game.javaClass.name} is up; the engine plays the scripts' side")
        val godot = Godot(game)
        godot.setSignalListener { plugin, signal, args -> println("signal $plugin.$signal(${args.joinToString()})") }
        println("engine created plugins: ${godot.plugins.keys.joinToString()}")
        runAdsPart(godot.plugins["HeroMatchAds"] as HeroMatchAdsPlugin)
        runPayPart(godot.plugins["RuStoreGodotPay"] as RuStoreGodotPay)
    }
}
