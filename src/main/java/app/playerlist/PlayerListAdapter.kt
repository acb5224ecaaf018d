/*
 * Shows a fixed number of editable player-name rows and writes each edit straight back into the
 * header list. Focusing a row stores its index as the selected position in a view model shared
 * with the hosting activity. On rebind, only that selected row shows the recorded-name chips.
 * Tapping a chip copies its text into the selected row. The clear button empties the local name
 * list and sends a server request to clear the cache. Both taps log an analytics event when a
 * situation value is set.
 */
package app.playerlist

import api.callback.ApiCallback
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import welnenix.com.tw.golfacestore.R
import welnenix.com.tw.golfacestore.api.ApiService
import welnenix.com.tw.golfacestore.api.response.ClearOrderPlayerCacheResponse
import welnenix.com.tw.golfacestore.custom_view.WarpLinearLayout
import welnenix.com.tw.golfacestore.ui.player_list.EditPlayerListActivity
import welnenix.com.tw.golfacestore.utility.WelnenixUtility
import welnenix.com.tw.golfacestore.utility.MixpanelUtility
import retrofit2.Call
import retrofit2.Response

/**
 * getCount comes from itemCount, not from headerData's size, so headerData must hold at least
 * itemCount entries or getItem throws.
 */
class PlayerListAdapter(
    private val context: Context,
    private var headerData: ArrayList<String>,
    private val itemCount: Int
) : BaseAdapter() {
    private var recordList: ArrayList<String> = ArrayList()
    /**
     * The context is cast to EditPlayerListActivity here and in the click listeners, so any other
     * context throws a ClassCastException.
     */
    private val viewModel: PlayerListViewModel = ViewModelProviders.of(context as EditPlayerListActivity).get(PlayerListViewModel::class.java)
    private val clearCallback = ClearOrderCallback()

    /**
     * With no selected position, a chip tap changes nothing and logs nothing.
     */
    private val itemClickListener = View.OnClickListener { view ->
        viewModel.selectedPosition.value?.let { position ->
            headerData[position] = (view as TextView).text.toString()
            // The rebind redraws the row with the new text; the row's watcher is disabled while
            // that text is set, so headerData is not written twice.
            notifyDataSetChanged()
            viewModel.situation.value?.let { situation ->
                MixpanelUtility.trackActionWithData(
                    (context as EditPlayerListActivity).application,
                    "Select On Name List When Editing Player List",
                    "Situation",
                    situation
                )
            }
        }
    }

    private val clearClickListener = View.OnClickListener {
        val userId = WelnenixUtility.getUserSession(context)
        // The list is emptied locally before the request is sent, and the empty callback never
        // restores it.
        recordList.clear()
        notifyDataSetChanged()
        val apiService = ApiService.Companion
        (apiService.create(userId)).clearOrderPlayerCache(
            apiService.getLanguage()
        )
            .enqueue(clearCallback)

        viewModel.situation.value?.let { situation ->
            MixpanelUtility.trackActionWithData(
                (context as EditPlayerListActivity).application,
                "Clear Name List When Editing Player List",
                "Situation",
                situation
            )
        }

    }

    private val focusListener = View.OnFocusChangeListener { view, hasFocus ->
        val position = view.tag as Int
        onFocusChanged(hasFocus, position)
    }

    private fun onFocusChanged(hasFocus: Boolean, position: Int) {
        // Losing focus leaves the selection as it was.
        if (hasFocus) viewModel.setSelectedPosition(position)
    }

    override fun getCount() = itemCount

    override fun getItem(position: Int) = headerData[position]

    /**
     * Every row reports the same id.
     */
    override fun getItemId(position: Int) = 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        // A new row view gets its watcher and listeners once; a recycled view reuses them through
        // the holder stored in its tag.
        val convertView = if (convertView == null) {
            val view = View.inflate(context, R.layout.list_player_list_item, null)
            viewHolder = ViewHolder()
            viewHolder.watcher = NameTextWatcher()
            viewHolder.childView = view.findViewById<LinearLayout>(R.id.scroll_view_record_area)!!
            viewHolder.listRecordArea = view.findViewById<WarpLinearLayout>(R.id.list_record_area)!!
            viewHolder.clearRecord = view.findViewById<TextView>(R.id.clear_record)!!
            viewHolder.playerEditText = view.findViewById<AppCompatEditText>(R.id.player_edit_text)!!
            viewHolder.playerEditText.addTextChangedListener(viewHolder.watcher)
            viewHolder.playerEditText.onFocusChangeListener = focusListener
            viewHolder.clearRecord.setOnClickListener(clearClickListener)
            view.tag = viewHolder
            view
        } else {
            viewHolder = convertView.tag as ViewHolder
            convertView
        }
        // Keep the watcher from writing back while the row is rebound
        viewHolder.watcher.enabled = false
        viewHolder.playerEditText.text =
            Editable.Factory.getInstance().newEditable(getItem(position))
        // focusListener reads this tag to learn which row gained focus.
        viewHolder.playerEditText.setTag(position)
        var drawable: Drawable? = null
        // Only rows 0 to 3 get a rank icon. Other rows are cleared because a recycled view may
        // still carry an old icon.
        when (position) {
            0 -> drawable = ContextCompat.getDrawable(context, R.drawable.head_1st)
            1 -> drawable = ContextCompat.getDrawable(context, R.drawable.head_2nd)
            2 -> drawable = ContextCompat.getDrawable(context, R.drawable.head_3rd)
            3 -> drawable = ContextCompat.getDrawable(context, R.drawable.head_4th)
        }
        if (drawable != null) {
            viewHolder.playerEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            viewHolder.playerEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // For example, with row 2 selected, only row 2 can show the chip area, and only when
        // recordList has names. Every other row hides it.
        if (viewModel.selectedPosition.value == null || viewModel.selectedPosition.value != position) {
            viewHolder.childView.visibility = View.GONE
        } else {
            // Requesting focus runs focusListener, which sets the same selected position again.
            if (!viewHolder.playerEditText.isFocused) {
                viewHolder.playerEditText.requestFocus()
            }
            if (recordList.size > 0) {
                viewHolder.childView.visibility = View.VISIBLE
            } else {
                viewHolder.childView.visibility = View.GONE
            }
        }
        // The watcher is enabled only after the bound text is set, so afterwards only user edits
        // reach headerData at this position.
        viewHolder.watcher.position = position
        viewHolder.watcher.enabled = true
        // For example, after a clear, a row holding three chips differs from the empty list's size
        // of 0 and is emptied.
        if (viewHolder.listRecordArea.childCount != recordList.size) {
            viewHolder.listRecordArea.removeAllViews()
            for (name in recordList) {
                Log.v(logTag, "name = " + getItem(position))
                val textView = TextView(context)
                textView.setBackgroundResource(R.drawable.playerlist_clear_btn_box)
                textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_dark_bg))
                textView.text = name
                textView.setOnClickListener(itemClickListener)
                viewHolder.listRecordArea.addView(textView)
            }
        }
        // Moves the cursor to the end of the bound name.
        val textLength = viewHolder.playerEditText.length()
        viewHolder.playerEditText.setSelection(textLength)
        return convertView
    }

    fun setRecordList(playerList: ArrayList<String>) {
        // The caller's list is kept by reference, not copied, so a clear tap also empties the
        // caller's list.
        recordList = playerList
        notifyDataSetChanged()
    }

    companion object {
        private val logTag by lazy { PlayerListAdapter::class.java.name }
    }

    /**
     * Each row view has exactly one watcher; its position is updated on every bind.
     */
    inner class NameTextWatcher: TextWatcher {
        var position = 0
        /**
         * Starts false, so no write happens until getView enables it for a known position.
         */
        var enabled = false

        override fun afterTextChanged(s: Editable) {
            if (enabled) {
                headerData[position] = s.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    inner class ViewHolder {
        lateinit var childView: LinearLayout
        lateinit var listRecordArea: WarpLinearLayout
        lateinit var clearRecord: TextView
        lateinit var playerEditText: AppCompatEditText
        lateinit var watcher: NameTextWatcher
    }

    /**
     * Every outcome is ignored, so the server result never changes the list.
     */
    class ClearOrderCallback : ApiCallback<ClearOrderPlayerCacheResponse>() {
        override fun onServerError() {

        }

        override fun onResponseSuccess(call: Call<ClearOrderPlayerCacheResponse>, response: Response<ClearOrderPlayerCacheResponse>) {

        }

        override fun onFailure(call: Call<ClearOrderPlayerCacheResponse>, t: Throwable) {

        }
    }
}
