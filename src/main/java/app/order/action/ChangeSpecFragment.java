/*
 * Lets the user pick a new spec for an existing order before continuing its change flow, then
 * hands the choice to OrderChangeFragment2. onCreate loads the order number, original price,
 * optional original spec position and the SaleItem, from the arguments on first creation or from
 * the saved state after recreation. onSaveInstanceState writes them under the same keys.
 * onViewCreated then sets up the toolbar and binds the views, filling a SpecAdapter from the
 * SaleItem's spec list. A position of -1 marks the change-date flow and any other value marks the
 * guest-number flow; this choice selects the contact label, the tracking event, the Next-button
 * rule and the action string sent onward.
 */
package app.order.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.result.TicketOrderFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.io.Serializable;

import orderlist.SpecAdapter;

public class ChangeSpecFragment extends Fragment {

    private String orderNumber;
    private int originalPrice;
    /**
     * -1 means no position was supplied. It is passed to the adapter as the original selection and
     * tested throughout to tell the two flows apart.
     */
    private int originalSpecPosition = -1;
    /**
     * The adapter is created once for the fragment instance and reused when bindViews runs again
     * for a new view.
     */
    private SpecAdapter specAdapter;
    private SaleItem saleItem;

    public ChangeSpecFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing when the layout has no toolbar, and then the options menu is never enabled.
     * Otherwise the host must be an AppCompatActivity. setHasOptionsMenu makes onCreateOptionsMenu
     * and onOptionsItemSelected run.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(toolbar != null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar supportActionBar =
                    ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(supportActionBar != null){
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setTitle(R.string.change_spec);
            setHasOptionsMenu(true);
        }
    }

    private void bindViews(View view){
        TextView courseNameText = view.findViewById(R.id.course_name);
        // saleItem must come from the arguments or the saved state. onCreate leaves it null when neither
        // has it, and these calls would then fail.
        courseNameText.setText(saleItem.getCourseInfo().getName());
        TextView teeoffDateText = view.findViewById(R.id.teeoff_date);
        teeoffDateText.setText(WelnenixUtility.timeFormat(saleItem.getTeeOffDate(), saleItem.getTeeOffWeekday(), saleItem.getTeeOffTime()));
        TextView otherQuestion = view.findViewById(R.id.other_question);
        otherQuestion.setOnClickListener(clickListener);
        AppCompatButton nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(clickListener);
        RecyclerView specRecyclerView = view.findViewById(R.id.spec_recycler_view);
        // Each call sets a fresh manager because each new view brings its own RecyclerView.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        specRecyclerView.setLayoutManager(manager);
        // The divider's orientation is taken from the linear manager so it matches the list
        // direction.
        specRecyclerView.addItemDecoration(
                new DividerItemDecoration(specRecyclerView.getContext(), ((LinearLayoutManager) manager).getOrientation()));

        if(specAdapter == null){
            specAdapter = new SpecAdapter(getActivity());
            specAdapter.setSelectListener(specAdapterListener);
        }
        // A RecyclerView from a freshly inflated view has no adapter yet, so the kept adapter is
        // attached again here.
        if(specRecyclerView.getAdapter() == null){
            specRecyclerView.setAdapter(specAdapter);
        }
        // The specs are reloaded on every bind, together with the original price and the original
        // position, the last being -1 in the change-date flow.
        specAdapter.setSpecs(saleItem.getSpecList(), originalPrice, originalSpecPosition);
        // Next is disabled only in the guest-number flow, and only when specAdapter.getItemCount() returns 1.
        if(originalSpecPosition != -1 && specAdapter.getItemCount() == 1){
            WelnenixUtility.setButtonDisable(getActivity(), nextButton);
        }
    }

    /**
     * Shared by the contact link and the Next button, dispatching on the clicked view's id.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.other_question:
                if(originalSpecPosition == -1) {
                    WelnenixUtility.openContactDialog(getActivity(), "Click to Contact Support in Change Date Spec Page");
                }
                else{
                    WelnenixUtility.openContactDialog(getActivity(),"Click to Contact Support in Change Guest Number Spec Page");
                }
                break;
            case R.id.next_button:
                // The spec is looked up by whatever index the adapter currently reports as
                // selected.
                int index = specAdapter.getSelectedIndex();
                Spec spec = specAdapter.getSpec(index);
                // With position -1 the action is "ACTION_FROM_CHANGE_DATE", otherwise
                // "ACTION_FROM_CHANGE_PLAYER". The host must be a WelnenixStoreActivity, and the
                // transaction is tagged with TicketOrderFragment's class name and added to
                // "back_stack".
                OrderChangeFragment2 newFragment = OrderChangeFragment2
                        .newInstance(originalSpecPosition == -1? "ACTION_FROM_CHANGE_DATE": "ACTION_FROM_CHANGE_PLAYER", orderNumber, saleItem, spec);
                ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(newFragment
                        , R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
                        , TicketOrderFragment.class.getName(), "back_stack");
                break;
        }
    }

    /**
     * One listener instance serves both clickable views, and onClick tells them apart.
     */
    private final View.OnClickListener clickListener = this::onClick;

