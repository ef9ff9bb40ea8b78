// Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle-livedata 1.x is not served).
package android.arch.lifecycle;

/**
 * setValue stays protected here, while the real MutableLiveData makes it public.
 */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
