/*
 * Checks that TestAdActivity is declared in the manifest and that, for each unit id passed in the
 * extra, it shows one status TextView: "loaded", or the error code and description of a failed
 * load.
 */
package com.yandex.mobile.ads.debugpanel

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestAdActivityTest {
    @Test
    fun slotsShowLoadedOrError() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestAdActivity::class.java)
        assertEquals(TestAdActivity::class.java.name,
            RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        // The ids go in as a string array; status lines appear in the same order.
        intent.putExtra(TestAdActivity.EXTRA_AD_UNIT_IDS, arrayOf("demo-banner", "bad-unit"))
        val activity = Robolectric.buildActivity(TestAdActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The activity's root view is the first child of the content frame, and only its TextView
        // children are read.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val status = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<TextView>()
        assertEquals(listOf("demo-banner: loaded", "bad-unit: error 1 (Invalid ad unit id: bad-unit)"),
            status.map { it.text.toString() })
    }
}
