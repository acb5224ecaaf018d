/*
 * Turns a registration date into membership years with one decimal digit, and formats it through
 * toString. A null date leaves both parts at 0.
 */
package welnenix.com.tw.golfacestore.utility;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class UserExperience implements Serializable {

    private long intYear;
    private long fractionYear;

    public UserExperience(Date registrationDate){
        this.intYear = 0L;
        this.fractionYear = 0L;

        Calendar cal = Calendar.getInstance();
        if(registrationDate == null) {
            return;
        }
        cal.setTime(registrationDate);
        Calendar cal2 = Calendar.getInstance();
        // Whole days elapsed, with the remainder truncated; years count 365 days, ignoring leap
        // days.
        long extendDays = (cal2.getTimeInMillis() - cal.getTimeInMillis())/ (1000 * 60 * 60 * 24);

        double year = (double)extendDays / 365;
        setIntYear((int) year);

        double decimal = year - getIntYear();
        // For example, 547 days gives 1.4986 years, so intYear is 1 and round(4.986) is 5, which
        // shows as "1.5 年".
        long tmp = Math.round(decimal*10);
        setFractionYear((int) tmp);
    }

    public long getFractionYear() {
        return fractionYear;
    }

    public long getIntYear() {
        return intYear;
    }

    public void setFractionYear(int decimal) {
        // 364 days rounds to 10 tenths, which is clamped to 9, so the display reads 0.9 instead of
        // 0.10.
        if(decimal==10){
            this.fractionYear = 9;
        }else{
            this.fractionYear = decimal;
        }
    }

    //年資上限開放到100年
    public void setIntYear(int year) {
        this.intYear = Math.min(year, 100);
    }

    @Override
    public String toString() {
        // Under one year, fewer than five tenths shows "少於半年"; 0.5 to 0.9 shows normally.
        if(intYear < 1 && (intYear != 0 || fractionYear < 5)) {
            return "少於半年";
        }
        else {
            return getIntYear() + (getFractionYear() > 0 ? "." + getFractionYear() : "") + " 年";
        }
    }
}
