package welnenix.com.tw.golfacestore.ui.course_detail;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.course.CourseViewModel;

import ui.courseinfo.CourseInfoFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.data_class.Course;

import java.util.ArrayList;

/**
 * The course page of ARG_COURSE_ID. The partner course names of ARG_COOPERATION_COURSE_ARRAY go to
 * this screen's CourseViewModel, where a ticket search opened from here finds them.
 */
public class CourseDetailActivity extends WelnenixStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Without the extra, nothing is loaded into the view model. This runs on every create,
        // recreation included.
        String[] courseNames = getIntent().getStringArrayExtra("ARG_COOPERATION_COURSE_ARRAY");
        if (courseNames != null) {
            ArrayList<Course> courses = new ArrayList<>();
            for (String courseName : courseNames) {
                courses.add(new Course(courseName));
            }
            // Scoped to this activity, so pages of this screen that get the activity's
            // CourseViewModel see these courses.
            ViewModelProviders.of(this).get(CourseViewModel.class).loadCourses(courses);
        }

        // After recreation the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            showFragmentSimple(CourseInfoFragment.newInstance(getIntent().getStringExtra("ARG_COURSE_ID")),
                    CourseInfoFragment.class.getName());
        }
    }
}
