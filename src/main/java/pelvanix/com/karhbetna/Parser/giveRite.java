/*
 * Posts a rating from activity_evalu_condu and shows a non-cancellable progress dialog while the
 * request runs. Afterwards it dismisses the dialog, toasts either the reply's "message" text or
 * the default connection-error text, and finishes the rating screen whatever the outcome.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.activity_evalu_condu;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the driver's rating, shows the server's message and closes the rating screen.
 */
public class giveRite extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    private activity_evalu_condu activity;
    /**
     * Default toast text; it is replaced only when the reply parses and contains "message", so a
     * missing or malformed reply shows this text.
     */
    private String errorMsg = "problème de connexion au serveur";

    public giveRite(activity_evalu_condu evaluActivity, ArrayList<NameValuePair> postParameters) {
        this.activity = evaluActivity;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        // Non-cancellable, so the dialog cannot be dismissed before the reply arrives.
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
                errorMsg = jObj.getString("message");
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
        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        // Called whatever the outcome, so the screen also closes after the error toast.
        activity.finish();
    }


}
