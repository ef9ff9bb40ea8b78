// Stand-in for android.arch.lifecycle.LiveData (lifecycle-livedata 1.x is not served).
// Observers get the latest value while their owner is at least STARTED (also on becoming
// STARTED); they are removed when the owner is DESTROYED. postValue delivers on the main looper.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<T>, LifecycleBoundObserver> mObservers = new LinkedHashMap<>();
    private T mData;
    private int mVersion = -1;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
        mObservers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    private void removeObserver(Observer<T> observer) {
        LifecycleBoundObserver wrapper = mObservers.remove(observer);
        if (wrapper != null) {
            wrapper.mOwner.getLifecycle().removeObserver(wrapper);
            wrapper.mActive = false;
        }
    }

    /**
     * Every call posts its own task, so each value reaches observers; the library keeps only the
     * latest pending value and drops earlier unsent ones.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    /** Main thread only. */
    protected void setValue(T value) {
        // No main-thread check here, unlike the library's setValue, which throws off the main
        // thread.
        mVersion++;
        mData = value;
        for (LifecycleBoundObserver wrapper : new ArrayList<>(mObservers.values())) {
            considerNotify(wrapper);
        }
    }

    private void considerNotify(LifecycleBoundObserver wrapper) {
        if (!wrapper.mActive || wrapper.mLastVersion >= mVersion) {
            return;
        }
        wrapper.mLastVersion = mVersion;
        wrapper.mObserver.onChanged(mData);
    }

    private class LifecycleBoundObserver implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        boolean mActive;
        int mLastVersion = -1;

        LifecycleBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
                return;
            }
            boolean active = state.isAtLeast(Lifecycle.State.STARTED);
            if (active != mActive) {
                mActive = active;
                if (active) {
                    considerNotify(this);
                }
            }
        }
    }
}