    private final SpecAdapter.SpecViewHolder.SpecSelectListener specAdapterListener = new SpecAdapter.SpecViewHolder.SpecSelectListener() {

        @Override
        public void onSelect(int index) {
            // A tap on the adapter's default index is ignored, so only other rows change the
            // selection.
            if(index == specAdapter.getDefaultIndex()){
                return;
            }
            specAdapter.setSelectedIndex(index);
        }
    };

    /**
     * This factory omits the position, so onCreate reads it back as -1, the change-date flow.
     */
    public static ChangeSpecFragment newInstance(String orderNumber
            , int originalPrice
            , SaleItem saleItem){
        ChangeSpecFragment f = new ChangeSpecFragment();
        Bundle args = new Bundle();
        args.putString("ARG_ORDER_NUMBER", orderNumber);
        args.putInt("ARG_ORIGINAL_PRICE", originalPrice);
        args.putSerializable("ARG_TICKET_PURCHASE_CONTENT", saleItem);
        f.setArguments(args);
        return f;
    }

    /**
     * Same arguments as newInstance plus the position. Any value other than -1 puts the fragment
     * in the guest-number flow, while passing -1 behaves exactly like newInstance.
     */
    public static ChangeSpecFragment newInstanceWithPosition(String orderNumber
            , int originalPrice
            , SaleItem saleItem
            , int originalSpecPosition){
        ChangeSpecFragment f = new ChangeSpecFragment();
        Bundle args = new Bundle();
        args.putString("ARG_ORDER_NUMBER", orderNumber);
        args.putInt("ARG_ORIGINAL_PRICE", originalPrice);
        args.putSerializable("ARG_TICKET_PURCHASE_CONTENT", saleItem);
        args.putInt("ARG_ORIGINAL_SPEC_POSITION", originalSpecPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the argument keys so that onCreate can read either bundle the same way.
        outState.putString("ARG_ORDER_NUMBER", orderNumber);
        outState.putInt("ARG_ORIGINAL_PRICE", originalPrice);
        outState.putInt("ARG_ORIGINAL_SPEC_POSITION", originalSpecPosition);
        outState.putSerializable("ARG_TICKET_PURCHASE_CONTENT", saleItem);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change_spec, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable serializable = null;
        // A null bundle means a first creation, so the values come from the arguments set by a
        // factory; after recreation the saved copy is used instead.
        if(savedInstanceState == null){
            orderNumber = getArguments().getString("ARG_ORDER_NUMBER");
            originalPrice = getArguments().getInt("ARG_ORIGINAL_PRICE");
            // A missing key yields -1, which is what a fragment built by newInstance gets.
            originalSpecPosition = getArguments().getInt("ARG_ORIGINAL_SPEC_POSITION", -1);
            serializable = getArguments().getSerializable("ARG_TICKET_PURCHASE_CONTENT");
        }
        else{
            orderNumber = savedInstanceState.getString("ARG_ORDER_NUMBER");
            originalPrice = savedInstanceState.getInt("ARG_ORIGINAL_PRICE");
            originalSpecPosition = savedInstanceState.getInt("ARG_ORIGINAL_SPEC_POSITION", -1);
            serializable = savedInstanceState.getSerializable("ARG_TICKET_PURCHASE_CONTENT");
        }
        // Tracked only in the guest-number flow, and again on every recreation because onCreate
        // runs each time.
        if(originalSpecPosition != -1){
            MixpanelUtility.trackAction(getActivity().getApplication(), "Open Spec Detail Page in Change Guest Number Process");
        }
        // The cast happens only when a value was found. Otherwise saleItem stays null.
        if(serializable != null){
            saleItem = (SaleItem) serializable;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already run by now, so bindViews can read saleItem and the other restored
        // fields.
        setupToolbar(view);
        bindViews(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs only after setupToolbar has called setHasOptionsMenu.
        inflater.inflate(R.menu.menu_spec, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch ((item.getItemId())){
            case R.id.contact_support:
                ((TicketActionActivity) getActivity()).showMessageDialog(getString(R.string.change_spec));
                return true;
            case android.R.id.home:
                // The up arrow pops the host activity's fragment back stack instead of finishing
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
