/*
 * Robolectric tests for RuStoreIntentFilterActivity, the entry activity that hands its intent to
 * the RuStore pay client and then starts GodotApp. They also check that the payment deep link
 * resolves to this activity, that GodotApp registers both plugins, and that
 * RuStoreGodotPay.proceedIntent depends on the pay client having been created.
 */
package com.syvora.game

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.godotengine.godot.Godot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.godot.pay.RuStoreGodotPay
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme

@RunWith(RobolectricTestRunner::class)
class RuStoreIntentFilterActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun createClient() {
        // The entry activity reads the client through getInstance, so the client is created before
        // each test.
        RuStorePayClient.create(context)
    }

    @Test
    fun launcherIntentReachesThePaySdkAndStartsTheGame() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(RuStoreIntentFilterActivity::class.java, launcher).setup()
        val activity = controller.get()

        // The activity passes its own intent object, not a copy.
        assertSame(activity.intent, RuStorePayClient.getInstance().intentInteractor.intent)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GodotApp::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Only the two flag bits are compared, so other flags on the started intent don't matter.
        assertEquals(flags, started.flags and flags)
        // The entry activity finishes itself after starting the game.
        assertTrue(activity.isFinishing)
        val game = Robolectric.buildActivity(GodotApp::class.java, started).setup().get()
        // Building GodotApp from the started intent registers exactly the ads plugin and the pay
        // plugin.
        val plugins = Godot(game).plugins
        assertEquals(setOf("HeroMatchAds", "RuStoreGodotPay"), plugins.keys)
        assertTrue(plugins["HeroMatchAds"] is HeroMatchAdsPlugin && plugins["RuStoreGodotPay"] is RuStoreGodotPay)

        val late = Intent(Intent.ACTION_VIEW, Uri.parse("syvoragame://payment"))
        // An intent delivered later through onNewIntent replaces the one the client holds.
        controller.newIntent(late)
        assertSame(late, RuStorePayClient.getInstance().intentInteractor.intent)
    }

    @Test
    fun entryThatIsNotTheTaskRootOnlyFinishes() {
        val controller = Robolectric.buildActivity(RuStoreIntentFilterActivity::class.java, Intent(Intent.ACTION_MAIN))
        // This is set before setup so that onCreate already sees the activity as not the task
        // root.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.setup()

        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun paymentDeepLinkResolvesToTheEntryActivity() {
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("syvoragame://payment?invoice=1"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val found = context.packageManager.queryIntentActivities(deepLink, 0)

        assertEquals(listOf(RuStoreIntentFilterActivity::class.java.name), found.map { it.activityInfo.name })
    }

    @Test
    fun proceedIntentWaitsForThePayClient() {
        RuStorePayClient.clear()
        // With these arguments and no client, the call fails right away, wrapping the not-created
        // error.
        val error = runCatching { RuStoreGodotPay.proceedIntent(Intent(), SdkTheme.LIGHT, 0) }.exceptionOrNull()
        assertTrue(error is RuntimeException && error.cause is RuStorePaymentException.RuStorePayClientNotCreated)

        val intent = Intent(Intent.ACTION_VIEW)
        // A background thread creates the client 300 ms later, and the default-argument call below
        // returns having handed its intent to that client.
        val creator = Thread {
            Thread.sleep(300)
            RuStorePayClient.create(context)
        }
        creator.start()
        RuStoreGodotPay.proceedIntent(intent)
        creator.join()
        assertSame(intent, RuStorePayClient.getInstance().intentInteractor.intent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
