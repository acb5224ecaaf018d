/*
 * The arguments carry an array of course names. onCreateView wraps a copy of them in a
 * FilterableListAdapter for the ListView and hooks a search field and an item click listener to
 * it. Each text change in the search field is handed to the adapter's filter, which narrows the
 * rows shown. A tap reports the chosen name and closes the dialog. If no name array was passed,
 * the list has no adapter and typing does nothing.
 */
package app.booking;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import welnenix.com.tw.golfacestore.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.course.FilterableListAdapter;

/**
 * A full-screen, searchable list of course names. The picked name goes to getTargetFragment() only when it is a
 * CoursePickerListener.
 */
public class CoursePickerDialog extends DialogFragment {

    private static final String ARG_COURSE_NAME_ARRAY = "ARG_COURSE_NAME_ARRAY";

    private ListView courseList;
    private FilterableListAdapter adapter;

    public interface CoursePickerListener {
        void onCoursePicked(String courseName);
    }

    /**
     * The names live only in the arguments, so they survive recreation and the list is rebuilt
     * from them in each onCreateView; the target fragment that receives the pick is set on the
     * dialog separately.
     */
    public static CoursePickerDialog newInstance(String[] courseNames) {
        CoursePickerDialog f = new CoursePickerDialog();

        Bundle args = new Bundle();
        args.putStringArray(ARG_COURSE_NAME_ARRAY, courseNames);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("CoursePickerDialog", "onCreate");

        // Style 0 is STYLE_NORMAL; the full-screen theme makes the dialog cover the screen.
        setStyle(0, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // adapter is null when no names were passed, so typing is then ignored. Otherwise each
            // change filters on the whole current text, e.g. typing "ab" filters by "a" and then
            // by "ab".
            if (adapter != null) {
                adapter.getFilter().filter(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The name is looked up through courseList, so the position refers to the filtered
            // rows now shown. If getTargetFragment() is not a listener, the pick is dropped, but the dialog still
            // closes.
            if (getTargetFragment() instanceof CoursePickerListener) {
                ((CoursePickerListener) getTargetFragment()).onCoursePicked((String) courseList.getItemAtPosition(position));
            }

            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = null;

        contentView = inflater.inflate(R.layout.booking_course_filter_view, container, false);

        courseList = contentView.findViewById(R.id.booking_filter_course_list);
        courseList.setOnItemClickListener(itemClickListener);

        AppCompatEditText searchInput = contentView.findViewById(R.id.booking_filter_search_input);
        searchInput.addTextChangedListener(searchWatcher);

        Bundle bundle = getArguments();
        // getArguments() is used without a check, so the dialog must be built by newInstance.
        String[] courseNames = bundle.getStringArray(ARG_COURSE_NAME_ARRAY);
        if (courseNames != null) {

            // Arrays.asList alone is a fixed-size view of the array; the new ArrayList is a
            // separate, resizable copy.
            ArrayList<String> courseData = new ArrayList<>(Arrays.asList(courseNames));
            adapter = new FilterableListAdapter(getActivity(),
                    R.layout.list_item_course_name_view,
                    R.id.course_name_text_view,
                    courseData);

            courseList.setAdapter(adapter);
        }

        return contentView;
    }
}
