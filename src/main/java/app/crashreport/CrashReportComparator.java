package app.crashreport;

import f1.b_2;

import java.util.Comparator;

final class CrashReportComparator implements Comparator {
  public static final CrashReportComparator INSTANCE;

  /**
   * This ordering decides which five reports are uploaded.
   */
  public final int compareReports(b_2 o1, b_2 o2) {
    return o1.b(o2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareReports((b_2) o1, (b_2) o2);
  }

  static {
    // The comparator holds no state, so one shared instance serves every sort.
    CrashReportComparator comparator = new CrashReportComparator();
    INSTANCE = comparator;
  }
}
