/*
 * Lists news articles in a pull-to-refresh RecyclerView and opens a detail fragment for a tapped
 * item. The adapter is created once and kept in a field, so it outlives view recreation. The list
 * is fetched only when that adapter is empty or the user pulls to refresh, and both paths share
 * one callback that stops the spinner and hands the list to the adapter. A news id in the
 * arguments makes onCreate push that article's detail screen at once and then clear the id.
 */
package app.fragments;

import api.callback.ApiCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.News;
import welnenix.com.tw.golfacestore.api.response.NewsListResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class NewsListFragment extends Fragment {
    /** The Log tag. */
    private static final String LOG_TAG = "NewsListFragment";
    /** The News list adapter. */
    private NewsListAdapter adapter;
    /** The Refresh layout. */
    private SwipeRefreshLayout refreshLayout;
    /** The News id. */
    private String newsId;
    /** The Refresh listener. */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh listener can fire after the fragment is detached; isAdded stops
                    // a request from being sent then.
                    if (!isAdded()) return;
                    // Get news list in the current language
                    ApiService.Companion.create(null)
                            .getNewsList(ApiService.Companion.getLanguage())
                            .enqueue(newsCallback);
                }
            };
    /** The News callback. */
    private final ApiCallback newsCallback =
            new ApiCallback() {
                @Override
                public void onServerError() {
                    // Every outcome clears the refreshing state, because the spinner may have been
                    // started either by the user's pull or by onViewCreated.
                    if (!isAdded()) return;
                    // stop refresh
                    refreshLayout.setRefreshing(false);
                    // message
                    Toast.makeText(getActivity(),  R.string.message_network_error,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (!isAdded()) return;
                    refreshLayout.setRefreshing(false);
                    // A transport failure shows message_server_error, while onServerError shows
                    // message_network_error.
                    Toast.makeText(getActivity(),  R.string.message_server_error,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response) {
                    if (!isAdded()) return;
                    refreshLayout.setRefreshing(false);
                    NewsListResponse listResponse = (NewsListResponse) response.body();
                    // A missing body keeps the list currently shown.
                    if (listResponse == null) return;
                    ArrayList newsList = listResponse.getResponse().getList();
                    // setNews replaces the adapter's list with this one and redraws every row.
                    adapter.setNews(newsList);
                }
            };
    /** The Item click listener. */
    private final NewsListAdapter.NewsViewHolder.OnNewsClickListener itemClickListener =
            new NewsListAdapter.NewsViewHolder.OnNewsClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is the one captured when the row was bound. The thumbnail and
                    // title are passed along so the detail screen can show them before its own
                    // request returns.
                    News item = (News) adapter.getItem(position);
                    String thumbnail = item.getThumbnail();
                    String title = item.getTitle();
                    String newsId = item.getNewsId();
                    Log.v(LOG_TAG, "newsId = " + newsId +
                            " , title = " + title);
                    // new Fragment
                    Fragment fragment = NewsDetailFragment.newInstance(thumbnail, title, newsId);
                    ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(fragment,
                            R.animator.push_right_in, R.animator.push_right_out,
                            R.animator.pop_left_in, R.animator.pop_left_out,
                            NewsDetailFragment.class.getName(), "back_stack");
                }
            };
    /**
     * New instance.
     * 元件要新建此Fragment
     * @param newsId the news id
     * @return the news list fragment
     */
    public static NewsListFragment newInstance(String newsId) {
        NewsListFragment fragment = new NewsListFragment();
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
            newsId = getArguments().getString("ARG_NEWS_ID");
        } else {
            newsId = savedInstanceState.getString("ARG_NEWS_ID");
        }
        // A non-null id means the screen was opened for one specific article, so its detail
        // fragment is pushed on top of this list.
        if (newsId != null) {
            // new Fragment
            Fragment fragment = NewsDetailFragment.newInstance(newsId);
            ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(fragment,
                    R.animator.push_right_in, R.animator.push_right_out,
                    R.animator.pop_left_in, R.animator.pop_left_out,
                    NewsDetailFragment.class.getName(), "back_stack");
            // Clearing the id right after navigating makes onSaveInstanceState store null, so a
            // recreated fragment does not push the same detail screen again.
            newsId = null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whatever id is still pending. After the navigation in onCreate this is null.
        outState.putString("ARG_NEWS_ID", newsId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull gestures go to refreshListener, which reuses newsCallback.
        refreshLayout.setOnRefreshListener(refreshListener);
        // Set color schemes of the refresh spinner
        refreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        int orientation = LinearLayoutManager.VERTICAL;
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), orientation, false));
        // Set adapter
        if (recyclerView.getAdapter() == null) {
            // lazy load
            if (adapter == null) {
                // The adapter is created only on the first view creation. When the view is rebuilt
                // after a return from the back stack, the same adapter, with its loaded items, is
                // attached to the new RecyclerView.
                adapter = new NewsListAdapter(getActivity());
                adapter.setOnItemClickListener(itemClickListener);
            }
            recyclerView.setAdapter(adapter);
        }
        // Refresh data
        if (adapter.getItemCount() == 0) {
            // An empty adapter triggers a fetch, on the first visit or after an earlier reply with
            // an empty list. setRefreshing(true) does not call onRefresh, so the spinner is turned
            // on here and the request is sent directly below.
            refreshLayout.setRefreshing(true);
            // Get news list in the current language
            ApiService.Companion.create(null)
                    .getNewsList(ApiService.Companion.getLanguage())
                    .enqueue(newsCallback);
        }
    }

}
