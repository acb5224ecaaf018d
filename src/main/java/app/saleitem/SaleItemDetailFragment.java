/*
 * Shows the full detail screen for one sale item, which arrives either as a serialized object or
 * as an id alone. onCreate restores the item and id from the arguments or from saved state.
 * onViewCreated then wires the toolbar and buttons, attaches a child map fragment, and asks the
 * server for the full item. If an item was passed in, its header is drawn at once. When the
 * response arrives, a status other than ONSALE ends in an exit dialog; otherwise every section is
 * bound and the hidden scroll view is revealed. The map camera is placed by whichever of the
 * map-ready callback and the server response comes second.
 */
package app.saleitem;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import api.request.SaleItemRequest;

import app.booking.TextLoadingIndicator;

import app.course.TicketSearchFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.Introduction;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.SaleItemList;
import welnenix.com.tw.golfacestore.api.data_class.SmartCart;
import welnenix.com.tw.golfacestore.api.data_class.SmartCartUrl;
import welnenix.com.tw.golfacestore.api.response.SaleItemInfoResponse;
import welnenix.com.tw.golfacestore.custom_view.ReadMoreTextView;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.RevealAnimationSetting;
import welnenix.com.tw.golfacestore.utility.SearchCondition;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapsInitializer;

import com.google.android.gms.maps.model.MarkerOptions;

import api.callback.ApiCallback;

import ui.courseinfo.MapFragment;

import java.io.Serializable;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so the child map fragment can hand its GoogleMap back to this
 * fragment through onMapReady.
 */
