// Stand-in for RuStore's reactive library's Observable (ru.rustore.sdk.reactive.observable): the
// library is not served by any registry; a plain value stream for ConsentFragment.
package ru.rustore.sdk.reactive.observable

import ru.rustore.sdk.reactive.core.Disposable

/** Receives the values of an Observable. */
interface ObservableObserver<T> {
    fun onNext(item: T)
}

/** A stream of values delivered to each subscribed observer until its subscription is disposed. */
interface Observable<T> {
    fun subscribe(observer: ObservableObserver<T>): Disposable
}

/** Subscribes with a function called for each value. */
fun <T> Observable<T>.subscribe(onNext: (T) -> Unit): Disposable =
    subscribe(object : ObservableObserver<T> {
        override fun onNext(item: T) = onNext(item)
    })
