/*
 * Runs a paged ticket search whose inputs all live in one SearchCondition held in the fragment's
 * arguments. onCreate builds the paging pipeline once: a CourseDataSourceFactory reading that
 * condition, a LivePagedListBuilder fetching on a single background executor, and two load-state
 * streams that switchMap follows to whichever data source the factory last produced. The views set
 * up in onViewCreated write each user change into the condition and call search, which logs the
 * search and invalidates the current data source, so the paging library asks the factory for a new
 * one that starts again from the first page. The result total comes back separately over EventBus,
 * which is registered only between onStart and onStop.
 */
package app.course;

import app.booking.CoursePickerDialog;
import app.golf.adapter.SaleItemListAdapter;
import app.network.NetworkState;

import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.ui.ticket_detail.TicketDetailActivity;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.RevealAnimationSetting;
import welnenix.com.tw.golfacestore.utility.SearchCondition;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import loading.LoadingStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ticket search: an area or one course, a tee-off date, the number of players and the order,
 * plus the filters (price range, what is included, early or late bird). Results come page by page
 * from SaleItemDataSource; a tap opens the ticket page.
 */
public class TicketSearchFragment extends Fragment implements CoursePickerDialog.CoursePickerListener {

    /**
     * Argument keys. The bundle holds the reveal flag and setting, the filter count and the search
     * condition, and onCreate and the filter panel write back into it, so it carries the screen's
     * state when the view is made again.
     */
    private static final String ARG_SHOW_ANIMATE = "ARG_SHOW_ANIMATE";
    private static final String ARG_REVEAL_SETTING = "ARG_REVEAL_SETTING";
    private static final String ARG_CATEGORY_COUNT = "ARG_CATEGORY_COUNT";
    private static final String ARG_SEARCH_CONDITION = "ARG_SEARCH_CONDITION";

    /**
     * The data source asks for condition.max items per request and moves the offset by the
     * requested load size, so the page size, the first load and max are one number.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Number of items still below the last shown row when the next page is requested.
     */
    private static final int PREFETCH_DISTANCE = 5;

    /**
     * Static, so every instance of this screen shares it and all fetches run one at a time on one
     * thread. It is both passed to the factory and used as the paged list's fetch executor.
     */
    private static final Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Area spinner position i stands for AREAS[i], since the spinner's adapter is built from this
     * array. Order spinner position i stands for ORDERS[i], but that spinner shows
     * R.array.search_orders, so the two must keep the same length and order.
     */
    private static final String[] AREAS = {SearchCondition.AREA_ALL, SearchCondition.AREA_NORTH,
            SearchCondition.AREA_CENTRAL, SearchCondition.AREA_SOUTH, SearchCondition.AREA_EAST};
    private static final String[] ORDERS = {SearchCondition.ORDER_BY_TEE_OFF_DATE,
            SearchCondition.ORDER_BY_TEE_OFF_DATE_DESC, SearchCondition.ORDER_BY_PRICE,
            SearchCondition.ORDER_BY_PRICE_DESC};
    /**
     * LABELS[i] is the include label of check box LABEL_BOXES[i]. Both loops in setupFilterPanel
     * walk the two arrays by the same index, so they must stay the same length and order.
     */
    private static final String[] LABELS = {SearchCondition.WITH_SMART_CART, SearchCondition.WITH_HOTEL,
            SearchCondition.WITH_MEAL, SearchCondition.WITH_PRODUCT, SearchCondition.WITH_TRAFFIC};
    private static final int[] LABEL_BOXES = {R.id.cb_smart_cart, R.id.cb_with_hotel, R.id.cb_with_meal,
            R.id.cb_with_product, R.id.cb_with_traffic};

    /**
     * The same object the data sources read, so a changed filter only needs a new data source.
     */
    private SearchCondition condition;
    /**
     * Its getResultLive holds the latest data source; retry, reload, the two state streams and the
     * observer in onCreate all read it from there.
     */
    private CourseDataSourceFactory dataSourceFactory;
    private LiveData<PagedList<SaleItem>> saleItems;
    /**
     * Load state of the current data source. switchMap re-points it each time the factory posts a
     * new source, so observers never need re-subscribing.
     */
    private LiveData<NetworkState> loadState;
    /**
     * Initial-load state of the current data source, followed across sources in the same way.
     */
    private LiveData<NetworkState> initialState;
    /**
     * Set by reload when there is no live data source to invalidate; the observer in onCreate
     * clears it by invalidating the next source as it arrives.
     */
    private boolean reloadPending;

