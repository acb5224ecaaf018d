package app.register;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.resources.MainTab;

/**
 * Activity-scoped view model of the main screen: a page asks here for another bottom tab,
 * and MainActivity observes it and switches.
 */
public class RegisterSuccessFragment extends ViewModel {
    private final MutableLiveData<MainTab> page = new MutableLiveData<>();

    public LiveData<MainTab> getPage() {
        return page;
    }

    /**
     * Main thread only. A new observer, such as MainActivity observing again, gets the last tab
     * asked for.
     */
    public void selectPage(MainTab tab) {
        page.setValue(tab);
    }
}
