/*
 * Posts the car form's parameters on a background thread and, in "edit" mode, removes the local
 * Car row with the given id once the server confirms. onPreExecute shows a dialog that cannot be
 * cancelled. doInBackground sets msg to "failed" when there is no reply, the reply cannot be read,
 * or an edit is refused. onPostExecute reads msg to pick between a toast and leaving the form.
 * mode also picks the next screen: "ProposerTrajet" goes to the ride proposal form, and any other
 * mode opens the profile.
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
import pelvanix.com.karhbetna.ProposerTrajetv2;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCar extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    /**
     * Empty means the request went through, and only the exact value "failed" is checked in
     * onPostExecute.
     */
    private String msg = "";

    private AddCarActivity activity;
    /**
     * The iMemberCarId of the stored row that is deleted in edit mode. It is used for nothing else
     * here.
     */
    private final String id;
    private final String mode;

    public AddCar(AddCarActivity carActivity,ArrayList<NameValuePair> postParameters, String id,String mode) {
        this.activity = carActivity;
        this.id = id;
        this.mode= mode;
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
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);


        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse", jObj.toString());
                Log.d("ibeaconparse", jObj.length() + "jjjjj");
                // In edit mode the car sits as the first element of a "car" array, so jObj is
                // replaced by that element. In every other mode the top-level object itself is
                // parsed as the car.
                if (mode.equals("edit")) {
                    int suc = jObj.getInt("success");
                    if (suc==1) {
                        // The stored row is removed only when success is exactly 1. With any other
                        // value msg becomes "failed", but the "car" array is still read and
                        // parsed.
                        new Delete().from(Car.class).where("iMemberCarId = ?", id).execute();
                    }else{
                        msg ="failed";
                    }
                    jObj = jObj.getJSONArray("car").getJSONObject(0);
                }

                Car car = new Car();
                car.parseCar(jObj);
                Log.d("car", " " + car.iMemberCarId);
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "failed";
            }
        } else msg = "failed";

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        // A success other than 1, no reply or an unreadable one sets "failed", so the screen
        // stays open.
        if (msg.equals("failed")){
            Toast.makeText(activity, "problème de connexion au serveur", Toast.LENGTH_LONG).show();
        }else{
            Intent intent ;
            if (mode.equals("ProposerTrajet"))
                intent = new Intent(activity, ProposerTrajetv2.class);
            else {
                // Every mode other than "ProposerTrajet", edit included, lands here, with
                // "voiture" passed under AddCarActivity.KEY_profil.
                intent = new Intent(activity, ProfilActivity.class);
                intent.putExtra(AddCarActivity.KEY_profil,"voiture");
            }
            activity.startActivity(intent);
            // Finishing the form after starting the next screen takes it off the back stack.
            activity.finish();
        }

    }



}
