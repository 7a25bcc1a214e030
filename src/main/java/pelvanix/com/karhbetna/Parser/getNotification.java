/*
 * Fetches a batch of notifications for NotifActivity. doInBackground posts postParameters, reads
 * the "notif" array and builds one map per entry. Each map holds the id, message, type, type_id,
 * seen flag and added date. onPostExecute uses the position given at construction to choose:
 * position 0 replaces the activity's list, and any other value appends to it.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.NotifActivity;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getNotification extends AsyncTask<Void, Void, Void> {

    private NotifActivity activity;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    private ArrayList<HashMap<String,String >> globalRecherche;
    /**
     * 0 selects replacing the list; any other value selects appending the new items.
     */
    private int position;
    public getNotification(NotifActivity activity, ArrayList<NameValuePair> postParameters, int position) {
        this.activity = activity;
        this.position=position;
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
        // The list starts fresh each run, so a failed request still delivers a non-null, empty
        // list.
        globalRecherche=new ArrayList<>();
        // Making a request to url and getting response

        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);

        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                JSONArray rechArr = jObj.getJSONArray("notif");
                for(int i=0;i<rechArr.length();i++ ){
                    JSONObject rechObj=rechArr.getJSONObject(i);
                    HashMap<String,String> item=new HashMap<>();
                    item.put("id",rechObj.getString("id"));
                    item.put("message",rechObj.getString("message"));
                    item.put("type",rechObj.getString("type"));
                    item.put("type_id",rechObj.getString("type_id"));
                    // The seen flag is copied as the server's string, not converted to a boolean.
                    item.put("seen",rechObj.getString("seen"));
                    item.put("addedDate",rechObj.getString("addedDate"));


                    // Appends in server order, since index i equals the current size here.
                    globalRecherche.add(i,item);

                }


            } catch (JSONException e) {
                // Notifications parsed before the failure are kept and still delivered in
                // onPostExecute.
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
        // position 0 replaces the list, otherwise the items are appended
        if(position==0)
            activity.updateList(globalRecherche);
        else
            activity.AddItemToNotifList(globalRecherche);


    }
}