    private Button courseButton;
    private Button dateButton;
    private Button filterButton;
    private View filterPanel;
    /**
     * Filled only from the EventBus total, not from the paged list.
     */
    private TextView totalText;
    private TextView emptyText;

    /**
     * A plain search: no reveal, a filter count of zero, and a fresh SearchCondition that onCreate
     * makes because none is passed.
     */
    public static TicketSearchFragment newInstance() {
        return newInstanceWithCategoryCount(null, 0, null);
    }

    /**
     * With a reveal setting the screen opens with a circular reveal from it. categoryCount is the
     * number of filters the condition already holds, shown on the filter button.
     */
    public static TicketSearchFragment newInstanceWithCategoryCount(RevealAnimationSetting revealSetting, int categoryCount, SearchCondition condition) {
        TicketSearchFragment fragment = new TicketSearchFragment();

        Bundle args = new Bundle();
        // True only when a reveal setting is given; onViewCreated tests this flag before reading
        // the setting.
        args.putBoolean(ARG_SHOW_ANIMATE, revealSetting != null);
        args.putSerializable(ARG_REVEAL_SETTING, revealSetting);
        args.putInt(ARG_CATEGORY_COUNT, categoryCount);
        // A null condition is stored as null; onCreate replaces it with a new one.
        args.putSerializable(ARG_SEARCH_CONDITION, condition);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The filter count starts at zero whatever filters the given condition already holds.
     */
    public static TicketSearchFragment newAnimatedInstance(RevealAnimationSetting revealSetting, SearchCondition condition) {
        return newInstanceWithCategoryCount(revealSetting, 0, condition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments keep the condition object, so the filters set here are saved with them.
        condition = (SearchCondition) getArguments().getSerializable(ARG_SEARCH_CONDITION);
        if (condition == null) {
            condition = new SearchCondition();
            getArguments().putSerializable(ARG_SEARCH_CONDITION, condition);
        }
        // max is the per-request item count. It is set to PAGE_SIZE on every create, so a
        // condition passed in cannot change the page size.
        condition.setMax(PAGE_SIZE);

        // The service carries the user's session; one service is made per fragment and handed to
        // the factory for every data source it builds.
        ApiService apiService = ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()));
        dataSourceFactory = new CourseDataSourceFactory(condition, apiService, NETWORK_EXECUTOR);
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE)
                // The next page is asked for when the user scrolls near the end of the list.
                .setPrefetchDistance(PREFETCH_DISTANCE)
                .setEnablePlaceholders(false)
                .build();
        // LiveData only computes once it has an active observer, so the first data source and
        // first page are made after onViewCreated starts observing.
        saleItems = new LivePagedListBuilder<Integer, SaleItem>(dataSourceFactory, config)
                .setFetchExecutor(NETWORK_EXECUTOR)
                .build();
        // switchMap drops the old source's state when the factory posts a new one, so the adapter
        // only sees the state of the search now running.
        loadState = Transformations.switchMap(dataSourceFactory.getResultLive(),
                source -> ((SaleItemDataSource) source).getLoadState());
        initialState = Transformations.switchMap(dataSourceFactory.getResultLive(),
                source -> ((SaleItemDataSource) source).getInitialState());
        // Each newly posted data source is checked against reloadPending. Invalidating it makes
        // the paged list ask the factory for another, which reads the condition as it is by then.
        dataSourceFactory.getResultLive().observe(this, source -> {
            if (reloadPending) {
                reloadPending = false;
                ((SaleItemDataSource) source).invalidate();
            }
        });

