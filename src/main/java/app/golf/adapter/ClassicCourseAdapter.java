/*
 * Displays WelnenixClassic courses as grid cards with an image, a name and a formatted minimum
 * price, and reports taps by position. setCourses swaps the list and refreshes, and bindCourse
 * fills each card and attaches a click handler that captures the position and the current
 * listener. onViewRecycled clears that handler. Callers map the reported position back to a course
 * with getCourse.
 */
package app.golf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.WelnenixClassic;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class ClassicCourseAdapter extends RecyclerView.Adapter<ClassicCourseAdapter.CourseViewHolder> {

  private Context context;
  /**
   * Held weakly; bindCourse handles both a listener that was never set and one that has been
   * collected by passing null, which turns clicks into no-ops.
   */
  private WeakReference<CourseViewHolder.OnItemClickListener> listener;
  private ArrayList courses;

  public ClassicCourseAdapter(Context context) {
    this.context = context;
  }

  @Override
  public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
    bindCourse(holder, position);
  }

  @Override
  public void onViewRecycled(CourseViewHolder holder) {
    releaseHolder(holder);
  }

  @Override
  public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.grid_item_classic_course_card, parent, false);
    return new CourseViewHolder(view);
  }

  @Override
  public int getItemCount() {
    if (courses == null) return 0;
    return courses.size();
  }

  public WelnenixClassic getCourse(int index) {
    if (courses == null) return null;
    // Returns null only when no list is set; otherwise the index goes straight to the list.
    return (WelnenixClassic) courses.get(index);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setCourses(ArrayList courses) {
    this.courses = courses;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(CourseViewHolder.OnItemClickListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  public void bindCourse(@NonNull CourseViewHolder holder, int position) {
    WelnenixClassic course = (WelnenixClassic) this.courses.get(position);
    String imageUrl = course.getCourseImage();
    Glide.with(context)
        .load(imageUrl)
        .into(CourseViewHolder.getCourseImage(holder));
    String courseShortName = course.getCourseShortName();
    // An empty short name falls back to the full name; e.g. short name "" and name "Lakeside"
    // shows "Lakeside", while short name "LS" shows "LS".
    String courseName = courseShortName.isEmpty() ? course.getCourseName() : courseShortName;
    CourseViewHolder.getCourseName(holder).setText(courseName);
    // The minimum player price is formatted as locale currency and then placed into the
    // middle_price string template.
    String price = String.format(
        context.getString(R.string.middle_price),
        WelnenixUtility.getLocaleCurrencyFormat(course.getMinPlayerPrice())
    );
    CourseViewHolder.getPrice(holder).setText(price);
    // The listener is read at bind time, so one set later only reaches cards when they are
    // rebound.
    holder.bindClickListener(position, listener == null ? null : listener.get());
  }

  public void releaseHolder(CourseViewHolder holder) {
    // Base hook first, then the click handler is dropped so the recycled card keeps no old
    // position or listener.
    super.onViewRecycled(holder);
    holder.clearClickListener();
  }

  public static class CourseViewHolder extends RecyclerView.ViewHolder {

    private final ImageView courseImage;
    private final TextView courseName;
    private final AutofitTextView price;

    CourseViewHolder(View itemView) {
      super(itemView);
      this.courseImage = itemView.findViewById(R.id.item_course_image);
      this.courseName = itemView.findViewById(R.id.item_course_name);
      this.price = itemView.findViewById(R.id.item_emphasis_price);
    }

    static ImageView getCourseImage(CourseViewHolder holder) {
      return holder.courseImage;
    }

    static TextView getCourseName(CourseViewHolder holder) {
      return holder.courseName;
    }

    static AutofitTextView getPrice(CourseViewHolder holder) {
      return holder.price;
    }

    void bindClickListener(int position, OnItemClickListener listener) {
      itemView.setOnClickListener(view -> onItemClicked(listener, position, view));
    }

    void clearClickListener() {
      itemView.setOnClickListener(null);
    }

    /**
     * Static and forwards only the position; the clicked view is not used.
     */
    private static void onItemClicked(OnItemClickListener listener, int position, View view) {
      if (listener != null) {
        listener.onItemClick(position);
      }
    }

    public interface OnItemClickListener {
      void onItemClick(int position);
    }
  }
}
