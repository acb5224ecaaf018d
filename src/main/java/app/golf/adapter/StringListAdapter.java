/*
 * Shows a list of strings as buttons, one per row, and reports which one was tapped by its
 * position. setItems replaces the list and refreshes every row, and bindItem sets each button's
 * text and attaches a click handler that forwards the bind-time position. The listener is held by
 * a strong reference, and the handler sits on the button rather than on the row view.
 */
package app.golf.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {
  /**
   * Strong reference; it stays alive as long as the adapter does.
   */
  private StringViewHolder.OnItemClickListener listener;
  private List items;

  @NonNull
  @Override
  public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.list_item_price, parent, false);
    return new StringViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
    bindItem(holder, position);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public String getItem(int index) {
    // Null only when no list is set; an index past the end is passed to the list unchanged.
    return items == null ? null : (String) items.get(index);
  }

  public void setItems(List items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(StringViewHolder.OnItemClickListener listener) {
    this.listener = listener;
  }

  public void bindItem(@NonNull StringViewHolder holder, int position) {
    String item = (String) items.get(position);
    StringViewHolder.getButton(holder).setText(item);
    // The listener is captured now, so setting it after binding only reaches rows once they are
    // rebound.
    holder.bindClickListener(position, listener);
  }

  public static class StringViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatButton button;

    StringViewHolder(View itemView) {
      super(itemView);
      this.button = itemView.findViewById(R.id.classic_price_button);
    }

    static AppCompatButton getButton(StringViewHolder holder) {
      return holder.button;
    }

    void bindClickListener(int position, OnItemClickListener listener) {
      // Attached to the button, so taps elsewhere on the row do nothing; each bind replaces the
      // previous handler.
      this.button.setOnClickListener((View view) -> notifyItemClicked(listener, position, view));
    }

    /**
     * With no listener set, the tap is ignored.
     */
    private static void notifyItemClicked(OnItemClickListener listener, int position, View view) {
      if (listener != null) {
        listener.onItemClick(position);
      }
    }

    // New Interface for defining method to be performed upon click event
    public interface OnItemClickListener {
      void onItemClick(int position);
    }
  }

}
