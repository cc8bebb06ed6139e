// Stand-in for the RxLife library: ends subscriptions when their activity/fragment is destroyed
// or their ScopeViewModel is cleared; lifeOnMain also delivers on the main thread.
package com.rxjava.rxlife

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

open class ScopeViewModel(application: Application) : AndroidViewModel(application) {
    internal val cleared = PublishSubject.create<Unit>()

    override fun onCleared() {
        cleared.onNext(Unit)
    }
}

/** Emits once the owner reaches ON_DESTROY; subscribe on the main thread. */
private fun LifecycleOwner.destroyed() = Observable.create<Unit> { e ->
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) e.onNext(Unit) }
    lifecycle.addObserver(observer)
    e.setCancellable { lifecycle.removeObserver(observer) }
}

fun <T> Observable<T>.life(owner: LifecycleOwner): Observable<T> = takeUntil(owner.destroyed())

fun <T> Observable<T>.life(owner: ScopeViewModel): Observable<T> = takeUntil(owner.cleared)

fun <T> Observable<T>.lifeOnMain(owner: LifecycleOwner) = observeOn(AndroidSchedulers.mainThread()).life(owner)

fun <T> Observable<T>.lifeOnMain(owner: ScopeViewModel) = observeOn(AndroidSchedulers.mainThread()).life(owner)
