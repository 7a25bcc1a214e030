/*
 * Posts the given parameters to AppConfig.URL on a background thread, turns the reply's "pref"
 * array into a map from each entry's iPreferencesId to its vType, and hands that map to
 * Activity_detail_booking.initPref on the main thread. The map field is written in doInBackground
 * and read in onPostExecute, which AsyncTask always runs after doInBackground has returned.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "pref" array into one map (preference id to vType) and passes it to
 * Activity_detail_booking.initPref.
 */
public class gerPrefPerson extends AsyncTask<Void, Void, Void> {

    private Activity_detail_booking activity;
    private ArrayList<NameValuePair> postParameters;
    /**
     * Stays null when there is no reply or the top-level object or "pref" array cannot be parsed,
     * and initPref then receives null; an entry that fails partway leaves the map holding only the
     * entries read before it.
     */
    private HashMap<String,String> item;


    public gerPrefPerson(ArrayList<NameValuePair> postParameters,  Activity_detail_booking activity) {
        this.activity = activity;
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
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                JSONArray prefArr = jObj.getJSONArray("pref");

                item=new HashMap<>();
                for(int i=0;i<prefArr.length();i++ ) {
                    JSONObject prefObj=prefArr.getJSONObject(i);
                    // Duplicate ids keep the last vType because put overwrites: two entries with
                    // id "3" leave only the second one's type.
                    item.put(prefObj.getString("iPreferencesId"),prefObj.getString("vType"));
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
        activity.initPref(item);

    }
}
