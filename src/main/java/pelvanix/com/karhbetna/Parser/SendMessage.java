/*
 * Sends a message off the main thread from one of three screens, under a progress dialog that
 * cannot be cancelled. doInBackground parses each element of the reply's mes array through
 * parseMessage and then sets the toast text to the sent notice. onPostExecute either calls setList
 * on the conversation screen or shows that text. Which branch runs depends on the constructor
 * used, because only the ConversationActivity constructor sets activityConv.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.ConversationActivity;
import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message and stores the returned copy locally. The conversation screen then reloads its
 * list; the other screens show a toast.
 */
public class SendMessage extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    /**
     * Context for the dialog and the toast; every constructor sets it.
     */
    private Activity activity;
    /**
     * Non-null only when the task was built from ConversationActivity. That screen then gets
     * setList instead of a toast, so it shows no text even when the send fails.
     */
    private ConversationActivity activityConv;
    /**
     * Keeps the connection error text unless the whole mes array parses.
     */
    private String msg = "problème de connexion au serveur";

    public SendMessage(Activity_detail_booking bookingActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = bookingActivity;
        this.postParameters = postParameters;
    }
    public SendMessage(ConversationActivity conversationActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = conversationActivity;
        this.activityConv = conversationActivity;
        this.postParameters = postParameters;
    }
    public SendMessage(DetailRide rideActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = rideActivity;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                // No success code is read; the presence of the mes array is what counts as a sent
                // message.
                JSONArray mesArr = jObj.getJSONArray("mes");
                for (int i = 0; i < mesArr.length(); i++) {
                    message mes = new message();
                    mes.parseMessage(mesArr.getJSONObject(i));
                }
                // Reached only when every element parsed. An exception partway through leaves the
                // earlier messages parsed but keeps the error text.
                msg = "Message envoyé";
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
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (activityConv != null)
            activityConv.setList();
        else
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }


}
