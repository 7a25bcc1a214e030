/*
 * Runs a Directions request off the main thread and hands the route's duration text to a
 * ProposerTrajetv2 screen. The caller passes one map holding the five keys below. onPreExecute
 * shows a blocking progress dialog, doInBackground fetches and reads the document, and
 * onPostExecute dismisses the dialog and delivers the result. A failure is kept in exception
 * rather than thrown, so onPostExecute can choose its path on the main thread.
 */
package pelvanix.com.karhbetna.Utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import pelvanix.com.karhbetna.ProposerTrajetv2;

import org.w3c.dom.Document;

public class GetDurationAsynckTask extends AsyncTask<Map<String, String>, Object, String> {

    public static final String USER_CURRENT_LAT = "user_current_lat";
    public static final String USER_CURRENT_LONG = "user_current_long";
    public static final String DESTINATION_LAT = "destination_lat";
    public static final String DESTINATION_LONG = "destination_long";
    public static final String DIRECTIONS_MODE = "directions_mode";

    private ProgressDialog dialog;
    private Exception exception;
    private ProposerTrajetv2 activity;

    public GetDurationAsynckTask(ProposerTrajetv2 activity) {
        this.activity = activity;
    }


    @Override
    public void onPreExecute() {
        dialog = ProgressDialog.show(activity, "chargement", "Veuillez patienter...", true);
    }

    @Override
    public void onPostExecute(String result) {
        // A non-null exception means doInBackground gave up; the activity is called only on
        // success.
        if (this.exception == null) {
            activity.handleGetDurationsResult(result);
            dialog.dismiss();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            processException();
        }
    }

    @Override
    @SafeVarargs
    protected final String doInBackground(Map<String, String>... params) {
        // Only the first map is read. A missing coordinate key makes Double.valueOf fail, and that
        // failure, like any network or parsing error, is caught below.
        Map<String, String> paramMap = params[0];
        String duration = null;
        try {
            LatLng fromPosition = new LatLng(Double.valueOf(paramMap.get(USER_CURRENT_LAT)), Double.valueOf(paramMap.get(USER_CURRENT_LONG)));
            LatLng toPosition = new LatLng(Double.valueOf(paramMap.get(DESTINATION_LAT)), Double.valueOf(paramMap.get(DESTINATION_LONG)));
            GMapV2Direction md =  new GMapV2Direction(activity);
            Document doc = md.getDocument(fromPosition, toPosition, paramMap.get(DIRECTIONS_MODE));
            duration = md.getDurationText(doc);
        } catch (Exception e) {
            this.exception = e;
            duration = null;
        }
        return duration;
    }

    private void processException() {
    }
}
