/*
 * onCreate reads the extras and hands the same playerList object to the adapter, which shows
 * playerCount rows. It then starts fetching the member's remembered names; those arrive later and
 * go into the adapter. Changes to the selected row in PlayerListViewModel redraw every row.
 * savePlayers sends a copy of the first playerCount entries of that shared list. Only a save
 * without a server error message sets the result and finishes; every other outcome keeps the
 * screen open for another try.
 */
package welnenix.com.tw.golfacestore.ui.player_list;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import api.callback.ApiCallback;
import api.request.OrderPlayersRequests;
import app.playerlist.PlayerListAdapter;
import app.playerlist.PlayerListViewModel;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.GetOrderPlayerCacheResponse;
import welnenix.com.tw.golfacestore.api.response.SetPlayerInfoResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Edits the player names of one order. Extras: ARG_ACTION_FROM (where it was opened from),
 * ARG_ORDER_NUMBER, ARG_PLAYER_LIST (the names shown now) and ARG_PLAYER_COUNT (how many rows).
 * Saving sends the names to the order and returns them as ARG_PLAYER_LIST with RESULT_OK.
 */
public class EditPlayerListActivity extends AppCompatActivity {
    /**
     * Sent with the saved names; it is read from the extras without a null check.
     */
    private String orderNumber;
    /**
     * The list object shared with the adapter; savePlayers reads from it, so it must stay the same
     * instance.
     */
    private ArrayList<String> playerList;
    private int playerCount;
    private PlayerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_player_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("ARG_ORDER_NUMBER");
        // ARG_PLAYER_LIST must be present, because the next line calls size() on it.
        playerList = (ArrayList<String>) intent.getSerializableExtra("ARG_PLAYER_LIST");
        // With no count given, every name gets a row: three names and no ARG_PLAYER_COUNT give
        // three rows.
        playerCount = intent.getIntExtra("ARG_PLAYER_COUNT", playerList.size());
        PlayerListViewModel viewModel = ViewModelProviders.of(this).get(PlayerListViewModel.class);
        viewModel.setSituation(intent.getStringExtra("ARG_ACTION_FROM"));

        // Built before the fetch below starts, so the callback always finds an adapter to fill.
        adapter = new PlayerListAdapter(this, playerList, playerCount);
        // The remembered names show under the row being edited, so the rows are redrawn when it changes.
        viewModel.getSelectedPosition().observe(this, position -> adapter.notifyDataSetChanged());
        ListView listView = findViewById(R.id.player_list_view);
        listView.setAdapter(adapter);

        findViewById(R.id.save_button).setOnClickListener(v -> savePlayers());

        loadRememberedNames();
    }

    /**
     * The names the member used before, offered as chips in the row being edited.
     */
    private void loadRememberedNames() {
        ApiService.Companion.create(WelnenixUtility.getUserSession(this))
                .getOrderPlayerCache(ApiService.Companion.getLanguage())
                .enqueue(new ApiCallback<GetOrderPlayerCacheResponse>() {
                    @Override
                    public void onResponseSuccess(Call<GetOrderPlayerCacheResponse> call, Response<GetOrderPlayerCacheResponse> response) {
                        GetOrderPlayerCacheResponse body = response.body();
                        // An empty body, or one with no response, leaves the rows without
                        // remembered names.
                        if (body == null || body.getResponse() == null) return;
                        ArrayList<String> names = body.getResponse().getPlayerList();
                        if (names != null) {
                            adapter.setRecordList(names);
                        }
                    }

                    // Failure is silent; the rows stay editable, just without remembered names.
                    @Override
                    public void onFailure(Call<GetOrderPlayerCacheResponse> call, Throwable t) {
                    }
                });
    }

    private void savePlayers() {
        // Copies the first playerCount entries so the request and the result hold the same fixed
        // list. playerCount must not exceed the list size, or subList throws: four names with a
        // count of two send the first two.
        final ArrayList<String> names = new ArrayList<>(playerList.subList(0, playerCount));
        ApiService.Companion.create(WelnenixUtility.getUserSession(this))
                .setPlayerInfo(OrderPlayersRequests.FACTORY.build(orderNumber, names))
                .enqueue(new ApiCallback<SetPlayerInfoResponse>() {
                    @Override
                    public void onResponseSuccess(Call<SetPlayerInfoResponse> call, Response<SetPlayerInfoResponse> response) {
                        SetPlayerInfoResponse body = response.body();
                        // A non-null error message means the server refused the names; the toast
                        // shows it and no result is set.
                        if (body != null && body.getErrorMsg() != null) {
                            Toast.makeText(EditPlayerListActivity.this, body.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A null body or one without an error message counts as saved.
                        Intent data = new Intent();
                        data.putStringArrayListExtra("ARG_PLAYER_LIST", names);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onServerError() {
                        // Server and network errors give the same toast and keep the entered names
                        // on screen.
                        Toast.makeText(EditPlayerListActivity.this, R.string.toast_networkError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<SetPlayerInfoResponse> call, Throwable t) {
                        Toast.makeText(EditPlayerListActivity.this, R.string.toast_networkError, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