        // The opening search is logged once per fragment creation; later changes are logged
        // through search.
        MixpanelUtility.trackSearchExecuted(getActivity().getApplication(), condition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // A category name in the condition replaces the default title.
        String title = condition.getCategoryName();
        toolbar.setTitle(title != null ? title : getString(R.string.ticket_search_title));

        // These three read the condition to show its current values and install the listeners that
        // change it, so they rely on onCreate having set condition.
        setupPlaceViews(view);
        setupDateAndOrder(view);
        setupFilterPanel(view);

        totalText = view.findViewById(R.id.tv_search_total);
        emptyText = view.findViewById(R.id.tv_search_empty);

        // Row taps open the ticket page; the adapter's retry callback asks the current data source
        // to retry.
        SaleItemListAdapter adapter = new SaleItemListAdapter(this::openTicketDetail, this::retry);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_sale_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Observed with the view's lifecycle, so the observers end with the view and are added
        // again when the view is made again from the back stack.
        saleItems.observe(getViewLifecycleOwner(), adapter::submitList);
        loadState.observe(getViewLifecycleOwner(), adapter::setLoadState);
        initialState.observe(getViewLifecycleOwner(), state -> {
            // A new search hides the old "nothing found" until its own total arrives.
            if (state.getState() == LoadingStatus.RUNNING) {
                emptyText.setVisibility(View.GONE);
            }
        });

        // The flag stays in the arguments, so making the view again, for example after coming back
        // from the back stack, runs the reveal again.
        if (getArguments().getBoolean(ARG_SHOW_ANIMATE)) {
            startReveal(view, (RevealAnimationSetting) getArguments().getSerializable(ARG_REVEAL_SETTING));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Totals are received only while the fragment is started; one posted while it is stopped
        // is missed and the text keeps its last value.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A ticket was bought on the ticket page: what is left has changed.
        if (requestCode == 3990 && resultCode == Activity.RESULT_OK) {
            // reload rather than search: the data on the server changed, not the condition, so
            // nothing is logged.
            reload();
        }
    }

    /**
     * SaleItemDataSource posts the total of each first page as the action; other actions are not
     * numbers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAction(EventBusAction action) {
        // Parsing tells a total from any other action: "0" shows a total of zero and the empty
        // text, while a non-numeric action returns here with nothing changed.
        int total;
        try {
            total = Integer.parseInt(action.getAction());
        } catch (NumberFormatException e) {
            return;
        }
        // Set only here, so until the first total of a new search arrives the text still shows the
        // previous search's number.
        totalText.setText(getString(R.string.search_total, total));
        emptyText.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCoursePicked(String courseName) {
        // Called by CoursePickerDialog once a course is chosen; the name goes into the condition
        // and onto the button, and a new search starts at once.
        condition.setCourseName(courseName);
        courseButton.setText(courseName);
        search();
    }

    /**
     * Search by area (a region list) or by course (a course picker).
     */
    private void setupPlaceViews(View view) {
        Spinner areaSpinner = view.findViewById(R.id.spinner_area);
        courseButton = view.findViewById(R.id.btn_course_name);
        RadioGroup searchTypeGroup = view.findViewById(R.id.rg_search_type);

        // The radio group, spinner and course button start from the condition's search type; only
        // one of the spinner and the course button is visible at a time.
        boolean byCourse = condition.getSearchType() == SearchCondition.SEARCH_TYPE_COURSE;
        searchTypeGroup.check(byCourse ? R.id.rb_search_course : R.id.rb_search_area);
        areaSpinner.setVisibility(byCourse ? View.GONE : View.VISIBLE);
        courseButton.setVisibility(byCourse ? View.VISIBLE : View.GONE);
        // Switching type starts a search right away, even before a course has been picked.
        searchTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            boolean course = checkedId == R.id.rb_search_course;
            condition.setSearchType(course ? SearchCondition.SEARCH_TYPE_COURSE : SearchCondition.SEARCH_TYPE_AREA);
            areaSpinner.setVisibility(course ? View.GONE : View.VISIBLE);
            courseButton.setVisibility(course ? View.VISIBLE : View.GONE);
            search();
        });

        String selectedArea = condition.getSelectedArea();
        areaSpinner.setAdapter(spinnerAdapter(AREAS));
        // An area not in AREAS, null included, gives index -1, which Math.max turns into position
        // 0, AREAS[0].
        areaSpinner.setSelection(Math.max(0, Arrays.asList(AREAS).indexOf(selectedArea)));
        areaSpinner.setOnItemSelectedListener(new SpinnerListener(position -> {
            // A null area counts as AREA_ALL, so the spinner's first report of position 0 for a
            // condition with no area set is not taken as a change and starts no search.
            String current = condition.getSelectedArea() == null ? SearchCondition.AREA_ALL : condition.getSelectedArea();
            if (!AREAS[position].equals(current)) {
                condition.setSelectedArea(AREAS[position]);
                search();
            }
        }));

