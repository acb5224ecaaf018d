package app.order.action;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;

/**
 * The order one OrderRecordFragment shows: its number, which starts a fetch, and the record, which
 * is bound once it is known.
 */
public final class TicketViewModel extends ViewModel {
    private final MutableLiveData<String> ticketId = new MutableLiveData<>();
    private final MutableLiveData<OrderInfo> ticketRecord = new MutableLiveData<>();

    public LiveData<String> getTicketId() {
        return ticketId;
    }

    public LiveData<OrderInfo> getTicketRecord() {
        return ticketRecord;
    }

    /**
     * Main thread only, as LiveData.setValue requires. Each call notifies observers, even when the
     * number has not changed.
     */
    public void setTicketId(String orderNumber) {
        ticketId.setValue(orderNumber);
    }

    /**
     * Main thread only, like setTicketId.
     */
    public void setTicketRecord(OrderInfo orderInfo) {
        ticketRecord.setValue(orderInfo);
    }
}
