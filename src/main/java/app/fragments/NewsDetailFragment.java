/*
 * Shows one news article. The id, and optionally a title and thumbnail URL, come from the fragment
 * arguments or saved state, and onCreate immediately asks the server for the full article by id.
 * onViewCreated binds the views and shows the title and thumbnail already known, so an item opened
 * from the list appears at once. A successful reply overwrites the title and thumbnail fields and
 * views and loads the body into a WebView. onSaveInstanceState stores those fields, so recreation
 * restores the latest values.
 */
package app.fragments;

import api.callback.ApiCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.News;
import welnenix.com.tw.golfacestore.api.response.NewsInfoResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import api.request.NewsRequest;

import retrofit2.Call;
import retrofit2.Response;

public class NewsDetailFragment extends Fragment {
    /** The Log tag. */
    private static final String LOG_TAG = "NewsDetailFragment";
    /** The News id. */
    private String newsId;
    /** The Thumbnail. */
    private String thumbnail;
    /** The Title. */
    private String title;
    /** The Title view. */
    private TextView titleView;
    /** The Thumbnail view. */
    private ImageView thumbnailView;
    /** The Progress bar. */
    private ProgressBar progressBar;
    /** The Content view. */
    private WebView contentView;

    /**
     * New instance.
     *
     * @param thumbnail the thumbnail
     * @param title     the title
     * @param newsId    the news id
     * @return the news detail fragment
     */
    public static NewsDetailFragment newInstance(String thumbnail, String title, String newsId) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        // Passing the known title and thumbnail lets the header appear before the network reply
        // arrives.
        args.putString("ARG_THUMBNAIL", thumbnail);
        args.putString("ARG_TITLE", title);
        args.putString("ARG_NEWS_ID", newsId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * New instance.
     *
     * @param newsId the news id
     * @return the news detail fragment
     */
    public static NewsDetailFragment newInstance(String newsId) {
        // Used when only the id is known. Title and thumbnail stay null until the server reply
        // fills them in.
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_NEWS_ID", newsId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得輸入的參數
        if (savedInstanceState == null) {
            thumbnail = getArguments().getString("ARG_THUMBNAIL");
            title = getArguments().getString("ARG_TITLE");
            newsId = getArguments().getString("ARG_NEWS_ID");
        } else {
            thumbnail = savedInstanceState.getString("ARG_THUMBNAIL");
            title = savedInstanceState.getString("ARG_TITLE");
            newsId = savedInstanceState.getString("ARG_NEWS_ID");
        }
        // The request is sent from onCreate rather than onViewCreated, so it runs once per
        // fragment instance, not each time the view is rebuilt.
        ApiService.Companion.create(null)
                .getNewsInfo(NewsRequest.Companion.toRequestBody(newsId))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {
                        // isAdded drops replies that arrive after the fragment has been removed,
                        // so views and getActivity are not touched then.
                        if (!isAdded()) return;
                        // hide progress bar
                        progressBar.setVisibility(View.GONE);
                        // message
                        Toast.makeText(getActivity(), R.string.message_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isAdded()) return;
                        // A transport failure only hides the spinner. Unlike onServerError, it
                        // shows no message.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponseSuccess(Call call, Response response) {
                        if (!isAdded()) return;
                        // hide progress bar
                        progressBar.setVisibility(View.GONE);
                        NewsInfoResponse infoResponse = (NewsInfoResponse) response.body();
                        // An empty body or a missing article leaves the header as first shown,
                        // with the spinner already hidden.
                        if (infoResponse == null) return;
                        News news = infoResponse.getResponse();
                        if (news == null) return;
                        // Storing into the fields as well as the views keeps onSaveInstanceState
                        // in step with the latest server data.
                        title = news.getTitle();
                        if (title != null) {
                            titleView.setText(title);
                        }
                        thumbnail = news.getThumbnail();
                        if (thumbnail != null) {
                            Glide.with(getActivity())
                                    .load(thumbnail)
                                    .into(thumbnailView);
                        }
                        String content = news.getContent();
                        Log.v(LOG_TAG, "content = " + content);
                        // Missing content leaves the WebView empty. Otherwise the body goes
                        // through WelnenixUtility.getResizeHtmlData and is loaded as HTML with no
                        // base URL and no history URL.
                        if (content != null) {
                            // The content is passed as plain UTF-8 text, not percent-encoded.
                            contentView.loadDataWithBaseURL(null, WelnenixUtility.getResizeHtmlData(content),
                                    "text/html", "UTF-8", null);
                        }
                    }
                });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fields under the same keys the factories use, so onCreate reads either source
        // with one set of names.
        outState.putString("ARG_THUMBNAIL", thumbnail);
        outState.putString("ARG_TITLE", title);
        outState.putString("ARG_NEWS_ID", newsId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        // Only values known so far are shown here. For a fragment created with just an id, both
        // stay unset until the reply fills them in.
        if (thumbnail != null) {
            Glide.with(getActivity())
                    .load(thumbnail)
                    .into(thumbnailView);
        }
        titleView = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        // Each callback path hides this bar once the request ends.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // init web view
        contentView = (WebView) view.findViewById(R.id.content);
        // 如果需要在目前的App內開啟，不要使用外部瀏覽器開啟
        contentView.setWebViewClient(new WebViewClient());
        // Webview setting
        WebSettings webSettings = contentView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Default cache mode lets the WebView follow normal HTTP caching, and text autosizing
        // scales the article text for reading.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

}
