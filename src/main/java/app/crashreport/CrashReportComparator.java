/*
 * Orders crash reports for upload by delegating to InstrumentData.compareTo; the shared INSTANCE
 * is what CrashHandler's upload sort uses.
 */
package app.crashreport;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Comparator;

final class CrashReportComparator implements Comparator {
  public static final CrashReportComparator INSTANCE;

  public final int compareReports(InstrumentData o1, InstrumentData o2) {
    return o1.compareTo(o2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Casts without checking, so non-InstrumentData elements throw ClassCastException.
    return compareReports((InstrumentData) o1, (InstrumentData) o2);
  }

  static {
    CrashReportComparator comparator = new CrashReportComparator();
    INSTANCE = comparator;
  }
}
