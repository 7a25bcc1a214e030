/*
 * Loads the event list from the server for activity_list_event. doInBackground posts
 * postParameters and reads the "event" array. For each entry it copies the name, begin and end
 * dates, place, image, id, description and place coordinates into a String map. onPostExecute then
 * hands the list to updateList on the UI thread. No progress dialog is created, so the screen
 * stays usable while the request runs.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.activity_list_event;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getEvent extends AsyncTask<Void, Void, Void> {

    private activity_list_event activity;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    /**
     * Rebuilt on each run. It is empty when the reply is null, and cut short at the first entry
     * that fails to parse.
     */
    private ArrayList<HashMap<String,String >> globalRecherche;
    public getEvent(activity_list_event activity, ArrayList<NameValuePair> postParameters) {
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
        globalRecherche=new ArrayList<>();
        // Making a request to url and getting response

        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);

        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                JSONArray rechArr = jObj.getJSONArray("event");
                for(int i=0;i<rechArr.length();i++ ){
                    JSONObject rechObj=rechArr.getJSONObject(i);
                    HashMap<String,String> item=new HashMap<>();
                    item.put("nom",rechObj.getString("nom"));
                    item.put("dateBegin",rechObj.getString("dateBegin"));
                    item.put("dateEnd",rechObj.getString("dateEnd"));
                    item.put("place",rechObj.getString("place"));
                    item.put("image",rechObj.getString("image"));
                    item.put("id",rechObj.getString("id"));
                    item.put("description",rechObj.getString("description"));
                    // Coordinates are kept as strings; anything that needs numbers has to parse
                    // them.
                    item.put("place_longitude",rechObj.getString("place_longitude"));
                    item.put("place_latitude",rechObj.getString("place_latitude"));


                    // Appends in server order, since index i equals the current size.
                    globalRecherche.add(i,item);
                    // Logs each event's name as it is added, for tracing which entries were
                    // parsed.
                    Log.d("testRecherche",globalRecherche.get(i).get("nom"));

                }


            } catch (JSONException e) {
                // Events parsed before the failure stay in the list and are still delivered.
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


        // Runs whether or not the request succeeded, passing an empty list when nothing was
        // parsed.
        activity.updateList(globalRecherche);

    }
}
