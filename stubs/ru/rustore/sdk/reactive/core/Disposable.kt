// Stand-in for RuStore's reactive library's Disposable (ru.rustore.sdk.reactive.core): the library
// is not served by any registry; a plain subscription handle for ConsentFragment.
package ru.rustore.sdk.reactive.core

/** A subscription that stops delivering values once disposed. */
interface Disposable {
    fun dispose()
}
