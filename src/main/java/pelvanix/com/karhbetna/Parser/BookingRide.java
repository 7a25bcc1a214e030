/*
 * Posts a booking request off the main thread under a progress dialog that cannot be cancelled.
 * doInBackground records the reply's success code. On 1 it parses the first element of the booking
 * array through Booking.parseBooking; on any other code it keeps the server's message.
 * onPostExecute then either replaces DetailRide with Activity_mesTrajet or shows a toast. The
 * fields success and errorMsg carry the outcome from the background phase to the main thread.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Activity_mesTrajet;
import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books a ride. On success the returned booking is stored (it shows under "Demandes") and the trips
 * screen opens; otherwise the server's message is shown.
 */
public class BookingRide extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    private DetailRide activity;
    /**
     * Stays 0 when there is no reply or the JSON cannot be read, and onPostExecute treats 0 as
     * failure.
     */
    private int success;
    /**
     * Shown when no server message replaces it, for example when there is no reply.
     */
    private String errorMsg = "problème de connexion au serveur";

    public BookingRide(DetailRide rideActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = rideActivity;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        // Not cancellable, so back cannot dismiss the dialog while the request is in flight.
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                success = jObj.getInt("success");
                if (success == 1) {
                    JSONArray bokArr = jObj.getJSONArray("booking");
                    Booking b = new Booking();
                    // Only element 0 of the booking array is parsed. The Booking object is not
                    // kept in this method.
                    b.parseBooking(bokArr.getJSONObject(0));
                } else {
                    errorMsg = jObj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (success == 1) {
            Intent i = new Intent(activity, Activity_mesTrajet.class);
            activity.startActivity(i);
            // Finishing DetailRide means back from the trips screen does not return to the booked
            // ride.
            activity.finish();
        } else {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }


}
