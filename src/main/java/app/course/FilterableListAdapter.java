/*
 * List adapter over strings that binds each item into a TextView and can narrow the shown items
 * with a text filter. Filtering runs in performFiltering on the Filter's worker thread. The first
 * pass copies the current items under a lock as the original list, and every later pass draws from
 * that copy. publishResults then runs on the UI thread, replaces the shown items with the matches
 * and notifies the list. A null or empty constraint restores every original item. Matching ignores
 * case and keeps any value that contains the typed text.
 */
package app.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilterableListAdapter extends BaseAdapter implements Filterable {  
    /**
     * Layout inflated for each new row.
     */
    private int layoutResource;  
    private LayoutInflater inflater;  
    /**
     * Created on the first getFilter call and reused after that.
     */
    private PrefixFilter filter;  
    //未改变前的原始数据  
    private ArrayList originalValues;  
    /**
     * The list currently shown: the caller's list at first, then replaced by each published filter
     * result.
     */
    private List items;  
    /**
     * Guards the copies of originalValues made on the worker thread.
     */
    private final Object lock = new Object();  
    /**
     * Zero means the inflated row itself is the TextView.
     */
    private int textViewId = 0;  
  
    public FilterableListAdapter(Context context, int resource, int textViewResourceId, List objects) {  
        init(context, resource, textViewResourceId, objects);  
  
    }  
  
    ////初始化数据  
    private void init(Context context, int resource, int textViewResourceId, List objects) {  
        // The inflater is set only when a context is given, and it is used only when getView
        // receives no recycled row.
        if (context != null) {  
            inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }  
  
        layoutResource = resource;  
        // Kept by reference until the first filter pass copies it into originalValues.
        items = objects;  
        textViewId = textViewResourceId;  
    }  
  
    /**
     * Counts the shown items, which after filtering may be fewer than the originals.
     */
    public int getCount() {  
        return items.size();  
    }  
  
    public String getItem(int position) {  
        // The cast requires every stored item to be a String.
        return (String)items.get(position);  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {  
        return createViewFromResource(position, convertView, parent,  
                layoutResource);  
    }  
  
    private View createViewFromResource(int position, View convertView,  
                                        ViewGroup parent, int resource) {  
        View view;  
        TextView text;  
        // Reuses a recycled row when one is passed and inflates a new one only otherwise.
        if (convertView == null) {  
            view = inflater.inflate(resource, parent, false);  
        } else {  
            view = convertView;  
        }  
        // A layout whose target is not a TextView fails the cast here, and the failure is rethrown
        // as IllegalStateException.
        try {  
            if (textViewId == 0) {  
                // If no custom field is assigned, assume the whole resource is  
                // a TextView  
                text = (TextView) view;  
            } else {  
                // Otherwise, find the TextView field within the layout  
                text = (TextView) view.findViewById(textViewId);  
            }  
        } catch (ClassCastException e) {  
            Log.e("ArrayAdapter",  
                    "You must supply a resource ID for a TextView");  
            throw new IllegalStateException(  
                    "ArrayAdapter requires the resource ID to be a TextView", e);  
        }  
  
        String name = getItem(position);  
        text.setText(name);  
  
        return view;  
    }  
  
    public Filter getFilter() {  
        // Lazily creates the filter, so repeated calls return the same instance and its state.
        if (filter == null)  
            filter = new PrefixFilter();  
        return filter;  
    }  
  
    private class PrefixFilter extends Filter {  
        protected FilterResults performFiltering(CharSequence prefix) {  
            Log.v("Cloud", "prefix = " + prefix);  
            FilterResults results = new FilterResults();  
  
            // Taken once, because later passes replace items with a filtered subset and the full
            // list would otherwise be lost.
            if (originalValues == null) {  
                synchronized (lock) {  
                    // 过滤结果会替换items，因此先保存原始数据  
                    originalValues = new ArrayList(items);  
                }  
  
            }  
  
            // The copy hands the consumer a list it can keep without sharing originalValues.
            if (prefix == null || prefix.length() == 0) {  
                ArrayList list;  
                synchronized (lock) {  
                    list = new ArrayList(originalValues);  
                }  
                results.values = list;  
                results.count = list.size();  
            } else {  
                // Lowercased once here; each candidate is lowercased inside the loop.
                String prefixString = prefix.toString().toLowerCase();  
                ArrayList values;  
                synchronized (lock) {  
                    values = new ArrayList(originalValues);  
                }  
  
                ArrayList newValues = new ArrayList();  
                Log.v("Cloud", "prefixString = " + prefixString);  
  
                for (String value : (ArrayList<String>)values) {  
                    String valueText = value.toLowerCase();  
                    Log.v("Cloud", "valueText = " + valueText);  
  
                    // First match against the whole, non-splitted value  
                    if (valueText.startsWith(prefixString)) {  
                        newValues.add(value);  
                    } else {  
                        if (valueText.contains(prefixString)) {  
                            newValues.add(value);  
                        }  
                    }  
  
                }  
                results.values = newValues;  
                results.count = newValues.size();  
  
            }  
  
            return results;  
        }  
  
        protected void publishResults(CharSequence constraint,  
                                      FilterResults results) {  
            // Only String entries are carried over into the new shown list.
            List<?> values = (List<?>) results.values;  
            List<String> newValues = new ArrayList<>();  
            for (Object o : values) {  
                if (o instanceof String) {  
                    newValues.add((String) o);  
                }  
            }  
            items=newValues;  
            // A non-empty result refreshes the rows; an empty result invalidates the list instead.
            if (items.size() > 0) {  
                notifyDataSetChanged();  
            } else {  
                notifyDataSetInvalidated();  
            }  
  
        }  
    }  
}
