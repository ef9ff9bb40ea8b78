// Stand-in for android.arch.lifecycle.ViewModelProvider (lifecycle-viewmodel 1.x is not served).
// Holds one ViewModel per class for one fragment; all are cleared on the fragment's ON_DESTROY.
package android.arch.lifecycle;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class ViewModelProvider {
    private final Application mApplication;
    private final Map<Class<?>, ViewModel> mViewModels = new HashMap<>();

    ViewModelProvider(Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // No check for local or anonymous classes here; the library rejects them with
        // IllegalArgumentException.
        ViewModel viewModel = mViewModels.get(modelClass);
        if (viewModel == null) {
            try {
                if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                    viewModel = modelClass.getConstructor(Application.class).newInstance(mApplication);
                } else {
                    viewModel = modelClass.getConstructor().newInstance();
                }
            } catch (Exception e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            mViewModels.put(modelClass, viewModel);
        }
        return (T) viewModel;
    }

    void clear() {
        for (ViewModel viewModel : mViewModels.values()) {
            viewModel.clear();
        }
        mViewModels.clear();
    }
}
