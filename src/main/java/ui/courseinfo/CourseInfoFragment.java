/*
 * Shows one course's details, fetched by ID from the API, with a map, an optional YouTube flyover
 * video, a horizontal ticket list and a favorite toggle. onViewCreated sets up the views and a
 * child map fragment, then enqueues the course request; its success callback stores courseInfo and
 * fills the views through bindAllViews. courseInfo is shared by the binders, the click listeners
 * and the map code, and the map is centred by whichever of onMapReady and the fetch finishes
 * second. Ticket taps and the search button open TicketSearchFragment through the host activity,
 * while the favorite button posts the toggled state and redraws from the server's reply.
 */
package ui.courseinfo;

import api.callback.ApiCallback;

import app.booking.TextLoadingIndicator;

import app.course.TicketSearchFragment;

import api.request.CourseRequests;
import api.request.FavoriteRequests;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapsInitializer;

import com.google.android.gms.maps.model.MarkerOptions;

import ui.adapter.TicketAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.Tickets;
import welnenix.com.tw.golfacestore.api.response.CourseInfoResponse;
import welnenix.com.tw.golfacestore.api.response.SetFavoriteCourseResponse;
import welnenix.com.tw.golfacestore.custom_view.ReadMoreTextView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.RevealAnimationSetting;
import welnenix.com.tw.golfacestore.utility.SearchCondition;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Response;

