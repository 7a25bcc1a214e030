/*
 * Runs one POST to AppConfig.URL off the main thread with the caller's parameters and reads the id
 * field of the JSON reply. onPostExecute then passes that id to the owning MyAlarmService on the
 * main thread. The id field is the only state shared between the two phases.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.MyAlarmService;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the "rate your driver" notification on the server and passes its id to
 * MyAlarmService.postNotification, which posts the local notification.
 */
public class AddNotif extends AsyncTask<Void, Void, Void> {

    private MyAlarmService service;
    private ArrayList<NameValuePair> postParameters;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null when there is no reply or
     * the reply has no id, and that null is what postNotification receives.
     */
    private String id;


    public AddNotif(MyAlarmService service, ArrayList<NameValuePair> postParameters) {
        this.service = service;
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
        // Blocking network call, which is why it runs only in doInBackground.
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                id = jObj.getString("id");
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
        service.postNotification(id);

    }
}
