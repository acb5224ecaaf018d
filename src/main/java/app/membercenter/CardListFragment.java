/*
 * Builds the card rows by hand in a LinearLayout and keeps them in step with the server. loadCards
 * fetches the whole list once per view and showCards turns it into rows, each with a remove button
 * bound to its own card and row. Removal asks for confirmation, sends the request under a loading
 * dialog and, only when the server answers TRUE, drops that one row locally instead of reloading
 * the list. Each reply callback first checks that the fragment is still added, because replies can
 * arrive after the user has left.
 */
package app.membercenter;

import api.callback.ApiCallback;
import api.request.CardRequests;

import app.booking.LoadingDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Card;
import welnenix.com.tw.golfacestore.api.response.UserCardActionResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The cards the user saved while paying, one row each, with a button to remove a card. Both go
 * through userCardAction: LIST answers the cards, DELETE removes the card of a cardId.
 */
public class CardListFragment extends Fragment {
    /**
     * Rows are added and removed directly in this container, so its child count is the number of
     * cards on screen.
     */
    private LinearLayout cardContainer;
    private TextView emptyView;
    private ProgressBar progressBar;

    public static CardListFragment newInstance(String arg) {
        CardListFragment fragment = new CardListFragment();
        Bundle args = new Bundle();
        args.putString("ARG", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Back pops the activity's fragment back stack.
        toolbar.setNavigationOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.title_saved_cards);

        cardContainer = view.findViewById(R.id.card_container);
        emptyView = view.findViewById(R.id.card_empty);
        progressBar = view.findViewById(R.id.progress_bar);

        // Each new view loads the list again from the server.
        loadCards();
    }

    private void loadCards() {
        // Hidden again by whichever callback runs, as long as the fragment is still added by then.
        progressBar.setVisibility(View.VISIBLE);
        ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()))
                .userCardAction(CardRequests.FACTORY.build("LIST", null))
                .enqueue(new ApiCallback<UserCardActionResponse>() {
                    @Override
                    public void onUnauthorized() {
                        // A reply can arrive after the fragment is detached, when getActivity
                        // returns null, so each callback stops here first.
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        showLoginPrompt();
                    }

                    @Override
                    public void onMaintain() {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        // On maintenance the activity's fragment transaction is handed to
                        // clearStack instead of showing a message.
                        ApiService.Companion.clearStack(getActivity().getSupportFragmentManager().beginTransaction());
                    }

                    @Override
                    public void onServerError() {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<UserCardActionResponse> call, Throwable t) {
                        // A call with no reply at all is treated like a server error: a network
                        // toast.
                        onServerError();
                    }

                    @Override
                    public void onResponseSuccess(Call<UserCardActionResponse> call, Response<UserCardActionResponse> response) {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        UserCardActionResponse body = response.body();
                        // An empty body ends quietly, with the spinner already hidden.
                        if (body == null) return;
                        // A 2xx reply can still carry errorMsg; it is shown as a toast and the
                        // list is left as it was.
                        if (body.getErrorMsg() != null) {
                            Toast.makeText(getActivity(), body.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showCards(body.getCardList());
                    }
                });
    }

    private void showCards(ArrayList<Card> cards) {
        // Old rows are cleared first, so loading again does not add duplicates.
        cardContainer.removeAllViews();
        if (cards != null) {
            for (Card card : cards) {
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_saved_card, cardContainer, false);
                TextView nameView = row.findViewById(R.id.card_name);
                nameView.setText(getString(R.string.saved_card_name, card.getCardType(), card.getLastFour()));
                // Each button keeps its own card and row, so a later removal takes out exactly
                // that row.
                row.findViewById(R.id.card_remove_button).setOnClickListener(v -> confirmRemove(card, row));
                cardContainer.addView(row);
            }
        }
        // The empty text follows the rows actually added; a null list shows it too.
        emptyView.setVisibility(cardContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void confirmRemove(final Card card, final View row) {
        // Nothing is sent unless the user confirms; cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.saved_card_remove_confirm, card.getLastFour()))
                .setPositiveButton(R.string.saved_card_remove, (DialogInterface dialog, int which) -> removeCard(card, row))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void removeCard(Card card, final View row) {
        // Every reply path dismisses the loading dialog before the isAdded check, so it goes away
        // even after the user has left; onMaintain is not overridden here and falls through to
        // onServerError.
        LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()))
                .userCardAction(CardRequests.FACTORY.build("DELETE", card.getCardId()))
                .enqueue(new ApiCallback<UserCardActionResponse>() {
                    @Override
                    public void onUnauthorized() {
                        LoadingDialog.dismissLoading();
                        if (!isAdded()) return;
                        showLoginPrompt();
                    }

                    @Override
                    public void onServerError() {
                        LoadingDialog.dismissLoading();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<UserCardActionResponse> call, Throwable t) {
                        onServerError();
                    }

                    @Override
                    public void onResponseSuccess(Call<UserCardActionResponse> call, Response<UserCardActionResponse> response) {
                        LoadingDialog.dismissLoading();
                        if (!isAdded()) return;
                        UserCardActionResponse body = response.body();
                        if (body == null) return;
                        if (body.getErrorMsg() != null) {
                            Toast.makeText(getActivity(), body.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The row goes only when the answer is TRUE; a false or null answer leaves
                        // it on screen.
                        if (Boolean.TRUE.equals(body.getResponse())) {
                            cardContainer.removeView(row);
                            emptyView.setVisibility(cardContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    private void showLoginPrompt() {
        FragmentActivity activity = getActivity();
        // Checks getActivity rather than isAdded; the prompt is shown through the activity's
        // fragment manager.
        if (activity == null) return;
        ApiService.Companion.showLoginPrompt(activity.getSupportFragmentManager().beginTransaction());
    }
}
