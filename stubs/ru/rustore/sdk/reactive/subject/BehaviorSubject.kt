// Stand-in for RuStore's reactive library's value subject (ru.rustore.sdk.reactive.subject): the
// library is not served by any registry; a plain holder of one value that can be observed, used by
// ConsentFragment's view model.
package ru.rustore.sdk.reactive.subject

import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/**
 * Holds a current value. Each subscriber gets the current value at once and each later one until
 * its subscription is disposed.
 */
class BehaviorSubject<T>(initial: T) {
    private val observers = mutableListOf<ObservableObserver<T>>()

    var value: T = initial
        private set

    fun onNext(item: T) {
        value = item
        observers.toList().forEach { it.onNext(item) }
    }

    fun observe(): Observable<T> = object : Observable<T> {
        override fun subscribe(observer: ObservableObserver<T>): Disposable {
            observers += observer
            observer.onNext(value)
            return object : Disposable {
                override fun dispose() {
                    observers -= observer
                }
            }
        }
    }
}
