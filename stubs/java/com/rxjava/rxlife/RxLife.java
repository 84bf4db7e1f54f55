// Stand-in for RxLife (com.rxjava.rxlife.RxLife, not served): delivers on the main thread and stops
// delivering (disposes) once the lifecycle owner is destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Delivers on the main thread and disposes at the owner's ON_DESTROY, but returns a plain
 * Observable; RxLife's converter instead gives an ObservableLife, which offers only subscribe
 * calls.
 */
public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, Observable<T>> toMain(LifecycleOwner owner) {
        return upstream -> Observable.defer(() -> {
            Lifecycle lifecycle = owner.getLifecycle();
            Disposable[] subscription = new Disposable[1];
            LifecycleEventObserver observer = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        subscription[0].dispose();
                    }
                }
            };
            return upstream.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> {
                        subscription[0] = d;
                        onMain(() -> {
                            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                                d.dispose();
                            } else if (!d.isDisposed()) {
                                lifecycle.addObserver(observer);
                            }
                        });
                    })
                    .doFinally(() -> onMain(() -> lifecycle.removeObserver(observer)));
        });
    }

    /** Lifecycle observers must be added and removed on the main thread. */
    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
