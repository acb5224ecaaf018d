/*
 * Shows one page in a WebView: either a fixed requirement-form address loaded directly, or HTML
 * content fetched from the API by a code and rendered with a local stylesheet. onCreate requests
 * the content once per fragment instance and caches it in pageHtml. onViewCreated rebuilds the
 * toolbar and WebView and renders the cache if the response has already arrived, while the success
 * callback renders it itself when a view exists, so the page appears whichever comes first. Title
 * and code survive state saving, but the HTML does not and is fetched again.
 */
package app.fragments;

import api.request.CodeRequest;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.booking.TextLoadingIndicator;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import api.callback.ApiCallback;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.PageContentResponse;

import retrofit2.Call;
import retrofit2.Response;

public class WebPageFragment extends Fragment {

    // UI 部份
    private AVLoadingIndicatorView progressIndicator;
    private WebView webView;

    // 可由外部傳進來的物件
    @Nullable
    private String title;
    /**
     * Holds either an API page code or the fixed form address. It is compared against that address
     * in onCreate and onViewCreated to choose between a direct load and an API request.
     */
    @Nullable
    private String webViewCode;
    // 最近一次取得的網頁內容，View 重建時重新載入
    @Nullable
    private String pageHtml;

    // 監聽螢幕按鍵動作
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the back key's down event is consumed, and only when the WebView has history.
            // In that case the press steps back inside the page; in every other case false lets
            // normal back handling run.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_BACK) &&
                    webView.canGoBack()) {
                webView.goBack();
                // 網頁返回上一頁，不返回上一個Fragment
                return true;
            }
            // 返回上一個Fragment
            return false;
        }
    };

    /**
     * Drives the loading indicator for pages loaded in the WebView, alongside the API callbacks
     * that hide it for the request.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // 內容全部出現後停止轉圈圈
            progressIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Same toolbar setup as the credits screen, but titled with the title argument, which may be
     * null.
     */
    private void setupToolbar(@NonNull final View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Must run before any loading: the WebView gets the key listener, JavaScript and the client
     * that drives the indicator, and showPageHtml needs webView to be assigned.
     */
    private void setupViews(@NonNull final View view) {
        progressIndicator = view.findViewById(R.id.progress_indicator);
        progressIndicator.setIndicator(new TextLoadingIndicator(getActivity()));

        webView = view.findViewById(R.id.wv_page_content);
        webView.setOnKeyListener(keyListener);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Stores both values under the keys that onCreate reads back, so the fragment can be recreated
     * from its arguments.
     */
    public static WebPageFragment newInstance(@NonNull final String title,
                                              @NonNull final String webViewCode) {
        final WebPageFragment webPageFragment = new WebPageFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", title);
        bundle.putString("ARG_WEBVIEW_CODE", webViewCode);

        webPageFragment.setArguments(bundle);
        return webPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments supply the values on first creation; after recreation the saved state is used,
        // matching the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            title = getArguments().getString("ARG_TITLE");
            webViewCode = getArguments().getString("ARG_WEBVIEW_CODE");
        } else {
            title = savedInstanceState.getString("ARG_TITLE");
            webViewCode = savedInstanceState.getString("ARG_WEBVIEW_CODE");
        }

        // The fixed form address skips the request; onViewCreated loads it directly instead.
        if (webViewCode.equals("https://tickets.shop.example/home/requirementForm")) {
            return;
        }

        // The request body carries the code. The call is made in onCreate rather than once per
        // view, so one response serves later view rebuilds through pageHtml.
        final Call<PageContentResponse> pageContentCall =
                ApiService.Companion.create(null).getPageContent(
                        CodeRequest.Companion.toRequestBody(
                                 webViewCode));

        pageContentCall.enqueue(new ApiCallback() {
            @Override
            public void onServerError() {
                // Callbacks can arrive after the fragment has been removed; isAdded keeps them
                // from touching the UI then.
                if (!isAdded()) return;
                progressIndicator.setVisibility(View.GONE);

                // A server error hides the indicator and shows the no-network message, while
                // onFailure below only hides the indicator.
                Toast.makeText(getActivity(),
                        R.string.no_network,
                        Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isAdded()) return;
                progressIndicator.setVisibility(View.GONE);
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onResponseSuccess(Call call, Response response) {
                if (!isAdded()) return;
                progressIndicator.setVisibility(View.GONE);

                final PageContentResponse pageContentResponse =
                        (PageContentResponse) response.body();
                // A response without a body leaves pageHtml null, so nothing is rendered.
                if (pageContentResponse == null) return;

                // The stylesheet link is relative; it resolves against the asset base URL used in
                // showPageHtml, so style.css is read from the app's assets.
                final String html = "<link rel=\"stylesheet\" type=\"text/css\" " +
                        "href=\"style.css\" />" +
                        pageContentResponse.getResponse().getContent();
                pageHtml = html;
                // Without a current view, onViewCreated loads pageHtml once the view exists.
                if (getView() == null) return;
                showPageHtml();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_page, container, false);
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title and code are saved, not pageHtml, so a recreated fragment requests the
        // content again in onCreate.
        outState.putString("ARG_TITLE", title);
        outState.putString("ARG_WEBVIEW_CODE", webViewCode);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        setupViews(view);
        setHasOptionsMenu(true); // 能接受MenuItem事件

        // Covers the case where the response arrived while no view existed: the cached pageHtml is
        // shown here once the view is ready.
        if (webViewCode.equals("https://tickets.shop.example/home/requirementForm")) {
            webView.loadUrl("https://tickets.shop.example/home/requirementForm");
        } else if (pageHtml != null) {
            showPageHtml();
        }
    }

    /**
     * Loads the cached HTML with the asset folder as its base, so relative links resolve there;
     * the history URL is null.
     */
    private void showPageHtml() {
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                pageHtml,
                "text/html",
                "UTF-8",
                null);
    }
}
