/*
 * Fetches one booking from the server on a background thread and passes the booker's name, the
 * route, an image URL, the seat count, the date and the time to a Booking_Activity. doInBackground
 * posts postParameters to AppConfig.URL through ServiceHandler and parses the reply into the jObj
 * field. onPostExecute runs afterward on the UI thread and reads that field. If no reply came, or
 * the text was not a JSON object, jObj stays null, the first getString throws
 * NullPointerException, and the activity closes with a cancellation toast.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Booking_Activity;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class findBooking extends AsyncTask<Void, Void, Void> {

    private Booking b;
    private Booking_Activity activity;

    private String Id;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    private String jsonStr;
    private ArrayList<HashMap<String, String>> globalRecherche;
    /**
     * Set in doInBackground and read in onPostExecute. It stays null when the call returned
     * nothing or parsing failed.
     */
    private JSONObject jObj;

    public findBooking(Booking_Activity activity, ArrayList<NameValuePair> postParameters, String Id) {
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

            String url, nImage = jObj.getString("vBookerImage");
            if (nImage.contains("https://"))
            {
                Log.d("1", "1");
                url = nImage;
            } else {

                url = AppConfig.URL_image + jObj.getString("iBookerId") + "/1_" + nImage;
                Log.d("1", "2");
            }
            // The seat count is passed on as the server's string, not parsed into a number.
            String nbr = jObj.getString("iNoOfSeats");
            // Origin and destination are joined with " vers " into one route label.
            activity.updateUI(jObj.getString("vBookerFirstName") + " " + jObj.getString("vBookerLastName"),
                    jObj.getString("vFromPlace") + " vers " + jObj.getString("vToPlace"),
                    url,
                    nbr,
                    jObj.getString("dBookingDate"),
                    jObj.getString("dBookingTime"));

        } catch (JSONException e) {
            // A missing key only logs the trace, so the activity stays open without an update,
            // unlike the null case below.
            e.printStackTrace();
        }catch (NullPointerException e)
        {
            // no booking data was received
            activity.finish();
            Toast.makeText(activity,"La demande a été annulée",Toast.LENGTH_LONG).show();
        }
    }
}
