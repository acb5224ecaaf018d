package app.crashreport;

import D5.g_2;

import I5.e_2;

import android.util.Log;

import com.facebook.k_2;

import d1.G_2;

import f1.b_2;
import f1.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import r5.D_2;
import r5.o_2;

/**
 * This handler chains to whatever default handler was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private static CrashHandler installedHandler;

  private static final String TAG = CrashHandler.class.getCanonicalName();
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
    companion = new CrashHandler.Companion((g_2) null);
  }

  public static final class Companion {
    public final synchronized void enable() {
      // Stored reports are uploaded before the handler is installed, and only when k_2.i() holds.
      if (k_2.i()) {
        uploadCrashReports();
      }

      // Because enable() is synchronized, repeated or concurrent calls install at most one
      // handler.
      if (CrashHandler.getInstalledHandler() != null) {
        Log.w(CrashHandler.TAG, "Already enabled!");
      } else {
        // The previous default is captured before it is replaced, so uncaught exceptions still
        // reach it.
        java.lang.Thread.UncaughtExceptionHandler previousHandler =
            Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.setInstalledHandler(
            new CrashHandler(previousHandler, (g_2) null));
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstalledHandler());
      }
    }

    private final void uploadCrashReports() {
      if (!G_2.Q()) {
        File[] reportFiles = f_2.j();
        ArrayList reports = new ArrayList(reportFiles.length);

        for (File file : reportFiles) {
          reports.add(b_2.a_2.d(file));
        }

        Collection validCollection = new ArrayList();
        Iterator reportIterator = reports.iterator();

        while (reportIterator.hasNext()) {
          Object element = reportIterator.next();
          b_2 report = (b_2) element;
          // Only reports for which f() returns true are sorted and uploaded.
          if (report.f()) {
            validCollection.add(element);
          }
        }

        List validReports = o_2.J(validCollection, CrashReportComparator.INSTANCE);
        JSONArray reportsArray = new JSONArray();
        // Only the first five sorted reports are sent
        Iterator indexIterator = e_2.j(0, Math.min(validReports.size(), 5)).iterator();

        while (indexIterator.hasNext()) {
          int index = ((D_2) indexIterator).c();
          reportsArray.put(validReports.get(index));
        }

        // The callback receives the whole sorted list, not only the entries placed in
        // reportsArray.
        f_2.l("crash_reports", reportsArray, new CrashUploadCallback(validReports));
      }
    }

    private Companion() {
    }

    public Companion(g_2 marker) {
      this();
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // The crash is recorded first, because the previous handler may end the process.
    if (f_2.f(e)) {
      f1.a_2.b(e);
      b_2.a_2.b(e, b_2.c_2.CrashReport).g();
    }

    // The previous handler runs whether or not a report was recorded.
    if (this.previousHandler != null) {
      this.previousHandler.uncaughtException(t, e);
    }
  }

  private CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
    this.previousHandler = previousHandler;
  }

  public CrashHandler(Thread.UncaughtExceptionHandler previousHandler, g_2 marker) {
    this(previousHandler);
  }
}
