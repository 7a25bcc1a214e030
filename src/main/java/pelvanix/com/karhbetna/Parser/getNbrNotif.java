/*
 * Posts the parameters to AppConfig.URL in the background, reads the integer "nbr" from the reply
 * and passes it to HomeActivity.UpdateIconNotif on the main thread.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.HomeActivity;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the count of unseen notifications and passes it to HomeActivity.UpdateIconNotif.
 */
public class getNbrNotif extends AsyncTask<Void, Void, Void> {

    private HomeActivity activity;
    private ArrayList<NameValuePair> postParameters;
    /**
     * Keeps its default of 0 when there is no reply or the JSON has no usable "nbr", so the
     * activity is then told there are zero notifications.
     */
    private int nbr;


    public getNbrNotif(ArrayList<NameValuePair> postParameters,  HomeActivity activity) {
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
                // org.json's getInt also accepts a numeric string such as "4" and truncates a
                // double such as 2.7 to 2; a non-numeric value throws and leaves nbr at 0.
                nbr = jObj.getInt("nbr");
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
        activity.UpdateIconNotif(nbr);

    }
}
