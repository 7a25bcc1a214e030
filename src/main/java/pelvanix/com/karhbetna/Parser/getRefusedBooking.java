/*
 * Posts the parameters to AppConfig.URL and keeps the parsed reply object in a field. On the main
 * thread it passes the reply's name, vFromPlace, vToPlace and dBookingDate strings to
 * Booking_refuse_Activity.updateUI. When no object was parsed, the activity is closed and a toast
 * says the request was cancelled.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Booking_refuse_Activity;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a refused or cancelled booking and passes the name, the two places and the date to
 * Booking_refuse_Activity.updateUI.
 */
public class getRefusedBooking extends AsyncTask<Void, Void, Void> {

    private Booking_refuse_Activity activity;
    private ArrayList<NameValuePair> postParameters;
    private String jsonStr;
    /**
     * Set only when the reply parses; it stays null for a missing or malformed reply, which is
     * what sends onPostExecute down the cancelled path.
     */
    private JSONObject jObj;

    public getRefusedBooking(Booking_refuse_Activity activity, ArrayList<NameValuePair> postParameters) {
        this.activity = activity;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;
        jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {
            try {
                jObj = new JSONObject(jsonStr);
                // The local jObj declared above shadows this field, so this copy is what makes the
                // parsed reply visible to onPostExecute.
                this.jObj = jObj;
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
            activity.updateUI(jObj.getString("name"),
                    jObj.getString("vFromPlace"),
                    jObj.getString("vToPlace"),
                    jObj.getString("dBookingDate"));

        } catch (JSONException e) {
            // A parsed reply missing any of the four keys ends up here: the getString calls fail
            // before updateUI runs, and the screen stays open with no message.
            e.printStackTrace();
        }catch (NullPointerException e)
        {
            // no booking data was received
            activity.finish();
            Toast.makeText(activity,"La demande a été annulée",Toast.LENGTH_LONG).show();
        }
    }
}