        String courseName = condition.getCourseName();
        // The button shows the chosen course or, with none chosen, a prompt.
        courseButton.setText(courseName != null ? courseName : getString(R.string.search_choose_course));
        courseButton.setOnClickListener(v -> {
            // The partner course names the home page loaded into the screen's view model.
            CourseViewModel courseViewModel = ViewModelProviders.of(getActivity()).get(CourseViewModel.class);
            // getValue is read at the tap, so the dialog gets whatever names the view model holds
            // at that moment.
            CoursePickerDialog dialog = CoursePickerDialog.newInstance((String[]) courseViewModel.getCourseNames().getValue());
            // Links the dialog to this fragment, which implements its CoursePickerListener.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), CoursePickerDialog.class.getName());
        });
    }

    private void setupDateAndOrder(View view) {
        dateButton = view.findViewById(R.id.btn_tee_off_date);
        showDate();
        dateButton.setOnClickListener(v -> pickDate());

        Spinner playersSpinner = view.findViewById(R.id.spinner_players);
        playersSpinner.setAdapter(spinnerAdapter(getResources().getStringArray(R.array.search_players)));
        // The stored count is used directly as the position; a count of 2 selects the third entry.
        playersSpinner.setSelection(condition.getPlayersCount());
        playersSpinner.setOnItemSelectedListener(new SpinnerListener(position -> {
            // The list runs from "any" (0) to 4 players, so the position is the count.
            if (position != condition.getPlayersCount()) {
                condition.setPlayersCount(position);
                search();
            }
        }));

        Spinner orderSpinner = view.findViewById(R.id.spinner_order);
        orderSpinner.setAdapter(spinnerAdapter(getResources().getStringArray(R.array.search_orders)));
        // An order not in ORDERS selects position 0; when the spinner then reports it, ORDERS[0]
        // differs from the stored order, so the listener writes it into the condition and
        // searches.
        orderSpinner.setSelection(Math.max(0, Arrays.asList(ORDERS).indexOf(condition.getOrder())));
        orderSpinner.setOnItemSelectedListener(new SpinnerListener(position -> {
            if (!ORDERS[position].equals(condition.getOrder())) {
                condition.setOrder(ORDERS[position]);
                search();
            }
        }));
    }

    private void pickDate() {
        // The picker opens on the condition's date when it parses, otherwise on today.
        Calendar calendar = Calendar.getInstance();
        java.util.Date date = WelnenixUtility.getDateByString(condition.getTeeOffDate());
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            // Calendar months start at 0, hence month + 1: a picked month of 2 is stored as 03,
            // with a four-digit year and two-digit day.
            condition.setTeeOffDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            showDate();
            search();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The neutral button clears the date so the search covers any date, and also searches.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.search_any_date), (d, which) -> {
            condition.setTeeOffDate(null);
            showDate();
            search();
        });
        dialog.show();
    }

    private void showDate() {
        String teeOffDate = condition.getTeeOffDate();
        // With no date the button reads as any date.
        dateButton.setText(teeOffDate != null ? teeOffDate : getString(R.string.search_any_date));
    }

    /**
     * The filter button opens and closes the panel; its count is the filters now set.
     */
    private void setupFilterPanel(View view) {
        filterButton = view.findViewById(R.id.btn_filter);
        filterPanel = view.findViewById(R.id.layout_filter_panel);
        // The count comes from the arguments, which each apply updates, so a view made again shows
        // the last applied count rather than one worked out from the condition.
        showFilterCount(getArguments().getInt(ARG_CATEGORY_COUNT));
        filterButton.setOnClickListener(v ->
                filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        EditText priceMinText = view.findViewById(R.id.et_price_min);
        EditText priceMaxText = view.findViewById(R.id.et_price_max);
        // A minimum of 0 leaves the field empty, matching apply, which stores an empty field as 0;
        // a null maximum likewise leaves its field empty.
        if (condition.getPriceMin() > 0) {
            priceMinText.setText(String.valueOf(condition.getPriceMin()));
        }
        if (condition.getPriceMax() != null) {
            priceMaxText.setText(String.valueOf(condition.getPriceMax()));
        }

        // A null label list leaves every box unchecked.
        ArrayList<String> includeLabel = condition.getIncludeLabel();
        for (int i = 0; i < LABELS.length; i++) {
            CheckBox checkBox = view.findViewById(LABEL_BOXES[i]);
            checkBox.setChecked(includeLabel != null && includeLabel.contains(LABELS[i]));
        }

        RadioGroup birdGroup = view.findViewById(R.id.rg_bird);
        // Early bird is tested first, so it wins over a late-bird type.
        if (condition.isEarlyBird()) {
            birdGroup.check(R.id.rb_early_bird);
        } else if (SearchCondition.TYPE_LATE_BIRD.equals(condition.getType())) {
            birdGroup.check(R.id.rb_late_bird);
        } else {
            birdGroup.check(R.id.rb_bird_any);
        }

        // Nothing reaches the condition until Apply is pressed; edits and checks before that only
        // change the views.
        view.findViewById(R.id.btn_apply_filter).setOnClickListener(v -> {
            String priceMin = priceMinText.getText().toString().trim();
            String priceMax = priceMaxText.getText().toString().trim();
            // Blank fields reset the bounds: the minimum to 0 and the maximum to null.
            condition.setPriceMin(priceMin.isEmpty() ? 0 : Integer.parseInt(priceMin));
            condition.setPriceMax(priceMax.isEmpty() ? null : Integer.valueOf(priceMax));

            // A fresh list replaces the old one, so unchecking every box stores an empty list.
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < LABELS.length; i++) {
                if (((CheckBox) view.findViewById(LABEL_BOXES[i])).isChecked()) {
                    labels.add(LABELS[i]);
                }
            }
            condition.setIncludeLabel(labels);

            // Early bird is stored through the category and late bird through the type; choosing
            // either clears the other, and any other choice clears both.
            int bird = birdGroup.getCheckedRadioButtonId();
            if (bird == R.id.rb_early_bird) {
                condition.setEarlyBirdCategory();
            } else {
                condition.setCategoryId(null);
            }
            condition.setType(bird == R.id.rb_late_bird ? SearchCondition.TYPE_LATE_BIRD : null);

            // Written back into the arguments so a view made again starts from this count.
            int filterCount = WelnenixUtility.getFilterCount(condition);
            getArguments().putInt(ARG_CATEGORY_COUNT, filterCount);
            showFilterCount(filterCount);
            filterPanel.setVisibility(View.GONE);
            search();
        });
    }

    private void showFilterCount(int filterCount) {
        filterButton.setText(getString(R.string.search_filter_count, filterCount));
    }

    private ArrayAdapter<String> spinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The circle grows from the tapped view's centre until it covers the screen it came from.
     */
    private void startReveal(View view, RevealAnimationSetting setting) {
        // The reveal waits for the view's first layout, when it has a size; the listener removes
        // itself so later layouts do not start it again.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                // The diagonal of the setting's width and height is the farthest a corner can be
                // from a centre inside that area, so a circle of that radius covers it; a 3 by 4
                // area gives 5.
                float radius = (float) Math.hypot(setting.getWidth(), setting.getHeight());
                Animator reveal = ViewAnimationUtils.createCircularReveal(v, setting.getCenterX(), setting.getCenterY(), 0, radius);
                reveal.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                reveal.start();
            }
        });
    }

    private void openTicketDetail(SaleItem saleItem) {
        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        intent.putExtra("ARG_SALE_ITEM", saleItem);
        // 3990 is the request code onActivityResult checks to reload when the ticket page returns
        // RESULT_OK.
        startActivityForResult(intent, 3990);
        // Called right after starting the activity so these animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_not_move);
    }

    private void retry() {
        SaleItemDataSource dataSource = (SaleItemDataSource) dataSourceFactory.getResultLive().getValue();
        // With no data source yet there is nothing to retry, so the tap does nothing.
        if (dataSource != null) {
            dataSource.retry();
        }
    }

    private void search() {
        // Every user-made change goes through here, so each one is logged before the reload.
        MixpanelUtility.trackSearchExecuted(getActivity().getApplication(), condition);
        reload();
    }

    /**
     * A new data source starts again from the first page with the condition as it is now. While
     * the next one is still on its way (the factory posts it), it may have read the condition
     * before this change, so it is invalidated as it arrives.
     */
    private void reload() {
        SaleItemDataSource dataSource = (SaleItemDataSource) dataSourceFactory.getResultLive().getValue();
        // Several changes made before the next source arrives only set the flag, so together they
        // cause one extra invalidation, not one each.
        if (dataSource == null || dataSource.isInvalid()) {
            reloadPending = true;
        } else {
            dataSource.invalidate();
        }
    }

    /**
     * Spinners report their first selection too; each listener acts only on a real change.
     */
    private static class SpinnerListener implements AdapterView.OnItemSelectedListener {
        private final PositionAction action;

        SpinnerListener(PositionAction action) {
            this.action = action;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Forwards every report, the first one included; the test for a real change lives in
            // each PositionAction.
            action.onPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * A one-method callback so each spinner's lambda receives just the position.
     */
    private interface PositionAction {
        void onPosition(int position);
    }
}
