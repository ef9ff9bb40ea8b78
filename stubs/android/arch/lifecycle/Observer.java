// Stand-in for android.arch.lifecycle.Observer (lifecycle-livedata 1.x is not served).
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
