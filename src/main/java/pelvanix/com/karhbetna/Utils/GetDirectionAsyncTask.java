/*
 * Computes a route between two coordinates off the UI thread and delivers the list of route points
 * to whichever of two screens started it. Each constructor stores one screen and leaves the other
 * field null, and every later step branches on which field is null. The caller passes one map
 * keyed by the constants below. doInBackground parses the map and asks GMapV2Direction for the
 * directions document and its points. onPostExecute closes the progress dialog and forwards the
 * points with the stored position, unless an exception was recorded.
 */
package pelvanix.com.karhbetna.Utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import pelvanix.com.karhbetna.Activity_affiche_trajet;

import org.w3c.dom.Document;

public class GetDirectionAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList> {

    /**
     * Keys callers must put in the parameter map: the four coordinate values are decimal strings,
     * and the mode value is passed through unchanged.
     */
    public static final String USER_CURRENT_LAT = "user_current_lat";
    public static final String USER_CURRENT_LONG = "user_current_long";
    public static final String DESTINATION_LAT = "destination_lat";
    public static final String DESTINATION_LONG = "destination_long";
    public static final String DIRECTIONS_MODE = "directions_mode";

    private ProgressDialog dialog;
    private Exception exception;
    private ProgressDialog progressDialog;

    private ItineraireActivity itinActivity;
    private Activity_affiche_trajet affi_trajet_Activity;
    /**
     * Handed back unchanged to the screen's result handler together with the route points.
     */
    private int pos_itin_activity;
    private int pos_affich_trajet_activity;
    public GetDirectionAsyncTask(ItineraireActivity activity,int pos) {
        this.itinActivity = activity;
        pos_itin_activity = pos;
    }

    public GetDirectionAsyncTask(Activity_affiche_trajet activity, int pos) {
        pos_affich_trajet_activity = pos;
        affi_trajet_Activity = activity;
    }

    @Override
    public void onPreExecute() {
        if (affi_trajet_Activity == null) {
            dialog = ProgressDialog.show(itinActivity, "chargement", "Veuillez patienter...", true);
        } else if (itinActivity == null) {
            dialog = ProgressDialog.show(affi_trajet_Activity, "chargement", "Veuillez patienter...", true);
        }
    }

    @Override
    public void onPostExecute(ArrayList result) {
        // A null result without a recorded exception is still forwarded to the screen.
        if (this.exception == null) {
            if (affi_trajet_Activity == null)
            {
                itinActivity.handleGetDirectionsResult(result,pos_itin_activity);

            }
            else if (itinActivity == null)
            {
                affi_trajet_Activity.handleGetDirectionsResult(result,pos_affich_trajet_activity);
            }

            dialog.dismiss();
        } else {
            // The dialog is not cancelable, so it must also be closed on failure
            if (dialog != null) {
                dialog.dismiss();
            }
            processException();
        }
    }

    @Override
    @SafeVarargs
    protected final ArrayList doInBackground(Map<String, String>... params) {
        // Only the first map is read; any further arguments are ignored.
        Map<String, String> paramMap = params[0];
        try {

            // Double.valueOf throws for a missing key or non-numeric text, e.g. a null
            // "user_current_lat"; the catch below stores that exception instead of letting it
            // crash the task.
            LatLng fromPosition = new LatLng(Double.valueOf(paramMap.get(USER_CURRENT_LAT)), Double.valueOf(paramMap.get(USER_CURRENT_LONG)));
            LatLng toPosition = new LatLng(Double.valueOf(paramMap.get(DESTINATION_LAT)), Double.valueOf(paramMap.get(DESTINATION_LONG)));
            GMapV2Direction md = null;
            if (affi_trajet_Activity == null)
            {
                md =  new GMapV2Direction(itinActivity);
            }
            else if (itinActivity == null)
            {
                md = new GMapV2Direction(affi_trajet_Activity);
            }

            Document doc = md.getDocument(fromPosition, toPosition, paramMap.get(DIRECTIONS_MODE));
            ArrayList directionPoints = md.getDirection(doc);
            return directionPoints;

        } catch (Exception e) {
            // Stored for onPostExecute, which runs on the UI thread and then skips both result
            // handlers.
            this.exception = e;

            return null;
        }
    }

    private void processException() {
    }
}
