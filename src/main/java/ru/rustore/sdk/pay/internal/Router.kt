package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Moves between the pay SDK's screens. */
object Router {
    val navigator = Navigator()
}

/**
 * Gives the fragment manager of the activity that hosts the pay SDK's screens. The activity attaches
 * itself when it starts hosting them and detaches when it stops.
 */
class Navigator {
    private var activity: FragmentActivity? = null

    fun attach(activity: FragmentActivity) {
        this.activity = activity
    }

    fun detach() {
        activity = null
    }

    /** The hosting activity's fragment manager, or null when no activity is attached. */
    fun fragmentManager(): FragmentManager? = activity?.supportFragmentManager
}
