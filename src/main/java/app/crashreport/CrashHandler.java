/*
 * Installs a process-wide uncaught-exception handler that saves a crash report for SDK-related
 * exceptions and forwards every crash to the default handler it replaced, if any. Companion.enable
 * uploads stored reports first, then installs the handler once; later calls only log a warning.
 * The upload loads each report file, keeps the valid ones, sorts them with CrashReportComparator
 * and sends them with a CrashUploadCallback that clears them on success.
 */
package app.crashreport;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.ranges.RangesKt;

import android.util.Log;

import com.facebook.FacebookSdk;

import com.facebook.internal.Utility;

import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  /**
   * Null until the first enable; checked there so a second handler is never installed.
   */
  private static CrashHandler installedHandler;

  private static final String TAG = CrashHandler.class.getCanonicalName();
  /**
   * Default handler present at install time; may be null, and then crashes are not forwarded.
   */
  private final Thread.UncaughtExceptionHandler previousHandler;

  public static CrashHandler getInstalledHandler() {
    return installedHandler;
  }

  public static String getTag() {
    return TAG;
  }

  public static void setInstalledHandler(CrashHandler crashHandler) {
    installedHandler = crashHandler;
  }

  public static final CrashHandler.Companion companion;

  static {
    companion = new CrashHandler.Companion((DefaultConstructorMarker) null);
  }

  public static final class Companion {
    /**
     * Synchronized so concurrent calls cannot both find no installed handler and install two.
     */
    public final synchronized void enable() {
      // Stored reports are uploaded before the handler is installed, and only when FacebookSdk.getAutoLogAppEventsEnabled() holds.
      if (FacebookSdk.getAutoLogAppEventsEnabled()) {
        uploadCrashReports();
      }

      if (CrashHandler.getInstalledHandler() != null) {
        Log.w(CrashHandler.TAG, "Already enabled!");
      } else {
        // Captured before replacing the default so the new handler chains to the old one rather
        // than to itself.
        java.lang.Thread.UncaughtExceptionHandler previousHandler =
            Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.setInstalledHandler(
            new CrashHandler(previousHandler, (DefaultConstructorMarker) null));
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstalledHandler());
      }
    }

    private final void uploadCrashReports() {
      // When data processing is restricted nothing is loaded or sent.
      if (!Utility.isDataProcessingRestricted()) {
        File[] reportFiles = InstrumentUtility.listExceptionReportFiles();
        ArrayList reports = new ArrayList(reportFiles.length);

        for (File file : reportFiles) {
          reports.add(InstrumentData.Builder.load(file));
        }

        Collection validCollection = new ArrayList();
        Iterator reportIterator = reports.iterator();

        while (reportIterator.hasNext()) {
          Object element = reportIterator.next();
          InstrumentData report = (InstrumentData) element;
          // Only reports for which isValid() returns true are sorted and uploaded.
          if (report.isValid()) {
            validCollection.add(element);
          }
        }

        List validReports = CollectionsKt.sortedWith(validCollection, CrashReportComparator.INSTANCE);
        JSONArray reportsArray = new JSONArray();
        // Only the first five sorted reports are sent
        Iterator indexIterator = RangesKt.until(0, Math.min(validReports.size(), 5)).iterator();

        // With eight valid reports the range is 0 until min(8, 5) = 5, giving indices 0 to 4; with
        // none, an empty array is still passed to sendReports.
        while (indexIterator.hasNext()) {
          int index = ((IntIterator) indexIterator).nextInt();
          reportsArray.put(validReports.get(index));
        }

        // The callback gets the whole sorted valid list, not only the five placed in the array.
        InstrumentUtility.sendReports("crash_reports", reportsArray, new CrashUploadCallback(validReports));
      }
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // Only SDK-related exceptions are analysed and saved as CrashReport data; every crash,
    // SDK-related or not, then reaches the previous handler if there is one.
    if (InstrumentUtility.isSDKRelatedException(e)) {
      ExceptionAnalyzer.execute(e);
      InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport).save();
    }

    if (this.previousHandler != null) {
      this.previousHandler.uncaughtException(t, e);
    }
  }

  private CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
    this.previousHandler = previousHandler;
  }

  public CrashHandler(Thread.UncaughtExceptionHandler previousHandler, DefaultConstructorMarker marker) {
    this(previousHandler);
  }
}
