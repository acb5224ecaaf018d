/*
 * Receives the upload response for a batch of crash reports and clears every report in the batch
 * only when the request had no error and the JSON body has success set to true.
 */
package app.crashreport;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashUploadCallback implements GraphRequest.Callback {
  CrashUploadCallback(List reports) {
    this.reports = reports;
  }

  @Override
  public final void onCompleted(GraphResponse response) {
    try {
      if (response.getError() == null) {
        JSONObject result = response.getJSONObject();
        // A missing or non-boolean success field throws JSONException, which is swallowed, so the
        // reports are kept.
        if (result != null && result.getBoolean("success")) {
          Iterator iterator = reports.iterator();

          while (iterator.hasNext()) {
            Object element = iterator.next();
            InstrumentData report = (InstrumentData) element;
            report.clear();
          }
        }
      }
    } catch (JSONException ignored) {
    }

  }

  final List reports;
}
