// Stand-in for android.arch.lifecycle.ViewModelProviders (lifecycle-extensions 1.x is not served).
// One ViewModelProvider per fragment instance, dropped and cleared when the fragment is destroyed.
package android.arch.lifecycle;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class ViewModelProviders {
    private static final Map<Fragment, ViewModelProvider> sProviders = new HashMap<>();

    public static ViewModelProvider of(final Fragment fragment) {
        ViewModelProvider provider = sProviders.get(fragment);
        if (provider == null) {
            final ViewModelProvider newProvider = new ViewModelProvider(fragment.getActivity().getApplication());
            sProviders.put(fragment, newProvider);
            fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Clears on every ON_DESTROY, configuration changes included, whereas the
                    // library keeps ViewModels across a configuration change.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        sProviders.remove(fragment);
                        newProvider.clear();
                    }
                }
            });
            provider = newProvider;
        }
        return provider;
    }
}
