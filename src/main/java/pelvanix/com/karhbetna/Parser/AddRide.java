/*
 * Posts a new ride's parameters, then reads back the saved ride and its stopovers. The first
 * element of the "ride" array is passed to a ride_new parse, and each element of "escale" is
 * passed to its own ride_points_new parse, in array order. Parse failures are only logged.
 * onPostExecute then closes the dialog, opens the trips list and finishes the proposal form.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_mesTrajet;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.ProposerTrajetv2;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRide extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    private ArrayList<HashMap<String, String>> globalRecherche;

    private ProposerTrajetv2 activity;

    public AddRide(ProposerTrajetv2 rideActivity,ArrayList<NameValuePair> postParameters) {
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
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                // Both arrays are read in one try block. If "ride" is missing or not an array, the
                // JSONException also skips the stopover loop.
                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse", jObj.toString() );
                Log.d("ibeaconparse", jObj.length() + "jjjjj" );

                JSONArray rideArr = jObj.getJSONArray("ride");
                ride_new ride = new ride_new();
                // getJSONObject(0) throws on an empty "ride" array, so at least one element is
                // needed for anything to be parsed.
                ride.parsRide_new(rideArr.getJSONObject(0));
               Log.d("ride", "0 " + ride.iRideId );

                // An empty "escale" array is accepted and the loop simply runs zero times. A
                // missing key throws, but the ride has already been parsed by then.
                JSONArray escaleArr = jObj.getJSONArray("escale");
                for (int i = 0; i < escaleArr.length(); i++) {
                    ride_points_new escale = new ride_points_new();
                    escale.parseRide_points_new(escaleArr.getJSONObject(i));
                    Log.d("escale", i + " " + escale.RidePointId );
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
        // This navigation runs after the dialog is dismissed and does not read anything from
        // doInBackground.
        Intent i = new Intent(activity, Activity_mesTrajet.class);
        activity.startActivity(i);
        activity.finish();
    }


}