public class CourseInfoFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "CourseInfoFragment";
    private String courseId;
    private CourseInfo courseInfo;
    /**
     * googleMap is null until onMapReady runs, and again after onDestroy; moveMapToCourse checks
     * it before use.
     */
    private GoogleMap googleMap;
    private AVLoadingIndicatorView loadingIndicator;
    private NestedScrollView scrollView;
    /**
     * ticketAdapter lives as long as the fragment, not its view, so initViews reuses it when the
     * view is rebuilt.
     */
    private TicketAdapter ticketAdapter;
    private RecyclerView recyclerView;
    /**
     * favoriteButton is assigned only in bindCourseDetails, so it stays null until the first
     * successful bind.
     */
    private FloatingActionButton favoriteButton;

    private final TicketAdapter.TicketViewHolder.OnItemClickListener ticketClickListener =
            new TicketAdapter.TicketViewHolder.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // A tap opens a search only when the ticket exists and its total is above
                    // zero; otherwise it is ignored and nothing is tracked.
                    Tickets ticket = ticketAdapter.getTicket(position);
                    if (ticket == null) {
                        return;
                    }
                    int total = ticket.getTotal();
                    if (total <= 0) {
                        return;
                    }
                    String date = ticket.getDate();
                    Log.v(TAG, "date = " + date);
                    MixpanelUtility.trackCourseInfoOtherDateClicked(getActivity().getApplication(),
                            courseInfo.getName(), date);
                    // The search carries type 2, the course name and this ticket's date. The
                    // reveal starts from the ticket list, and the cast requires a
                    // WelnenixStoreActivity host.
                    SearchCondition searchCondition = new SearchCondition();
                    searchCondition.setSearchType(2);
                    searchCondition.setCourseName(courseInfo.getName());
                    searchCondition.setTeeOffDate(date);
                    View anchorView = recyclerView;
                    View rootView = getView();
                    RevealAnimationSetting settings = WelnenixUtility
                            .constructRevealSettings(rootView, anchorView);
                    TicketSearchFragment fragment = TicketSearchFragment
                            .newAnimatedInstance(settings, searchCondition);
                    ((WelnenixStoreActivity) getActivity())
                            .showFragment(fragment, TicketSearchFragment.class.getName(),
                                    "back");
                }
            };

    private final View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves both the search button and the favorite button, told apart by
            // view ID. Both buttons are wired in bindCourseDetails, after courseInfo is set.
            switch (view.getId()) {
                case R.id.btn_search_ticket: {
                    MixpanelUtility.trackActionWithData(getActivity().getApplication(),
                            "Course Info Page Search More Tickets Clicked",
                            "course_name", courseInfo.getName());
                    // Unlike a ticket tap, this search sets no tee-off date, and the reveal starts
                    // from the tapped button.
                    SearchCondition searchCondition = new SearchCondition();
                    searchCondition.setSearchType(2);
                    searchCondition.setCourseName(courseInfo.getName());
                    View anchorView = view;
                    View rootView = getView();
                    RevealAnimationSetting settings = WelnenixUtility
                            .constructRevealSettings(rootView, anchorView);
                    TicketSearchFragment fragment = TicketSearchFragment
                            .newAnimatedInstance(settings, searchCondition);
                    ((WelnenixStoreActivity) getActivity())
                            .showFragment(fragment, TicketSearchFragment.class.getName(),
                                    "back");
                    break;
                }
                case R.id.btn_favorite: {
                    String userSession = WelnenixUtility.getUserSession(getActivity());
                    // Each tap builds its ApiService from the current user session.
                    ApiService apiService = ApiService.Companion.create(userSession);
                    // The request asks for the opposite of the current flag, but the local flag
                    // changes only from the server reply, so a call that does not succeed leaves
                    // the button as it was.
                    boolean newState = !courseInfo.isFavorite();
                    Call<SetFavoriteCourseResponse> call =
                            apiService.setUserFavoriteCourse(
                                    FavoriteRequests.FACTORY.build(courseId, newState));
                    call.enqueue(new ApiCallback() {

                        @Override
                        public void onServerError() {
                            // As in every callback here, nothing happens when isAdded() is false, so no
                            // toast or view work runs then.
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getActivity(), R.string.error_message_server_error,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseSuccess(Call call, Response response) {
                            if (!isAdded()) {
                                return;
                            }
                            SetFavoriteCourseResponse body =
                                    (SetFavoriteCourseResponse) response.body();
                            Log.v(TAG, "setFavoriteCourseResponse = " + body);
                            if (body == null) {
                                return;
                            }
                            // The server's flag, not newState, becomes the local state. The host
                            // activity's result is set to RESULT_OK before the button is redrawn.
                            boolean isFavorite = body.getResponse().isFavorite();
                            courseInfo.setFavorite(isFavorite);
                            getActivity().setResult(Activity.RESULT_OK);
                            updateFavoriteButton();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }
                    });
                    break;
                }
            }
        }
    };

    public static CourseInfoFragment newInstance(String courseId) {
        CourseInfoFragment fragment = new CourseInfoFragment();
        Bundle args = new Bundle();
        // The ID is stored with putSerializable and read back with getString in onCreate, which
        // works because the value is a String.
        args.putSerializable("ARG_COURSE_ID", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance has only the ID from its arguments, and courseInfo stays null until the
        // fetch in onViewCreated returns. A restored instance also gets the cached courseInfo, which is null
        // if it was saved before the fetch finished.
        if (savedInstanceState == null) {
            // getArguments() is used without a null check, so instances must come from
            // newInstance.
            Bundle args = getArguments();
            courseId = args.getString("ARG_COURSE_ID");
        } else {
            courseId = savedInstanceState.getString("ARG_COURSE_ID");
            courseInfo = (CourseInfo) savedInstanceState.getSerializable("ARG_COURSE_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the map's markers and drops the reference, so the map is not kept once the
        // fragment is destroyed.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ARG_COURSE_ID", courseId);
        // A restored courseInfo lets onMapReady place the map before the refetch in onViewCreated returns.
        outState.putSerializable("ARG_COURSE_INFO", courseInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first because the map touch callback and the request callbacks use
        // scrollView and loadingIndicator. The course is fetched on every view creation, even when
        // courseInfo was restored.
        initViews(view);
        setupMapFragment();
        String userSession = WelnenixUtility.getUserSession(getActivity());
        ApiService apiService = ApiService.Companion.create(userSession);
        Call<CourseInfoResponse> courseInfoCall =
                apiService.getCourseInfo(CourseRequests.FACTORY.build(courseId));
        courseInfoCall.enqueue(new ApiCallback() {

            @Override
            public void onServerError() {
                if (!isAdded()) {
                    return;
                }
                // On a server error or failure only the indicator is hidden; the scroll view stays
                // INVISIBLE from initViews, so no content is shown.
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onResponseSuccess(Call call, Response response) {
                if (!isAdded()) {
                    return;
                }
                loadingIndicator.setVisibility(View.GONE);
                // The content is made visible before the body is checked, so a null body leaves a
                // visible but unbound page.
                scrollView.setVisibility(View.VISIBLE);
                CourseInfoResponse courseInfoResponse = (CourseInfoResponse) response.body();
                if (courseInfoResponse == null) {
                    return;
                }
                courseInfo = courseInfoResponse.getResponse();
                MixpanelUtility.trackCourseInfoViewed(getActivity().getApplication(), courseInfo);
                // bindAllViews fills the page. moveMapToCourse then centres the map, or returns if
                // onMapReady has not run yet, in which case onMapReady does it later.
                bindAllViews();
                moveMapToCourse();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Skipped when getView() gives no view. bindCourseDetails must run before updateFavoriteButton
     * because it assigns favoriteButton.
     */
    private void bindAllViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView notesView = (TextView) view.findViewById(R.id.txt_notes);
        notesView.setText(String.format(getString(R.string.event_notes_template), courseInfo.getNotes()));
        bindCourseDetails(view);
        bindEventInfo(view);
        bindTickets();
        bindFlyoverVideo(view);
        updateFavoriteButton();
    }

    /**
     * Needs courseInfo and favoriteButton set. The button is shown only when isLoginWelnenix is
     * true, and its icon follows the current favorite flag.
     */
    private void updateFavoriteButton() {
        Activity activity = getActivity();
        if (WelnenixUtility.isLoginWelnenix(activity)) {
            favoriteButton.setVisibility(View.VISIBLE);
            if (courseInfo.isFavorite()) {
                Drawable favoriteDrawable = ContextCompat.getDrawable(
                        getActivity(), R.drawable.button_favorite_selected);
                favoriteButton.setImageDrawable(favoriteDrawable);
            } else {
                Drawable notFavoriteDrawable = ContextCompat.getDrawable(
                        getActivity(), R.drawable.button_favorite);
                favoriteButton.setImageDrawable(notFavoriteDrawable);
            }
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    private void moveMapToCourse() {
        // The fetch can finish before the map is ready. In that case the call returns here, and
        // onMapReady repeats it because courseInfo is then set.
        if (googleMap == null) {
            Log.e(TAG, "google map = null");
            return;
        }
        double latitude = courseInfo.getCourseLat();
        double longitude = courseInfo.getCourseLong();
        // Bad coordinates skip both the marker and the camera move, so the map keeps its current
        // position.
        if (!isValidLocation(latitude, longitude)) {
            Log.e(TAG,
                    "invalid course location, latitude = " + latitude + " , longitude = " +
                            longitude);
            return;
        }
        Log.v(TAG, "latitude = " + latitude + " , longitude = " + longitude);
        LatLng location = new LatLng(latitude, longitude);
        moveCameraToLocation(location);
    }

    private void bindTickets() {
        // Replaces the adapter's tickets with the course's list on every successful fetch.
        ArrayList<Tickets> tickets = courseInfo.getTicketsList();
        ticketAdapter.setTickets(tickets);
    }

    private void bindFlyoverVideo(View view) {
        ArrayList<String> flyoverVideoLink = courseInfo.getFlyOverVideoYoutube();
        ArrayList<String> flyoverVideoId = courseInfo.getFlyOverVideoYoutubeIDs();
        LinearLayout flyoverLayout = (LinearLayout) view.findViewById(R.id.layout_flyover_video);
        // A null result hides the flyover layout. Otherwise the chosen value is passed to
        // playFlyoverVideo, which runs it through WelnenixUtility.getYoutubeVideoId.
        String flyoverVideoUrl = pickFlyoverVideoId(flyoverVideoId, flyoverVideoLink);
        if (flyoverVideoUrl != null) { // Found flyover video
            flyoverLayout.setVisibility(View.VISIBLE);
            Log.v(TAG, "flyoverVideo = " + flyoverVideoUrl);
            playFlyoverVideo(view, flyoverVideoUrl);
        } else {
            flyoverLayout.setVisibility(View.GONE);
        }
    }

    private String pickFlyoverVideoId(ArrayList<String> flyoverVideoId,
                                      ArrayList<String> flyoverVideoLink) {
        // Prefers the first entry of the ID list, then the first link, skipping null or empty
        // lists. For an empty ID list and a link list [L], L is returned, and null means neither
        // list has an entry.
        if (flyoverVideoId != null && flyoverVideoId.size() > 0) {
            return flyoverVideoId.get(0);
        }
        if (flyoverVideoLink != null && flyoverVideoLink.size() > 0) {
            return flyoverVideoLink.get(0);
        }
        return null;
    }

    private void setupMapFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A new map fragment replaces any earlier one in layout_map each time the view is created.
        MapFragment mapFragment = MapFragment.newInstance();
        transaction.replace(R.id.layout_map, mapFragment).commit();
        // commit() only schedules the transaction, so both callbacks are set before the child
        // fragment is attached.
        mapFragment.setMapReadyCallback(this);
        mapFragment.setOnTouchCallback(() -> {
            // Touching the map stops the NestedScrollView from intercepting the gesture, so drags
            // move the map instead of scrolling the page.
            scrollView.requestDisallowInterceptTouchEvent(true);
        });
    }

    private void initViews(View view) {
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading_indicator);
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        // The content stays INVISIBLE until the course request succeeds.
        scrollView.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_tickets);
        Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayout.HORIZONTAL);
        // If the drawable is missing, the DividerItemDecoration keeps its default divider.
        if (verticalDivider != null) {
            itemDecoration.setDrawable(verticalDivider);
        }
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter and its click listener are made once per fragment. A rebuilt view has a new
        // RecyclerView whose adapter is null, so the same adapter is attached again.
        if (ticketAdapter == null) {
            ticketAdapter = new TicketAdapter(getActivity());
            ticketAdapter.setOnItemClickListener(ticketClickListener);
        }
        if (recyclerView.getAdapter() == null) { // first time setup
            recyclerView.setAdapter(ticketAdapter);
        }
    }

    private void bindCourseDetails(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The cast requires an AppCompatActivity host, and the toolbar from this layout becomes
        // its action bar.
        appCompatActivity.setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        // A single space keeps the collapsing toolbar's title visually blank; the course name goes
        // into txt_course_name instead.
        collapsingToolbar.setTitle(" ");
        AutofitTextView txtName = (AutofitTextView) view.findViewById(R.id.txt_course_name);
        txtName.setText(courseInfo.getName());
        TextView txtBriefDescription =
                (TextView) view.findViewById(R.id.txt_brief_description);
        txtBriefDescription.setText(courseInfo.getBriefDescription());
        // A description that is empty or only whitespace hides its view.
        if (txtBriefDescription.getText().toString().trim().isEmpty()) {
            txtBriefDescription.setVisibility(View.GONE);
        }
        ImageView img = (ImageView) view.findViewById(R.id.img_course);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this)
                .load(courseInfo.getCourseImage())
                .into(img);
        TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
        txtAddress.setText(courseInfo.getAddress());
        TextView txtPhone = (TextView) view.findViewById(R.id.txt_phone);
        txtPhone.setText(courseInfo.getPhone());
        TextView txtHoles = (TextView) view.findViewById(R.id.txt_holes_count);
        txtHoles.setText(String.format(getString(R.string.holes_template),
                Integer.toString(courseInfo.getHolesCount())));
        TextView txtArea = (TextView) view.findViewById(R.id.txt_area);
        txtArea.setText(courseInfo.getArea());
        ReadMoreTextView txtDescription =
                (ReadMoreTextView) view.findViewById(R.id.txt_description);
        txtDescription.setReadMoreText(courseInfo.getDescription());
        View btnSearchTicket = view.findViewById(R.id.btn_search_ticket);
        btnSearchTicket.setOnClickListener(favoriteClickListener);
        favoriteButton = (FloatingActionButton) view.findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(favoriteClickListener);
        TextView txtWeekdaysPrice = (TextView) view.findViewById(R.id.txt_weekdays_price);
        String weekdaysPrice = courseInfo.getWeekdaysPrice();
        // Each price is parsed as a whole number after trimming. For example, " 1200 " becomes
        // 1200, is passed through getLocaleCurrencyFormat and fills price_from_template, while
        // "1,200" throws NumberFormatException and is shown unchanged.
        try {
            String template = getString(R.string.price_from_template);
            weekdaysPrice = String.format(template,
                    WelnenixUtility.getLocaleCurrencyFormat(Integer.parseInt(weekdaysPrice.trim())));
            txtWeekdaysPrice.setText(weekdaysPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtWeekdaysPrice.setText(weekdaysPrice);
        }
        TextView txtWeekendsPrice = (TextView) view.findViewById(R.id.txt_weekends_price);
        String weekendsPrice = courseInfo.getWeekendsPrice();
        try {
            String template = getString(R.string.price_to_template);
            weekendsPrice = String.format(template,
                    WelnenixUtility.getLocaleCurrencyFormat(Integer.parseInt(weekendsPrice.trim())));
            txtWeekendsPrice.setText(weekendsPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtWeekendsPrice.setText(weekendsPrice);
        }
        TextView txtCaddyPrice = (TextView) view.findViewById(R.id.txt_caddy_price);
        String caddyPrice = courseInfo.getCaddyPrice();
        try {
            // Caddy and cart prices use the same parse-or-raw fallback, but with no template
            // around the formatted number.
            txtCaddyPrice.setText(
                    WelnenixUtility.getLocaleCurrencyFormat(Integer.parseInt(caddyPrice.trim())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtCaddyPrice.setText(caddyPrice);
        }
        TextView txtCartPrice = (TextView) view.findViewById(R.id.txt_cart_price);
        String cartPrice = courseInfo.getCartPrice();
        try {
            txtCartPrice.setText(
                    WelnenixUtility.getLocaleCurrencyFormat(Integer.parseInt(cartPrice.trim())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtCartPrice.setText(cartPrice);
        }
    }

    private void bindEventInfo(View view) {
        EventInfo eventInfo = courseInfo.getEventInfo();
        // Without event info the method returns before touching layout_event_info, so that layout
        // keeps the visibility it already had.
        if (eventInfo == null) {
            return;
        }
        LinearLayout eventLayout =
                (LinearLayout) view.findViewById(R.id.layout_event_info);
        eventLayout.setVisibility(View.VISIBLE);
        TextView txtEventName = (TextView) view.findViewById(R.id.txt_event_name);
        txtEventName.setText(eventInfo.getName());
        HtmlTextView txtEventDescription =
                (HtmlTextView) view.findViewById(R.id.txt_event_description);
        String eventDescription = eventInfo.getDescription();
        // The description and the slogan are rendered as HTML, and each one that is null hides its
        // own view.
        if (eventDescription != null) {
            txtEventDescription.setHtml(eventDescription);
        } else {
            txtEventDescription.setVisibility(View.GONE);
        }
        HtmlTextView txtWelnenixAgentSlogan =
                (HtmlTextView) view.findViewById(R.id.txt_welnenix_agent_slogan);
        String agentSlogan = eventInfo.getWelnenixAgentSlogan();
        if (agentSlogan != null) {
            txtWelnenixAgentSlogan.setHtml(agentSlogan);
        } else {
            txtWelnenixAgentSlogan.setVisibility(View.GONE);
        }
    }

    private boolean isValidLocation(double latitude, double longitude) {
        // NaN, out-of-range values and the exact point (0.0, 0.0) all fail. For example, (25.0,
        // 121.5) passes, (95.0, 10.0) fails on latitude, and (0.0, 10.0) still passes.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        if (latitude < -90 || latitude > 90) {
            return false;
        }
        if (longitude < -180 || longitude > 180) {
            return false;
        }
        if (latitude == 0.0 && longitude == 0.0) {
            return false;
        }
        return true;
    }

    // MapReadyCallback implementation

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getActivity());
        Log.v(TAG, "onMapReady = " + googleMap);
        // The map is stored so a later successful fetch can centre it. If courseInfo is already
        // set, from saved state or an earlier fetch, the camera moves at once.
        this.googleMap = googleMap;
        googleMap.setMapType(1);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        if (courseInfo != null) {
            moveMapToCourse();
        }
    }

    private void moveCameraToLocation(LatLng location) {
        // The zoom is always 14. clear() first removes any earlier marker so only one stays, and
        // moveCamera jumps to the position without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(14f)
                .build();
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(location));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "requestCode = " + requestCode + " , resultCode = " + resultCode);
        switch (requestCode) {
            // Only request code 3990 is handled. When that child returns RESULT_OK, the host
            // activity is finished with RESULT_OK; other codes and results are ignored.
            case 3990: {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
            }
        }
    }

    private void playFlyoverVideo(View view, String flyoverVideoUrl) {
        String videoId = WelnenixUtility.getYoutubeVideoId(flyoverVideoUrl);
        YouTubePlayerView youTubePlayerView =
                (YouTubePlayerView) view.findViewById(R.id.youtube_player_view);
        // Adding the player view as an observer ties it to the lifecycle of the fragment's view.
        getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {

            @Override
            public void onReady(YouTubePlayer player) {
                // Loads the video from 0 seconds once the player reports that it is ready.
                player.loadVideo(videoId, 0.0f);
            }
        });
    }
}
