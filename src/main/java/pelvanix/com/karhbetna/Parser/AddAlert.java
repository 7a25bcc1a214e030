package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_mesTrajet;
import pelvanix.com.karhbetna.FindRideV2;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an alert request and returns to the trips screen once the alert is saved. The caller
 * supplies all post parameters. Use one instance per request, since an AsyncTask runs only once.
 */
public class AddAlert extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    private ArrayList<HashMap<String, String>> globalRecherche;

    private FindRideV2 activity;
    private boolean saved;

    public AddAlert(FindRideV2 findRide,ArrayList<NameValuePair> postParameters) {
        this.activity = findRide;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        // The dialog is not cancelable, so the user stays on this screen until onPostExecute
        // dismisses it.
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
                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse", jObj.toString() );
                Log.d("ibeaconparse", jObj.length() + "jjjjj" );

                // Only the first element of "alerte" is parsed. An empty or missing array throws
                // JSONException, which is only logged.
                JSONArray aaArr = jObj.getJSONArray("alerte");
                alerte_ride aa = new alerte_ride();
                aa.parseAlerte_ride(aaArr.getJSONObject(0));
                  Log.d("aa", "0 " + aa.iMemberAlertId );
                saved = true;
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

        if (!saved) {
            Toast.makeText(activity, "problème de connexion au serveur", Toast.LENGTH_LONG).show();
            return;
        }
        // finish() drops FindRideV2, so Back does not return to it.
        Intent i = new Intent(activity, Activity_mesTrajet.class);
        activity.startActivity(i);
        activity.finish();
    }


}
