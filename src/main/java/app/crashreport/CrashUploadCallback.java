package app.crashreport;

import com.facebook.n_2;
import com.facebook.q_2;

import f1.b_2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashUploadCallback implements n_2.b_2 {
  CrashUploadCallback(List reports) {
    this.reports = reports;
  }

  @Override
  public final void a(q_2 response) {
    try {
      // Reports are acted on only when there is no error and the result says success.
      if (response.b() == null) {
        JSONObject result = response.d();
        if (result != null && result.getBoolean("success")) {
          Iterator iterator = reports.iterator();

          while (iterator.hasNext()) {
            Object element = iterator.next();
            b_2 report = (b_2) element;
            report.a();
          }
        }
      }
    } catch (JSONException ignored) {
    }

  }

  final List reports;
}
