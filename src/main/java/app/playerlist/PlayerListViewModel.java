package app.playerlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the player-list editor shared by its activity and rows: the row being edited and the
 * situation the editor was opened from (for tracking).
 */
public class PlayerListViewModel extends ViewModel {
    /**
     * Null until setSelectedPosition first runs, so observers must allow for no row being chosen
     * yet.
     */
    private final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();
    private final MutableLiveData<String> situation = new MutableLiveData<>();

    public LiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Main thread only. An observer that registers later still gets the last position set.
     */
    public void setSelectedPosition(int position) {
        selectedPosition.setValue(position);
    }

    public LiveData<String> getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation.setValue(situation);
    }
}
