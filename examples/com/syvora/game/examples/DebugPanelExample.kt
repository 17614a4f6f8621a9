/*
 * Opens the ads SDK's debug panel with two banner unit ids and prints the status line of each slot
 * once the main looper has drained.
 */
package com.syvora.game.examples

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.mobile.ads.debugpanel.TestAdActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the ads SDK's debug panel with one valid and one invalid banner unit id. */
@RunWith(RobolectricTestRunner::class)
class DebugPanelExample {
    @Test
    fun run() {
        val ids = arrayOf("demo-banner-yandex", "banner-typo")
        println("== Debug panel: TestAdActivity with ${ids.joinToString()}")
        val intent = Intent(RuntimeEnvironment.getApplication(), TestAdActivity::class.java)
            .putExtra(TestAdActivity.EXTRA_AD_UNIT_IDS, ids)
        val activity = Robolectric.buildActivity(TestAdActivity::class.java, intent).setup().get()
        // Lets each banner's load callback rewrite its slot's status line before the lines are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // The first child of the content view is the panel's vertical layout. Its children
        // alternate between a banner and a status TextView, and the as? cast keeps only the status
        // lines.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        for (i in 0 until root.childCount) {
            (root.getChildAt(i) as? TextView)?.let { println("slot status: ${it.text}") }
        }
    }
}
