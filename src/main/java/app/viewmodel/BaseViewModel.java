/*
 * Common AndroidViewModel parent whose single constructor gives each web-lobby view model the
 * Application, as AndroidViewModelFactory requires.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Base of the web-lobby view models. They are made by ViewModelProvider.AndroidViewModelFactory,
 * which needs an AndroidViewModel with an Application constructor.
 */
public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }
}
