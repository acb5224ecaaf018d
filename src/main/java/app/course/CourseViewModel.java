/*
 * View model that turns a list of Course objects into two observable values: an array of course
 * names and one joined title of those names. Both MutableLiveData holders are created lazily on
 * first access and exposed only as read-only LiveData. loadCourses sets both with setValue, so it
 * must run on the main thread.
 */
package app.course;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import welnenix.com.tw.golfacestore.api.data_class.Course;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.IntIterator;

public final class CourseViewModel extends ViewModel {
   private final Lazy titleLive;
   private final Lazy courseLive;

   private final MutableLiveData getTitleLive() {
      Object value = this.titleLive.getValue();
      return (MutableLiveData)value;
   }

   private final MutableLiveData getCourseLive() {
      Object value = this.courseLive.getValue();
      return (MutableLiveData)value;
   }

   /**
    * Observers receive the StringBuffer object itself rather than a String built from it.
    */
   private final void postTitle(StringBuffer courses) {
      this.getTitleLive().setValue(courses);
   }

   public final LiveData getTitle() {
      return (LiveData)this.getTitleLive();
   }

   public final void loadCourses(ArrayList courseList) {
      Intrinsics.checkNotNullParameter(courseList, "courseList");
      StringBuffer buffer = new StringBuffer();
      // Sized to the list so each list index fills the same array slot.
      String[] stringArray = new String[courseList.size()];
      IntIterator resultSet = (IntIterator)kotlin.ranges.RangesKt.until(0, courseList.size()).iterator();

      while(resultSet.hasNext()) {
         int index = resultSet.nextInt();
         Object element = courseList.get(index);
         Intrinsics.checkNotNullExpressionValue(element, "get(...)");
         Course item = (Course)element;
         Log.v(CourseViewModel.class.getSimpleName(), "item.courseName = " + item.getCourseName());
         stringArray[index] = item.getCourseName();
         buffer.append(item.getCourseName());
         // The separator goes only between names: courses named A, B and C give "A、B、C". An empty
         // list yields an empty array and an empty title.
         if (index != courseList.size() - 1) {
            buffer.append("、");
         }
      }

      Log.v("TAG", "stringArray = " + stringArray + " , courses = " + buffer);
      // Names are set before the title, so a title observer can rely on the names already being
      // current.
      this.getCourseLive().setValue(stringArray);
      this.postTitle(buffer);
   }

   private static final MutableLiveData titleLive$lambda$0() {
      return new MutableLiveData();
   }

   public final LiveData getCourseNames() {
      return (LiveData)this.getCourseLive();
   }

   private static final MutableLiveData courseLive$lambda$1() {
      return new MutableLiveData();
   }

   public CourseViewModel() {
      super();
      this.titleLive = LazyKt.lazy(CourseViewModel::titleLive$lambda$0);
      this.courseLive = LazyKt.lazy(CourseViewModel::courseLive$lambda$1);
   }
}
