/*
 * Pages sale items from a search API into a PageKeyedDataSource that only appends pages.
 * loadInitial resets the offset on the shared SearchCondition, posts loading and result states to
 * both LiveData fields, broadcasts the total count over EventBus and hands over the first page.
 * loadAfter derives the offset from the page key and reports only through loadState. Each failed
 * load stores a closure that repeats it with the same params and callback, and retry() runs that
 * closure on retryExecutor. Because the offset is written onto the condition object, it has to be
 * set just before the request body is built.
 */
package app.course

import app.network.NetworkState
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import welnenix.com.tw.golfacestore.api.ApiService
import welnenix.com.tw.golfacestore.api.data_class.SaleItem
import welnenix.com.tw.golfacestore.api.response.SaleItemListResponse
import welnenix.com.tw.golfacestore.utility.EventBusAction
import welnenix.com.tw.golfacestore.utility.SearchCondition
import java.util.concurrent.Executor
import api.callback.ApiCallback
import api.request.SearchRequest.Companion as SearchRequest
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class SaleItemDataSource(
    private val condition: SearchCondition,
    private val apiService: ApiService,
    private val retryExecutor: Executor
) : PageKeyedDataSource<Int, SaleItem>() {

    /**
     * Holds only the most recent failed load; each success leaves it as it was.
     */
    private var pendingRetry: (() -> Unit)? = null
    /**
     * loadState follows every load, while initialState is posted only by loadInitial.
     */
    val loadState by lazy { MutableLiveData<NetworkState>() }
    val initialState by lazy { MutableLiveData<NetworkState>() }

    fun retry() {
        // Taking and clearing the closure before running it means a second retry() call does
        // nothing until the retried load fails again and sets a new closure.
        val prevRetry = pendingRetry
        pendingRetry = null
        prevRetry?.let {
            // The repeated load starts on retryExecutor rather than on the caller's thread.
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SaleItem>) {
        loadState.postValue(NetworkState.loading())

        val key = params.key
        val size = params.requestedLoadSize

        Log.i(tag, "loadAfter -> key: $key, size: $size")

        // The offset lives on the shared condition and follows the page key, so a retried page
        // asks for the same items again; with size 20, requests go out at 20, 40, 60.
        condition.offset = (key - 1) * size

        // The request body is read from the condition only after the offset is written, so the
        // offset must be set first.
        apiService.getSaleItemList(SearchRequest.toRequestBody(condition)).enqueue(object : ApiCallback<SaleItemListResponse>() {

            override fun onServerError() {
                // Capturing params keeps the same key, so the retried page gets the same offset
                // and reaches the same callback.
                pendingRetry = { loadAfter(params, callback) }
                loadState.postValue(NetworkState.error(null))
            }

            override fun onFailure(call: Call<SaleItemListResponse>, t: Throwable) {
                pendingRetry = { loadAfter(params, callback) }

                loadState.postValue(NetworkState.error(t.message))
            }

            override fun onResponseSuccess(
                call: Call<SaleItemListResponse>,
                response: Response<SaleItemListResponse>
            ) {
                // A null body or a null response ends the load without posting a state or setting
                // a retry.
                val result = response.body() ?: return
                // A non-null errorMsg counts as a failure even though the HTTP call itself
                // succeeded.
                result.errorMsg?.let {
                    pendingRetry = { loadAfter(params, callback) }
                    loadState.postValue(NetworkState.error(it))
                    return
                }

                val data = result.response ?: return
                val dataSaleItem = data.list

                loadState.postValue(NetworkState.success())

                // The next key is one higher, so key 2 leads to key 3 and offset 40 when the size
                // is 20.
                callback.onResult(dataSaleItem, params.key + 1)
            }
        })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SaleItem>) {

    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, SaleItem>
    ) {
        loadState.postValue(NetworkState.loading())

        initialState.postValue(NetworkState.loading())

        val size = params.requestedLoadSize

        Log.i(tag, "loadInitial -> size: $size")

        // The condition may still hold an offset from an earlier loadAfter, so the first page
        // starts again at zero.
        condition.offset = 0

        apiService.getSaleItemList(SearchRequest.toRequestBody(condition)).enqueue(object : ApiCallback<SaleItemListResponse>() {

            override fun onServerError() {
                // Retrying reloads the first page into the original initial callback.
                pendingRetry = { loadInitial(params, callback) }
                val state = NetworkState.error(null)
                loadState.postValue(state)
                initialState.postValue(state)
            }

            override fun onFailure(call: Call<SaleItemListResponse>, t: Throwable) {
                pendingRetry = { loadInitial(params, callback) }

                val state = NetworkState.error(t.message)
                loadState.postValue(state)

                initialState.postValue(state)
            }

            override fun onResponseSuccess(
                call: Call<SaleItemListResponse>,
                response: Response<SaleItemListResponse>
            ) {
                val result = response.body() ?: return
                result.errorMsg?.let {
                    pendingRetry = { loadInitial(params, callback) }
                    val state = NetworkState.error(it)
                    loadState.postValue(state)
                    initialState.postValue(state)
                    return
                }
                val data = result.response ?: return

                val total = data.total
                Log.v("Cloud", "total = $total")
                // The total is sent as a string on the default EventBus before the first page is
                // delivered.
                EventBus.getDefault().post(EventBusAction(total.toString()))

                val dataSaleItem = data.list
                loadState.postValue(NetworkState.success())
                initialState.postValue(NetworkState.success())
                // Key 2 is the first key loadAfter receives, and each later page adds 1. The key
                // gives loadAfter its offset.
                callback.onResult(dataSaleItem as MutableList<SaleItem>, null, 2)
            }
        })
    }

    companion object {
        /**
         * The class name is used as the Log tag.
         */
        private val tag: String by lazy {
            SaleItemDataSource::class.java.name
        }
    }
}
