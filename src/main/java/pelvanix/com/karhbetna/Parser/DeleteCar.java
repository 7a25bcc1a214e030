/*
 * Posts a car deletion off the main thread under a progress dialog that cannot be cancelled, then
 * mirrors the outcome locally. doInBackground reads only the success code and, on failure, the
 * server's message. On success, onPostExecute deletes the matching Car row with an ActiveAndroid
 * Delete query, opens ProfilActivity on the voiture section and closes AddCarActivity. The local
 * row is removed only after the server reports success, so a failed request leaves it in place.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Delete;

import java.util.ArrayList;

import pelvanix.com.karhbetna.AddCarActivity;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.ProfilActivity;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to delete a car. On success the local car is removed and the profile opens on
 * its "voiture" section; otherwise the server's message is shown.
 */
public class DeleteCar extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pDialog;
    private AddCarActivity activity;
    private ArrayList<NameValuePair> postParameters;
    /**
     * The member car id used to match the local row. It is held apart from postParameters, which
     * only the server receives.
     */
    private final String id;
    /**
     * Stays 0 when there is no reply or the JSON cannot be read, which takes the toast branch.
     */
    private int success;
    private String errorMsg = "problème de connexion au serveur";


    public DeleteCar(AddCarActivity carActivity, ArrayList<NameValuePair> postParameters, String id) {
        this.activity = carActivity;
        this.id = id;
        this.postParameters = postParameters;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                success = jObj.getInt("success");
                if (success != 1)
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
        if (pDialog.isShowing()) pDialog.dismiss();
        if (success == 1) {
            // Runs on the main thread after the server's confirmation and removes every Car row
            // whose iMemberCarId equals id.
            new Delete().from(Car.class).where("iMemberCarId = ?", id).execute();

            Intent intent = new Intent(activity, ProfilActivity.class);
            // The extra tells ProfilActivity which section to show when it opens.
            intent.putExtra(AddCarActivity.KEY_profil, "voiture");
            activity.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

}
