/*
 * Binds a list of Tickets to the date cells of R.layout.item_ticket_date. setTickets hands over
 * the list and redraws, onBindViewHolder fills each cell's three TextViews, and a tap passes the
 * cell's current position to the listener, which can turn it back into a Tickets with getTicket.
 * Until setTickets is called the list is null and the row stays empty.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Tickets;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

/**
 * The course page's row of dates: each cell shows a date, the lowest player price that day and how
 * many tickets are left, and reports its position when tapped.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    private final Context context;
    /**
     * Null until setTickets is called. The list is held by reference, so a caller that changes it
     * afterwards must call setTickets again or notify the adapter itself.
     */
    private ArrayList<Tickets> tickets;
    private TicketViewHolder.OnItemClickListener listener;

    public TicketAdapter(Context context) {
        this.context = context;
    }

    public void setTickets(ArrayList<Tickets> tickets) {
        this.tickets = tickets;
        // Redraws every cell, because nothing here tells which dates changed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(TicketViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null when no list is set or the position is out of range.
     */
    public Tickets getTicket(int position) {
        if (tickets == null || position < 0 || position >= tickets.size()) {
            return null;
        }
        return tickets.get(position);
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_date, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        // Never runs while tickets is null, because getItemCount then returns 0.
        Tickets ticket = tickets.get(position);
        holder.dateText.setText(ticket.getDateShow());
        // A day with no tickets left shows only its date, dimmed.
        if (ticket.getTotal() > 0) {
            holder.priceText.setText(String.format(context.getString(R.string.ticket_date_price),
                    WelnenixUtility.getLocaleCurrencyFormat(ticket.getMinPlayerPrice())));
            holder.totalText.setText(String.format(context.getString(R.string.ticket_date_total), ticket.getTotal()));
            // The alpha and all three texts are set in both branches because holders are recycled.
            // A sold-out cell at 0.4 that is reused for a day with tickets would stay dimmed
            // without this reset.
            holder.itemView.setAlpha(1f);
        } else {
            holder.priceText.setText("");
            holder.totalText.setText(R.string.ticket_date_sold_out);
            holder.itemView.setAlpha(0.4f);
        }
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // The position is read when the tap happens, not captured at bind, so it follows
                // later moves. It is -1 (NO_POSITION) if the cell has just been removed, and
                // getTicket(-1) then returns null.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView priceText;
        private final TextView totalText;

        TicketViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_ticket_date);
            priceText = itemView.findViewById(R.id.tv_ticket_price);
            totalText = itemView.findViewById(R.id.tv_ticket_total);
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }
}
