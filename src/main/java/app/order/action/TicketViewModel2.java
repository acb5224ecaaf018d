/*
 * Holds two observable values for a ticket view: whether it is visible and which ticket id it
 * shows. Each MutableLiveData is created on first access and exposed through getters typed as
 * read-only LiveData. openTicket sets visibility before the id, so the panel is switched on before
 * observers receive the new id.
 */
package app.order.action;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class TicketViewModel2 extends ViewModel {
    /**
     * Each trigger gets its own LiveData from a static factory passed to LazyKt.lazy, so the two streams
     * never share an instance.
     */
    private final Lazy visibilityTrigger = LazyKt.lazy(TicketViewModel2::createVisibilityTrigger);
    private final Lazy ticketIdTrigger = LazyKt.lazy(TicketViewModel2::createTicketIdTrigger);

    private static final MutableLiveData createVisibilityTrigger() {
        return new MutableLiveData();
    }

    private static final MutableLiveData createTicketIdTrigger() {
        return new MutableLiveData();
    }

    private final MutableLiveData visibilityData() {
        return (MutableLiveData)this.visibilityTrigger.getValue();
    }

    private final MutableLiveData ticketIdData() {
        return (MutableLiveData)this.ticketIdTrigger.getValue();
    }

    public final LiveData<Boolean> getVisible() {
        return this.visibilityData();
    }

    public final LiveData<String> getTicketId() {
        return this.ticketIdData();
    }

    public final void setVisible(boolean visible) {
        this.visibilityData().setValue(visible);
    }

    /**
     * Both setValue calls must run on the main thread, as LiveData.setValue requires. The id is
     * set even if it equals the current one, so observers are notified again.
     */
    public final void openTicket(String ticketId) {
        this.setVisible(true);
        this.ticketIdData().setValue(ticketId);
    }
}
