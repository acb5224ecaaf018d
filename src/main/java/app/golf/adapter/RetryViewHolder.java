/*
 * Drives a list status row from a NetworkState, toggling a progress bar, a retry button and a
 * message text. Companion.create inflates the row layout and builds the holder, and the retry
 * button's click calls RetryCallback.onRetry. Child views come from Kotlin Lazy delegates that
 * look each view up once and cache it. bind can be called repeatedly with new states and resets
 * all three views each time.
 */
package app.golf.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.RetryCallback;

import welnenix.com.tw.golfacestore.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.network.NetworkState;
import loading.LoadingStatus;

/**
 * List item that shows a progress bar while loading, a retry button on failure
 * and the loading state's message.
 */
public final class RetryViewHolder extends RecyclerView.ViewHolder {
  /**
   * Each delegate runs its find method on the first getValue and returns the cached view after
   * that.
   */
  private final Lazy progressBar$delegate;
  private final Lazy retryButton$delegate;
  private final Lazy messageText$delegate;
  private final RetryCallback retryCallback;
  public static final RetryViewHolder.Companion Companion = new RetryViewHolder.Companion();

  private final TextView getMessageText() {
    return (TextView)this.messageText$delegate.getValue();
  }

  private final ProgressBar getProgressBar() {
    return (ProgressBar)this.progressBar$delegate.getValue();
  }

  private final Button getRetryButton() {
    return (Button)this.retryButton$delegate.getValue();
  }

  public RetryViewHolder(View view, RetryCallback retryCallback) {
    super(view);
    this.retryCallback = retryCallback;
    this.progressBar$delegate = LazyKt.lazy(() -> RetryViewHolder.this.findProgressBar(view));
    this.retryButton$delegate = LazyKt.lazy(() -> RetryViewHolder.this.findRetryButton(view));
    this.messageText$delegate = LazyKt.lazy(() -> RetryViewHolder.this.findMessageText(view));
    // Calling getRetryButton here forces that lookup during construction; the progress bar and
    // message text stay unresolved until the first bind.
    this.getRetryButton().setOnClickListener(clicked -> RetryViewHolder.this.retryCallback.onRetry());
  }

  private final ProgressBar findProgressBar(View $this$findProgressBar) {
    return (ProgressBar)$this$findProgressBar.findViewById(R.id.loading_progress);
  }

  private final Button findRetryButton(View $this$findRetryButton) {
    return (Button)$this$findRetryButton.findViewById(R.id.retry_button);
  }

  private final TextView findMessageText(View $this$findMessageText) {
    return (TextView)$this$findMessageText.findViewById(R.id.message);
  }

  public final void bind(NetworkState state) {
    // A null state makes every comparison false, so all three views become GONE and the message
    // text is set to null.
    this.getProgressBar().setVisibility(RetryViewHolder.Companion.visibilityOf((state != null ? state.getState() : null) == LoadingStatus.RUNNING));
    this.getRetryButton().setVisibility(RetryViewHolder.Companion.visibilityOf((state != null ? state.getState() : null) == LoadingStatus.FAILED));
    // The message shows whenever one exists, whatever the loading status; e.g. a FAILED state with
    // a message shows both the retry button and the text.
    this.getMessageText().setVisibility(RetryViewHolder.Companion.visibilityOf((state != null ? state.getMessage() : null) != null));
    this.getMessageText().setText((CharSequence)(state != null ? state.getMessage() : null));
  }

  public static final class Companion {
    public final RetryViewHolder create(ViewGroup parent, RetryCallback retryCallback) {
      // Inflated without attaching, because RecyclerView adds the row to the parent itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.network_state_item, parent, false);
      return new RetryViewHolder(view, retryCallback);
    }

    // VISIBLE when true, GONE otherwise
    public final int visibilityOf(boolean $this$visibilityOf) {
      return $this$visibilityOf ? 0 : 8;
    }

    private Companion() {
    }
  }
}
