/*
 * Loads a single event's details for activity_EventDetail. doInBackground posts postParameters,
 * takes the first object of the "event" array and copies its fields into the item map.
 * onPostExecute then passes that map to updateUI. item is created along with the task, so updateUI
 * always receives a map. On a missing reply the map is empty; on a parse error it holds only the
 * keys set before the failure.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.activity_EventDetail;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class getEventById extends AsyncTask<Void, Void, Void> {

    private activity_EventDetail activity;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    /**
     * Filled on the worker thread and read on the UI thread after doInBackground finishes.
     */
    HashMap<String,String> item=new HashMap<>();


    public getEventById(activity_EventDetail activity, ArrayList<NameValuePair> postParameters) {
        this.activity = activity;
        this.postParameters=postParameters;
    }

    @Override
    protected void onPreExecute() {
        Log.d("recherche", "en cours");
        super.onPreExecute();


    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;

        // Making a request to url and getting response

        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);

        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                // Only the first element is used. An empty array throws JSONException here and
                // leaves item empty.
                JSONObject rechObj = jObj.getJSONArray("event").getJSONObject(0);


                    // Each key matches the server field name, and the coordinates stay as strings.
                    item.put("nom",rechObj.getString("nom"));
                    item.put("dateBegin",rechObj.getString("dateBegin"));
                    item.put("dateEnd",rechObj.getString("dateEnd"));
                    item.put("place",rechObj.getString("place"));
                    item.put("image",rechObj.getString("image"));
                    item.put("id",rechObj.getString("id"));
                    item.put("description",rechObj.getString("description"));
                    item.put("place_longitude",rechObj.getString("place_longitude"));
                    item.put("place_latitude",rechObj.getString("place_latitude"));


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


        // Called in every case, with an empty map if nothing was parsed.
        activity.updateUI(item);

    }
}
