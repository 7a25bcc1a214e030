/*
 * Follows the same fetch-and-parse flow as the booking lookup, but for the driver. It posts
 * postParameters to AppConfig.URL on a background thread and keeps the parsed reply in jObj. Then,
 * on the UI thread, it passes the driver id and a driver image URL to
 * activity_evalu_condu.updateUI. A null jObj (no reply, or unparseable text) shows up as a
 * NullPointerException on the first read, which closes the activity and shows a cancellation
 * toast.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.activity_evalu_condu;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class findBooking_evalu_condu extends AsyncTask<Void, Void, Void> {

    private Booking b;
    private activity_evalu_condu activity;

    private String Id;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    private String jsonStr;
    private ArrayList<HashMap<String, String>> globalRecherche;
    /**
     * Shared between the two phases: it is written on the worker thread and read on the UI thread
     * after doInBackground returns.
     */
    private JSONObject jObj;

    public findBooking_evalu_condu(activity_evalu_condu activity, ArrayList<NameValuePair> postParameters, String Id) {
        this.activity = activity;
        this.Id = Id;
        this.postParameters = postParameters;
        b = new Booking();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        globalRecherche = new ArrayList<>();
        jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {
            try {
                jObj = new JSONObject(jsonStr);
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
        try {
            String url, nImage = jObj.getString("vDriverImage");
            if (nImage.contains("https://"))
            {
                url = nImage;
            } else {

                url = AppConfig.URL_image + jObj.getString("iDriverId") + "/1_" + nImage;
            }
            // The driver id is read from jObj again here for the first argument.
            activity.updateUI(jObj.getString("iDriverId"),url);


        } catch (JSONException e) {
            // A missing field only logs the trace, and the activity stays open without an update.
            e.printStackTrace();
        }catch (NullPointerException e)
        {
            // no booking data was received
            activity.finish();
            Toast.makeText(activity,"La demande a été annulée",Toast.LENGTH_LONG).show();
        }
    }
}
