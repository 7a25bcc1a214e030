/*
 * Fetches a ride's stops from AppConfig.URL in the background and stores each element of the
 * reply's "escale" array as a map of start and end coordinates in the static trajet list. On the
 * main thread it then opens ItineraireActivity with Key_type "trajet", or shows a connection-error
 * toast when the list is empty. The list is not put into the Intent; it stays in the public static
 * field, so every instance shares it and each run replaces it.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ItineraireActivity;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the legs of a ride into trajet (fromLat, fromLong, toLat, toLong) and opens
 * ItineraireActivity from whichever of the two screens was given.
 */
public class getItineraireTrajet extends AsyncTask<Void, Void, Void> {

    /**
     * Recreated at the start of every doInBackground, so a new run discards the previous ride's
     * legs; coordinates are kept as the strings the server sent.
     */
    public static ArrayList<HashMap<String, String>> trajet;

    private Activity_detail_booking activity;
    private DetailRide activityRide;
    private ArrayList<NameValuePair> postParameters;

    public getItineraireTrajet(ArrayList<NameValuePair> postParameters,  Activity_detail_booking activity) {
        this.activity = activity;
        this.postParameters=postParameters;
    }
    /**
     * Only one of activity and activityRide is set, depending on which constructor was used;
     * onPostExecute picks whichever is non-null.
     */
    public getItineraireTrajet(ArrayList<NameValuePair> postParameters,  DetailRide activityRide) {
        this.activityRide = activityRide;
        this.postParameters=postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;
        // Created before the request so onPostExecute always finds a list: a null reply leaves it
        // empty, and a parse failure leaves it empty or holding the legs read before the failing
        // entry.
        trajet=new ArrayList<>();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                JSONArray escaleArr = jObj.getJSONArray("escale");
                for(int i=0;i<escaleArr.length();i++ ) {
                    HashMap<String,String> item=new HashMap<>();
                    JSONObject escaleObj=escaleArr.getJSONObject(i);

                    item.put("fromLat",escaleObj.getString("vStartLatitude"));
                    item.put("fromLong",escaleObj.getString("vStartLongitude"));
                    item.put("toLat",escaleObj.getString("vEndLatitude"));
                    item.put("toLong",escaleObj.getString("vEndLongitude"));
                    trajet.add(item);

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
        // open the map from whichever screen started this task
        Activity from;
        if(activity==null)
            from = activityRide;
        else
            from = activity;
        // Example: an "escale" array of two objects yields two maps and opens the map screen,
        // while no reply gives size 0 and only the toast.
        if (trajet.size() == 0)
            Toast.makeText(from, "problème de connexion au serveur", Toast.LENGTH_LONG).show();
        else {
            Intent i = new Intent(from, ItineraireActivity.class);
            i.putExtra(ItineraireActivity.Key_type, "trajet");
            from.startActivity(i);
        }
    }
}
