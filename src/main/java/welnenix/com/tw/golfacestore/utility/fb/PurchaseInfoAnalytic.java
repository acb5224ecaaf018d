/*
 * Carries the course name and fully formatted tee-off time that AnalyticsUtility serialises as the
 * purchase content; the SerializedName annotations fix the JSON keys Gson reads from the order and
 * writes back out.
 */
package welnenix.com.tw.golfacestore.utility.fb;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseInfoAnalytic implements Serializable {

    public String getCourseName() {
        return courseName;
    }

    public String getTeeOfDateFullFormat() {
        return teeOfDateFullFormat;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setTeeOfDateFullFormat(String teeOfDateFullFormat) {
        this.teeOfDateFullFormat = teeOfDateFullFormat;
    }

    @SerializedName("courseName")
    private String courseName;

    @SerializedName("teeOfDateFullFormat")
    private String teeOfDateFullFormat;
}