public class SaleItemDetailFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = "SaleItemDetailFragment";

    /**
     * Null until it is supplied by the arguments, saved state or a server response; a successful
     * response replaces it with the server's copy, and onSaveInstanceState persists it.
     */
    private SaleItem saleItem;
    /**
     * Overwritten from saleItem in loadTicketInfo whenever an item is present; if it is still null
     * there, no request is made.
     */
    private String saleItemId;

    /**
     * Kept INVISIBLE from setupToolbar until showContent, so the page only appears after the
     * server data has been bound.
     */
    private NestedScrollView scrollView;
    /**
     * Doubles as a busy flag: clickListener ignores every click while this indicator is visible,
     * and only the server callbacks hide it.
     */
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Set in onMapReady and cleared in onDestroyView; updateMapLocation does nothing while it is
     * null.
     */
    private GoogleMap googleMap;
    /**
     * Holds the open course sheet between the tap that creates it and the option tap that
     * dismisses it; each option sets it back to null.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Created once on the first bind and kept afterwards, so the show-more button can call
     * enableShowAll on the same instance the list uses.
     */
    private SaleItemAdapter todayAdapter;

    /**
     * One listener serves the toolbar buttons and the bottom-sheet options, choosing by view id;
     * no click has any effect until the loading indicator is hidden by a server callback.
     */
    private final View.OnClickListener clickListener = view -> {
        if (loadingIndicator.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_book_now:
                // The request code 1102 is matched in onActivityResult, which closes this screen
                // when the purchase returns RESULT_OK.
                Intent intent = new Intent(getActivity(), TicketConfirmActivity.class);
                intent.putExtra("ARG_SALE_ITEM_CONTENT", saleItem);
                startActivityForResult(intent, 1102);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_move);
                break;
            case R.id.fab:
                // Shares the item's website URL with the promotion text through the shared
                // utility's share action.
                WelnenixUtility.shareAction(getActivity(), getString(R.string.share_promotion_content), saleItem.getWebsiteURL());
                break;
            case R.id.ticket_cancel_group:
                // bottom sheet with map, course search, call and cancel options
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_course_info, null);
                TextView locationTextView = sheetView.findViewById(R.id.tv_bottom_sheet_location);
                locationTextView.setOnClickListener(clickListenerOf(this));
                TextView callTextView = sheetView.findViewById(R.id.tv_bottom_sheet_call);
                // The course phone number is inserted into the localized "call" label.
                callTextView.setText(String.format(getString(R.string.call_course_phone), saleItem.getCourseInfo().getPhone()));
                callTextView.setOnClickListener(clickListenerOf(this));
                TextView poiTextView = sheetView.findViewById(R.id.tv_bottom_sheet_poi);
                poiTextView.setOnClickListener(clickListenerOf(this));
                TextView cancelTextView = sheetView.findViewById(R.id.tv_bottom_sheet_cancel);
                cancelTextView.setOnClickListener(clickListenerOf(this));
                bottomSheet = new BottomSheetDialog(getActivity());
                bottomSheet.setContentView(sheetView);
                bottomSheet.show();
                break;
            case R.id.tv_bottom_sheet_location:
                // Every sheet option dismisses the sheet and drops the reference before acting, so
                // a stale sheet is not reused on the next open.
                bottomSheet.dismiss();
                bottomSheet = null;
                // Builds a geo URI of the form latitude,longitude from the course info; setPackage
                // limits the view intent to the maps app package.
                Uri gmmIntentUri = Uri.parse("geo:" + saleItem.getCourseInfo().getCourseLat() + "," + saleItem.getCourseInfo().getCourseLong());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            case R.id.tv_bottom_sheet_poi:
                bottomSheet.dismiss();
                bottomSheet = null;

                // Search type 2 combined with the course name is passed on to the ticket search
                // screen.
                SearchCondition searchCondition = new SearchCondition();
                searchCondition.setSearchType(2);
                searchCondition.setCourseName(saleItem.getCourseInfo().getName());

                // The reveal settings come from this fragment's root and the tapped option, so the
                // search screen's reveal animation starts at the tapped option.
                RevealAnimationSetting revealAnimationSetting = WelnenixUtility.constructRevealSettings(getView(), view);
                ((WelnenixStoreActivity) getActivity()).showFragment(TicketSearchFragment.newAnimatedInstance(revealAnimationSetting, searchCondition), TicketSearchFragment.class.getName(), "back");
                break;
            case R.id.tv_bottom_sheet_call:
                bottomSheet.dismiss();
                bottomSheet = null;
                // ACTION_DIAL opens the dialer with the course number filled in but does not place
                // the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + saleItem.getCourseInfo().getPhone()));
                startActivity(dialIntent);
                break;
            case R.id.tv_section_more_btn:
                // Expands the today list to all entries, then hides the button itself; the button
                // is only wired when there are more than two items.
                todayAdapter.enableShowAll();
                view.setVisibility(View.GONE);
                break;
            case R.id.tv_bottom_sheet_cancel:
                bottomSheet.dismiss();
                bottomSheet = null;
                break;
            default:
                break;
        }
    };

    /**
     * Method reference handed to the today adapter so that taps on its rows reach
     * onTodaySaleItemClicked.
     */
    private final SaleItemAdapter.SaleItemViewHolder.OnSaleItemClickListener itemClickListener = this::onTodaySaleItemClicked;

    /**
     * Static accessor that returns the given fragment's shared clickListener; the bottom-sheet
     * options are wired through it.
     */
    private static View.OnClickListener clickListenerOf(SaleItemDetailFragment fragment) {
        return fragment.clickListener;
    }

    /**
     * Opens another of today's tickets as a new detail screen built with newInstance, so its
     * header draws at once and it then refetches by that item's id.
     */
    private void onTodaySaleItemClicked(SaleItem item) {
        // log event for tracking.
        MixpanelUtility.trackTodayOtherTicketClicked(getActivity().getApplication(), item);

        SaleItemDetailFragment itemDetailFragment = SaleItemDetailFragment.newInstance(item);
        ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(itemDetailFragment, R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right, SaleItemDetailFragment.class.getName());
    }

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment; all
     * input travels through the arguments bundle.
     */
    public SaleItemDetailFragment() {

    }

    /**
     * Passes the whole item, so loadTicketInfo can bind the header before the server answers
     * (preInitContent is true).
     */
    public static SaleItemDetailFragment newInstance(SaleItem saleItem) {
        SaleItemDetailFragment saleItemDetailFragment = new SaleItemDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("ARG_SALE_ITEM", saleItem);
        saleItemDetailFragment.setArguments(args);

        return saleItemDetailFragment;
    }

    /**
     * Passes only the id, so the header is bound inside the response callback once the item has
     * been fetched.
     */
    public static SaleItemDetailFragment newInstanceById(String saleItemId) {
        SaleItemDetailFragment saleItemDetailFragment = new SaleItemDetailFragment();

        Bundle args = new Bundle();
        args.putString("ARG_SALE_ITEM_ID", saleItemId);
        saleItemDetailFragment.setArguments(args);

        return saleItemDetailFragment;
    }

    /**
     * Installed as the map fragment's touch callback; it stops the NestedScrollView from taking
     * the gesture, so dragging inside the map pans the map instead of scrolling the page.
     */
    private void disallowParentIntercept() {
        // called by map fragment
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Opens the URL through the shared utility with the host activity as context.
     */
    private void openWebsite(String url, View view) {
        WelnenixUtility.openWebsite(getActivity(), url);
    }

    /**
     * Returns on a null view because it is also called with getView() from the asynchronous
     * response, when the view may already be gone.
     */
    private void bindHeader(View view) {
        if (view == null) {
            return;
        }
        AutofitTextView courseNameTextView = view.findViewById(R.id.tv_course_name);
        courseNameTextView.setText(saleItem.getCourseInfo().getName());
        // The closed-course message is always hidden on this screen.
        TextView courseClosedMessage = view.findViewById(R.id.tv_course_colsed_message);
        courseClosedMessage.setVisibility(View.GONE);

        ImageView courseThumbnailImageView = view.findViewById(R.id.iv_thumbnail);
        Glide.with(getActivity()).load(saleItem.getThumbnail()).into(courseThumbnailImageView);

        TextView courseTimeTextView = view.findViewById(R.id.tv_course_time);
        courseTimeTextView.setText(saleItem.getName());

        TextView courseDateTextView = view.findViewById(R.id.tv_course_date);
        String ticketInfoTime = WelnenixUtility.timeFormat(saleItem.getTeeOffDate(), saleItem.getTeeOffWeekday(), saleItem.getTeeOffTime());
        courseDateTextView.setText(ticketInfoTime);

        // Worked example for the widths below: on a 1080 px screen at density 3, the 30 dp margin
        // is 90 px, so width is 990 and each of the three price cells is 330 px wide.
        float screenWidth = WelnenixUtility.getScreenWidth(getActivity());

        // player info
        float marginDpWidth = 15.0f + 15.0f; // left + right
        int width = (int) (screenWidth - WelnenixUtility.dpToPx(getActivity(), marginDpWidth));
        int dWidth = width / 3;

        TextView playerTextView = view.findViewById(R.id.tv_player_price);
        TextView caddyTextView = view.findViewById(R.id.tv_caddy_price);
        TextView cartTextView = view.findViewById(R.id.tv_cart_price);

        playerTextView.setWidth(dWidth);
        caddyTextView.setWidth(dWidth);
        cartTextView.setWidth(dWidth);

        String totalPlayer = String.format(getString(R.string.sale_item_detail_player_price), saleItem.getGuestNumberShow());
        playerTextView.setText(totalPlayer);

        // A caddy count of zero hides the caddy cell; a cart count of zero hides the cart cell,
        // and otherwise the cart cell's icon and label depend on isSmartCart.
        if (saleItem.getCaddyNumberShow() == 0) {
            caddyTextView.setVisibility(View.GONE);
        }

        if (saleItem.getCartNumberShow() == 0) {
            cartTextView.setVisibility(View.GONE);
        } else {
            cartTextView.setVisibility(View.VISIBLE);
            if (saleItem.isSmartCart()) {
                cartTextView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.smart_cart), null, null);
                cartTextView.setText(getString(R.string.smart_cart));
            } else {
                cartTextView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.indoor_cart), null, null);
                cartTextView.setText(getString(R.string.sale_item_detail_other_price_cart));
            }
        }

        TextView trafficTextView = view.findViewById(R.id.tv_traffic);
        TextView hotelTextView = view.findViewById(R.id.tv_hotel);
        TextView mealTextView = view.findViewById(R.id.tv_meal);
        TextView productTextView = view.findViewById(R.id.tv_product);

        RelativeLayout otherInfoLayout = view.findViewById(R.id.layout_traffic);

        boolean bTrafficIcon = saleItem.getWithTraffic();
        boolean bHotelIcon = saleItem.getWithHotel();
        boolean bMealIcon = saleItem.getWithMeal();
        boolean bProductIcon = saleItem.getWithProduct();
        // The extras row is shown when at least one of traffic, hotel, meal or product is
        // included; it is hidden entirely when none are.
        if (bTrafficIcon || bHotelIcon || bMealIcon || bProductIcon) {
            // all 4 layout are shown
            if (bTrafficIcon && bHotelIcon && bMealIcon && bProductIcon) {
                int x4width = (int) (screenWidth - WelnenixUtility.dpToPx(getActivity(), marginDpWidth));
                int quarterWidth = x4width / 4;
                dWidth = quarterWidth;
            }
            trafficTextView.setWidth(dWidth);
            hotelTextView.setWidth(dWidth);
            mealTextView.setWidth(dWidth);
            productTextView.setWidth(dWidth);

            // Each flag makes its own cell visible; cells without a flag keep whatever visibility
            // the layout gives them.
            if (bTrafficIcon) {
                trafficTextView.setVisibility(View.VISIBLE);
            }

            if (bHotelIcon) {
                hotelTextView.setVisibility(View.VISIBLE);
            }

            if (bMealIcon) {
                mealTextView.setVisibility(View.VISIBLE);
            }

            if (bProductIcon) {
                productTextView.setVisibility(View.VISIBLE);
            }

            // move the loading animation down.
            RelativeLayout.LayoutParams planeParam = (RelativeLayout.LayoutParams) loadingIndicator.getLayoutParams();
            int top = (int) WelnenixUtility.dpToPx(getActivity(), 430);
            planeParam.setMargins(0, top, 0, 0);
            loadingIndicator.setLayoutParams(planeParam);
        } else {
            // no one exist, no need to show layout.
            otherInfoLayout.setVisibility(View.GONE);
        }

        EventPriceInfo eventPriceInfo = saleItem.getEventPriceInfo();

        // Price choice: without event pricing the item's minimum player price is used; with event
        // pricing the event minimum is used, falling back to the sale person price when it is 0
        // (for example 0 and 2500 gives 2500).
        int minPrice;
        if (eventPriceInfo == null) {
            minPrice = saleItem.getMinPlayerPrice();
            Log.v(TAG, "1. minPrice = " + minPrice);
        } else {
            minPrice = eventPriceInfo.getMinPlayerPrice();
            // if no min player price, here we get sale person price
            if (minPrice == 0) {
                minPrice = eventPriceInfo.getSalePersonPrice();
            }
        }

        TextView priceTextView = view.findViewById(R.id.tv_price);
        // The price is locale-formatted through the utility and then inserted into the
        // currency-prefixed string.
        String priceStr = String.format(getString(R.string.price_with_ntd_prefix), WelnenixUtility.getLocaleCurrencyFormat(minPrice));
        priceTextView.setText(priceStr);
    }

    private void bindDescription(View view) {
        TextView briefTextView = view.findViewById(R.id.tv_course_brief);
        // The brief description is wrapped in the corner brackets 「」 before it is shown.
        briefTextView.setText(String.format("「%s」", saleItem.getCourseInfo().getBriefDescription()));
        briefTextView.setVisibility(View.VISIBLE);

        ReadMoreTextView readMoreTextView = view.findViewById(R.id.tv_course_description);
        readMoreTextView.setReadMoreText(saleItem.getCourseInfo().getDescription());

        View descriptionSplit = view.findViewById(R.id.separate_line_3);
        descriptionSplit.setVisibility(View.VISIBLE);
    }

    /**
     * The utility normalizes the given value to a video id, since the caller may pass an id or a
     * URL taken from the course info.
     */
    private void loadFlyoverVideo(View view, String videoId) {
        videoId = WelnenixUtility.getYoutubeVideoId(videoId);
        YouTubePlayerView youTubePlayerView = view.findViewById(R.id.flyover_video);

        // A final copy is needed because the parameter was reassigned above and the anonymous
        // listener can capture only effectively final locals.
        final String videoIdFinal = videoId;
        // The player view is registered as an observer of the view lifecycle, so it follows this
        // fragment's view lifecycle rather than the fragment's own.
        getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // cueVideo loads the video at 0 seconds without starting playback.
                youTubePlayer.cueVideo(videoIdFinal, 0f);
            }
        });
    }

    private void loadHtmlContent(WebView webView, String data) {
        String htmlData = WelnenixUtility.getResizeHtmlData(data);
        // Loads the HTML after it has been passed through the utility's resize step, with no base
        // URL and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    private void bindWebDescription(View view) {
        String description = saleItem.getDescription();
        // A null or empty description hides the whole info section and leaves the web view
        // unloaded.
        if (description == null || description.isEmpty()) {
            View titleLayout = view.findViewById(R.id.info_layout);
            titleLayout.setVisibility(View.GONE);
            return;
        }

        WebView descriptionWebView = view.findViewById(R.id.web_view);
        setupWebView(descriptionWebView);
        loadHtmlContent(descriptionWebView, description);
    }

    private void bindProductList(View view) {
        ArrayList<Product> products = saleItem.getProductList();
        // The container is filled only when there is more than one product, and index 0 is passed
        // over; for example, three products add two product views.
        if (products != null && products.size() > 1) {
            LinearLayout productListContainer = view.findViewById(R.id.product_list);
            productListContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < products.size(); i++) {
                if (i == 0) {
                    continue;
                }
                View productView = createProductView(products.get(i));
                productListContainer.addView(productView);
            }
        }
    }

    private View createProductView(Product product) {
        String productName = product.getName();
        String productThumb = product.getThumbnail();
        String htmlData = product.getDescription();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the caller adds the returned view to the product
        // container.
        View productListItem = inflater.inflate(R.layout.item_product_detail, null, false);
        TextView productNameTextView = productListItem.findViewById(R.id.tv_product_name);
        ImageView productImageView = productListItem.findViewById(R.id.iv_product_image);
        WebView productWebView = productListItem.findViewById(R.id.wv_product_description);
        setupWebView(productWebView);

        productNameTextView.setText(productName);
        // The thumbnail is loaded only when both the URL and the image view exist, and the web
        // view only when the HTML is non-empty.
        if (productThumb != null && productImageView != null) {
            Glide.with(this).load(productThumb).into(productImageView);
        }

        if (htmlData != null && htmlData.length() > 0) {
            loadHtmlContent(productWebView, htmlData);
        }

        return productListItem;
    }

    private void bindRefundRule(View view) {
        String refundRuleHtml = saleItem.getCourseInfo().getLateBirdRefundRule();
        // A null rule leaves the refund section at its layout visibility; otherwise the HTML is
        // rendered in legacy mode into a plain TextView.
        if (refundRuleHtml == null) {
            return;
        }
        LinearLayout refundRuleLayout = view.findViewById(R.id.layout_refund_rule);
        refundRuleLayout.setVisibility(View.VISIBLE);

        TextView refundRuleTextView = view.findViewById(R.id.tv_refund_rule);
        refundRuleTextView.setText(HtmlCompat.fromHtml(refundRuleHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    private void bindSmartCart(View view) {
        // The guards return in turn on a missing item, a non-smart-cart item or a missing
        // SmartCart; once a SmartCart exists the layout is shown even if it has no introduction.
        if (saleItem == null) {
            return;
        }

        if (!saleItem.isSmartCart()) {
            return;
        }

        SmartCart smartCart = saleItem.getSmartCart();
        if (smartCart == null) {
            return;
        }

        LinearLayout smartCartLayout = view.findViewById(R.id.layout_smartcart);
        smartCartLayout.setVisibility(View.VISIBLE);

        final Introduction introduction = smartCart.getIntroduction();
        if (introduction == null) {
            return;
        }

        String smartCartTitle = introduction.getTitle();
        Log.v(TAG, "smart cart Introduction title = " + smartCartTitle);
        TextView smartCartTitleTextView = view.findViewById(R.id.tv_smartcart_title);
        smartCartTitleTextView.setText(smartCartTitle);

        String smartCartContent = introduction.getContent();
        TextView smartCartContentTextView = view.findViewById(R.id.tv_smartcart_introduction);
        smartCartContentTextView.setText(smartCartContent);

        ArrayList<SmartCartUrl> smartCartLinksUrl = introduction.getLinks();
        if (smartCartLinksUrl != null && smartCartLinksUrl.size() > 0) {
            TextView smartCartLearnMoreTextView = view.findViewById(R.id.tv_smartcart_more);
            // Only the first link is used for the learn-more tap; when there are no links the tap
            // is left unwired.
            final String urlLink = smartCartLinksUrl.get(0).getUrl();
            smartCartLearnMoreTextView.setOnClickListener(v -> openWebsite(urlLink, v));
        }

        ArrayList<SmartCartUrl> smartCartImagesUrl = introduction.getImages();
        Log.v(TAG, "smartCartImagesUrl = " + smartCartImagesUrl);
        if (smartCartImagesUrl != null) {
            LinearLayout smartCartImageContainer = view.findViewById(R.id.smartcart_images);
            // Existing images are removed first, so binding again does not duplicate them.
            if (smartCartImageContainer.getChildCount() > 0) {
                smartCartImageContainer.removeAllViews();
            }

            for (SmartCartUrl smartCartUrl : smartCartImagesUrl) {
                String url = smartCartUrl.getUrl();
                Log.v(TAG, "smartCartImagesUrl url = " + url);
                ImageView imageView = new ImageView(getActivity());
                Glide.with(getActivity()).load(url).into(imageView);
                smartCartImageContainer.addView(imageView);

                View separator = new View(getActivity());
                // Each image is followed by a full-width spacer that is 10 pixels (not dp) high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
                separator.setLayoutParams(params);
                smartCartImageContainer.addView(separator);
            }
        }
    }

    private void bindTodaySaleItems(View view) {
        SaleItemList todaySaleItemList = saleItem.getTodaySaleItemList();
        // A missing list or a total below 1 leaves the other-tickets section hidden.
        if (todaySaleItemList == null || todaySaleItemList.getTotal() < 1) {
            return;
        }

        final LinearLayout otherTicketsLayout = view.findViewById(R.id.layout_other_tickets);
        otherTicketsLayout.setVisibility(View.VISIBLE);
        RecyclerView otherTicketsRecyclerView = view.findViewById(R.id.rv_sale_item_list);
        otherTicketsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The adapter is built from the first list it sees and is attached only if the recycler
        // has none yet, so a later bind keeps the existing adapter and its show-all state.
        if (todayAdapter == null) {
            todayAdapter = new SaleItemAdapter(getActivity(), todaySaleItemList.getList());
            todayAdapter.setListener(itemClickListener);
        }

        if (otherTicketsRecyclerView.getAdapter() == null) {
            otherTicketsRecyclerView.setAdapter(todayAdapter);
        }

        ArrayList<SaleItem> saleItems = todaySaleItemList.getList();
        if (saleItems != null) {
            // The section title is the first item's date and weekday, formatted with an empty
            // time.
            String date = saleItems.get(0).getTeeOffDate();
            String weekday = saleItems.get(0).getTeeOffWeekday();
            final TextView otherTicketTitle = view.findViewById(R.id.tv_section_title);
            otherTicketTitle.setText(WelnenixUtility.timeFormat(date, weekday, ""));

            final AppCompatButton btnShowMore = view.findViewById(R.id.tv_section_more_btn);
            // The show-more button is wired only when there are more than two items; otherwise it
            // is hidden.
            if (saleItems.size() > 2) {
                btnShowMore.setOnClickListener(clickListener);
            } else {
                btnShowMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prefers the first YouTube id over the first URL: ids ["a"] with URLs ["u"] returns "a", no
     * ids with URLs ["u"] returns "u", and both null or empty returns null.
     */
    private String pickFirstVideoId(ArrayList<String> uuids, ArrayList<String> urls) {
        // parse video from youtube ids
        if (uuids != null && uuids.size() > 0) {
            return uuids.get(0);
        }

        // parse video from youtube urls
        if (urls != null && urls.size() > 0) {
            return urls.get(0);
        }

        return null;
    }

    private void bindFlyoverVideo(View view) {
        ArrayList<String> flyoverVideoUrls = saleItem.getCourseInfo().getFlyOverVideoYoutube();
        ArrayList<String> flyoverVideoUuids = saleItem.getCourseInfo().getFlyOverVideoYoutubeIDs();
        LinearLayout flyOverVideoGroup = view.findViewById(R.id.flyover_video_group);

        String flyoverVideo = pickFirstVideoId(flyoverVideoUuids, flyoverVideoUrls);
        // A null pick hides the video group; otherwise the group is shown and the player is
        // started with the picked value.
        if (flyoverVideo != null) {
            flyOverVideoGroup.setVisibility(View.VISIBLE);
            Log.v(TAG, "flyoverVideo = " + flyoverVideo);
            loadFlyoverVideo(view, flyoverVideo);
        } else {
            flyOverVideoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Called both from bindContent and from onMapReady, so whichever of the two finishes second
     * positions the map; invalid coordinates are only logged.
     */
    private void updateMapLocation() {
        if (googleMap == null) {
            Log.e(TAG, "google map = null");
            return;
        }

        double lat = saleItem.getCourseInfo().getCourseLat();
        double lng = saleItem.getCourseInfo().getCourseLong();

        if (isValidLocation(lat, lng)) {
            LatLng courseAddress = new LatLng(lat, lng);
            moveMapCamera(courseAddress);
        } else {
            Log.e(TAG, "invalid course location, latitude = " + lat + " , longitude = " + lng);
        }
    }

    private void moveMapCamera(LatLng currentAddress) {
        // The camera is centred on the course at zoom 14; clear() removes any earlier marker, so
        // only one marker remains.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentAddress).zoom(14).build();
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(currentAddress));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void loadTicketInfo(View view) {
        // With an item already in hand, the header is drawn immediately and the id is taken from
        // the item, replacing any id passed in the arguments.
        if (saleItem != null) {
            bindHeader(view);
            saleItemId = saleItem.getSaleItemId();
        }

        if (saleItemId == null) {
            return;
        }

        Log.v(TAG, "mSaleItemId = " + saleItemId);
        // The service is created with the user's session, and the id is sent as the request body
        // through SaleItemRequest.
        ApiService apiService = ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()));
        Call<SaleItemInfoResponse> call = apiService.getSaleItemInfo(SaleItemRequest.Companion.toRequestBody(saleItemId));

        call.enqueue(new ApiCallback() {
            @Override
            public void onServerError() {
                // The callbacks check isAdded because the response can arrive after the fragment
                // has left its activity, when getActivity() and the views would be unusable.
                if (!isAdded()) {
                    return;
                }

                loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Call call, Response response) {
                if (!isAdded()) {
                    return;
                }

                loadingIndicator.setVisibility(View.GONE);

                // Recorded before saleItem is overwritten, so it tells whether the header was
                // already bound from the arguments.
                final boolean preInitContent = saleItem != null;
                SaleItemInfoResponse saleItemInfoResponse = (SaleItemInfoResponse) response.body();
                if (saleItemInfoResponse == null) {
                    return;
                }

                // A null body or a null item returns with the indicator hidden and the scroll view
                // still invisible.
                saleItem = saleItemInfoResponse.getResponse();

                if (saleItem == null) {
                    return;
                }

                // log event for tracking.
                MixpanelUtility.trackTicketDetailViewed(getActivity().getApplication(), saleItem);

                String status = saleItem.getStatus();
                Log.v(TAG, "test status = " + status);
                // Any non-null status other than ONSALE shows the exit dialog; a null status is
                // treated as on sale.
                if (status != null && !status.equals("ONSALE")) {
                    showExitDialog();
                } else {
                    Log.v(TAG, "preInitContent = " + preInitContent);

                    // if page load directly, we need to build whole scene here.
                    if (!preInitContent) {
                        // Only the id-based path binds the header here; the item-based path
                        // already bound it before the request.
                        bindHeader(getView());
                    }

                    bindContent();

                    // The reveal is posted with a 200 ms delay after binding; showContent checks
                    // isAdded again because the fragment may be gone by then.
                    scrollView.postDelayed(() -> showContent(), 200);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On a transport failure only the indicator is hidden; no toast is shown and the
                // content stays invisible.
                Log.e(TAG, "onResponseFail: " + t.getMessage());
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void showContent() {
        if (!isAdded()) {
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        // Scrolls back to the top, because binding may have changed the content height while the
        // view was hidden.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Binds every server-driven section in a fixed order and returns without work once the view
     * has been destroyed.
     */
    private void bindContent() {
        View view = getView();
        if (view == null) {
            return;
        }
        bindSmartCart(view);
        bindDescription(view);
        bindProductList(view);
        bindWebDescription(view);
        bindFlyoverVideo(view);
        updateMapLocation();
        bindRefundRule(view);
        bindTodaySaleItems(view);
    }

    private void setupWebView(WebView webView) {
        // A plain WebViewClient keeps link navigation inside the WebView; the scrollbars and
        // nested scrolling are off, so the outer scroll view does all the scrolling.
        webView.setWebViewClient(new WebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setNestedScrollingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // Overview mode with a wide viewport fits the page to the view width, and TEXT_AUTOSIZING
        // scales the text; JavaScript and DOM storage are enabled for the loaded HTML.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    /**
     * The dialog cannot be cancelled, so confirming is the only way out, and confirming finishes
     * the host activity.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.info);
        builder.setMessage(R.string.info_sale_item_sold_out);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.confirm, (dialog, which) -> onExitConfirmed(dialog, which));

        builder.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        getActivity().finish();
        // Plays the slide-down exit animation in place of the default transition.
        getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_down);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        // The collapsing toolbar title is set to a single space, so no text is shown in either
        // state.
        collapsingToolbar.setTitle(" ");
        scrollView = view.findViewById(R.id.scroll_view);
        // Hidden here and revealed only by showContent after a successful response.
        scrollView.setVisibility(View.INVISIBLE);

        // while the loading indicator is visible, clicks are ignored.
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(clickListener);

        RelativeLayout ticketCancelView = view.findViewById(R.id.ticket_cancel_group);
        ticketCancelView.setVisibility(View.VISIBLE);
        ticketCancelView.setOnClickListener(clickListener);

        String contentString = getString(R.string.check_refund_rule);
        String htmlString = String.format(getString(R.string.change_ticket_rule_content), contentString);
        // Finds the label inside the formatted sentence: if the label is 6 characters long and
        // starts at index 10, both spans cover 10 to 16. The link span is exclusive at both ends
        // and the colour span is inclusive at its end.
        int startIndex = htmlString.indexOf(contentString);

        SpannableString ss = new SpannableString(htmlString);
        URLSpan urlSpan = new URLSpan("https://tickets.store.example/pages/info/refund");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.welnenix_green));
        ss.setSpan(urlSpan, startIndex, startIndex + contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(foregroundColorSpan, startIndex, startIndex + contentString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        TextView refundRuleTextView = view.findViewById(R.id.refund_rule);
        refundRuleTextView.setText(ss);
        // LinkMovementMethod is what makes the URLSpan respond to taps in a TextView.
        refundRuleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        AppCompatButton btnBookNow = view.findViewById(R.id.btn_book_now);
        btnBookNow.setOnClickListener(clickListener);
    }

    /**
     * Rejects NaN, latitude outside -90..90, longitude outside -180..180 and exactly (0, 0); for
     * example (0, 121.5) passes and (0, 0) fails.
     */
    private boolean isValidLocation(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) &&
                (lat >= -90) && (lat <= 90) &&
                (lng >= -180) && (lng <= 180) &&
                (lat != 0 || lng != 0);
    }

    private void attachMapFragment() {
        // Looked up in this fragment's child fragment manager, so an existing map fragment is reused. The
        // callbacks are set every time, because a recreated fragment instance would otherwise keep
        // calling the old one.
        MapFragment mapFragment = (MapFragment) getChildFragmentManager()
                .findFragmentById(R.id.layout_map);

        // A new map fragment is committed only when none is found in the container; commit() is
        // asynchronous, but the callbacks are set on the instance directly.
        if (mapFragment == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            mapFragment = MapFragment.newInstance();
            fragmentTransaction.replace(R.id.layout_map, mapFragment).commit();
        }

        mapFragment.setMapReadyCallback(this);
        mapFragment.setOnTouchCallback(this::disallowParentIntercept);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved state is read instead of the arguments; either key may be
        // absent, leaving saleItem or saleItemId null.
        Serializable serializable = null;
        if (savedInstanceState == null) {
            serializable = getArguments().getSerializable("ARG_SALE_ITEM");
            saleItemId = getArguments().getString("ARG_SALE_ITEM_ID");
        } else {
            serializable = savedInstanceState.getSerializable("ARG_SALE_ITEM");
            saleItemId = savedInstanceState.getString("ARG_SALE_ITEM_ID");
        }
        if (serializable != null) {
            saleItem = (SaleItem) serializable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; all setup happens in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_sale_item_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clean map resource.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the item and the id are saved, so onCreate can rebuild the screen after recreation
        // without the original arguments.
        outState.putSerializable("ARG_SALE_ITEM", saleItem);
        outState.putString("ARG_SALE_ITEM_ID", saleItemId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupToolbar must run first because it assigns scrollView and loadingIndicator, which
        // the map callback and the server callbacks use.
        setupToolbar(view);

        attachMapFragment();

        loadTicketInfo(view);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // safe guard for fragment recreating.
        if (!isAdded()) {
            return;
        }

        // The map is stored before any placement, so updateMapLocation from either path can use
        // it.
        this.googleMap = googleMap;

        // Enables the zoom controls and the map toolbar, and initializes the maps library with the
        // activity before the camera is placed.
        this.googleMap.setMapType(1);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(true);

        MapsInitializer.initialize(getActivity());

        // The camera is placed only when course info is already known; otherwise bindContent
        // places it after the response.
        if (saleItem != null && saleItem.getCourseInfo() != null) {
            updateMapLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v(TAG, "requestCode = " + requestCode + " , resultCode = " + resultCode);

        // Only a successful return from the confirm screen opened with 1102 reaches here; it
        // passes RESULT_OK to the host activity's caller and closes this screen.
        if (requestCode == 1102 && resultCode == Activity.RESULT_OK) {
            // close this screen with a success result
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
