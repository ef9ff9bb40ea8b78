// Stand-in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel 1.x is not served).
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called once when the owning fragment is destroyed. */
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
