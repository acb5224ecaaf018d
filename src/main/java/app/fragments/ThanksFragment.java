/*
 * Shows a list of third-party credits read from a bundled JSON file and lets the user open each
 * entry's links. onViewCreated sets up the toolbar, fills a RecyclerView from the parsed entries
 * and enables menu events. Tapping a row goes through itemClickListener to a dialog, and the
 * chosen option passes the entry's repository or licence address to the utility helper's
 * openWebsite. The adapter is kept across view rebuilds, so the file is parsed on every view
 * creation but only the first successful parse feeds the adapter.
 */
package app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.ThanksJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThanksFragment extends Fragment {
    private static final String TAG = "ThanksFragment";

    /**
     * Created on the first successful load and reused afterwards, so a rebuilt view gets the same
     * adapter holding the list from that first load.
     */
    private ThanksAdapter adapter;

    /**
     * Maps a tapped row position back to its ThanksJson through the adapter. This relies on
     * adapter being set before any row can be clicked, which holds because loadThanksList
     * registers this listener only on the adapter it has just created.
     */
    private final ThanksAdapter.ThanksViewHolder.OnThanksClickListener itemClickListener =
            new ThanksAdapter.ThanksViewHolder.OnThanksClickListener() {
                @Override
                public void onItemClick(int position) {
                    Log.v(TAG, "position = " + position);
                    showOptionsDialog(adapter.getItem(position));
                }
            };

    /**
     * Makes the layout's toolbar the activity's action bar, with an up arrow and the credits
     * title; a layout without a toolbar view is left untouched. The host activity must be an
     * AppCompatActivity for the casts to succeed.
     */
    private void setupToolbar(@NonNull final View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar's own title is cleared; the visible text comes from the action bar title set
        // below.
        toolbar.setTitle("");

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.third_party_content);
        }
    }

    /**
     * Reads the asset text, parses it as a JSON array and converts each element with Gson by first
     * turning it back into a JSON string. For example, an array of three objects gives three
     * ThanksJson entries in file order.
     */
    private void loadThanksList(@NonNull final View view) {
        final String jsonString = WelnenixUtility.loadJsonFileToString(
                requireContext(),
                "thanks.json");

        Log.v(TAG, "jsonString = " + jsonString);

        final Gson gson = new GsonBuilder().create();
        try {
            final JSONArray jsonArray = new JSONArray(jsonString);
            final ArrayList<ThanksJson> thanksList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final ThanksJson thanksJson = gson.fromJson(
                        jsonArray.get(i).toString(),
                        ThanksJson.class);
                thanksList.add(thanksJson);
            }

            Log.v(TAG, "thanksList size = " + thanksList.size());

            final RecyclerView recyclerView = view.findViewById(R.id.rv);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(
                    getActivity(),
                    RecyclerView.VERTICAL,
                    false);
            recyclerView.setLayoutManager(layoutManager);
            // Each call adds a divider to the RecyclerView of the view passed in; a view created
            // after a rebuild starts without one.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation()));

            // Only the first load creates the adapter, so later parses of the file do not replace
            // the list already shown.
            if (adapter == null) {
                adapter = new ThanksAdapter(thanksList);
                adapter.setOnItemClickListener(itemClickListener);
            }

            // A new view's RecyclerView has no adapter, so the kept adapter is attached again
            // here.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            // A malformed file only prints the stack trace; no adapter is attached and the list
            // stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Turns the dialog's option index into a URL, following the order of the third_party_options
     * array: 0 selects the repository address and 1 the licence. Any other index, or a null field,
     * returns without opening anything.
     */
    private void onOptionSelected(@NonNull final ThanksJson thanksJson,
                                  @NonNull final DialogInterface dialog,
                                  final int which) {
        String url = null;
        switch (which) {
            case 0:
                url = thanksJson.getGitUrl();
                break;
            case 1:
                url = thanksJson.getLicence();
                break;
            default:
                break;
        }
        if (url == null) {
            return;
        }

        WelnenixUtility.openWebsite(getActivity(), url);
    }

    public static ThanksFragment newInstance(@NonNull final String arg) {
        final ThanksFragment fragment = new ThanksFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("ARG", arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a list dialog titled with the credits label and the project name. The lambda captures
     * the tapped entry, so the chosen index is resolved against that entry.
     */
    private void showOptionsDialog(@NonNull final ThanksJson thanksJson) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.third_party_content) + " : " +
                thanksJson.getProjectName());
        dialog.setItems(R.array.third_party_options,
                (dialog1, which) -> onOptionSelected(thanksJson, dialog1, which));
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thanks_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // 關閉本頁（返回上一頁）
        if (item.getItemId() == android.R.id.home) {
            // The up arrow pops the activity's fragment back stack; the event is still passed on
            // to the superclass.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so the toolbar and list are rebuilt against the new view
        // while the adapter is reused.
        setupToolbar(view);
        loadThanksList(view);
        setHasOptionsMenu(true); // 能接受MenuItem事件
    }
}
