/*
 * Removes a ride on the server first and then from the local store. doInBackground only posts the
 * request and records the success flag. onPostExecute, back on the UI thread, shows a toast and
 * stops if that flag is not 1; otherwise it deletes the local rows and opens Activity_mesTrajet.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Delete;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Activity_affiche_trajet;
import pelvanix.com.karhbetna.Activity_mesTrajet;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to delete a ride; once it has, removes the local ride, its points and its
 * bookings, and returns to Activity_mesTrajet.
 */
public class deleteRide extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pDialog;
    private Activity_affiche_trajet activity;
    private ArrayList<NameValuePair> postParameters;
    /**
     * The ride id used to match rows in all three local deletes. It is separate from the posted
     * parameters.
     */
    private final String id;
    /**
     * Stays 0 when there is no reply or the reply cannot be parsed, and that counts as failure.
     */
    private int success;


    public deleteRide(Activity_affiche_trajet trajetActivity, ArrayList<NameValuePair> postParameters, String id) {
        this.activity = trajetActivity;
        this.id =id;
        this.postParameters = postParameters;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {
            try {
                // A missing success key throws and leaves success at 0.
                success = new JSONObject(jsonStr).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pDialog.isShowing())pDialog.dismiss();
        // Any value other than 1 leaves every local row untouched.
        if (success != 1) {
            Toast.makeText(activity, "problème de connexion au serveur", Toast.LENGTH_LONG).show();
            return;
        }

       // Local rows are deleted only once the server has deleted the ride. All three tables are
       // matched on the same iRideId.
       new Delete().
                from(ride_new.class).
                where("iRideId = ?",id).
                execute();

        new Delete().
                from(ride_points_new.class).
                where("iRideId =?",id).
                execute();

        new Delete().
                from(Booking.class).
                where("iRideId = ?",id).
                execute();


        // The list of rides is opened again and the detail screen finishes, so it cannot be
        // returned to.
        Intent i = new Intent(activity, Activity_mesTrajet.class);
        activity.startActivity(i);
        activity.finish();

    }

}
