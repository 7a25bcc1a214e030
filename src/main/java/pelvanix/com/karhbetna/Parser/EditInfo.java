/*
 * Sends edited profile fields and, when the server answers success 1, copies the returned values
 * into the stored Member with the given id. The task is driven by the Information fragment: the
 * dialog and the toast use the fragment's host activity, and a successful save ends with the
 * fragment's UpdateUI. success and errorMsg are written on the background thread. onPostExecute
 * reads them, and AsyncTask runs it only after doInBackground has returned.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.fragment.Information;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInfo extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    /**
     * Despite the name, this holds the fragment. getActivity() is called wherever a Context is
     * needed.
     */
    private Information activity;
    private int success;
    /**
     * Picks the local Member row to update. Only Member.getMember uses it, since the request body
     * comes entirely from postParameters.
     */
    private final String id;
    /**
     * This default stays when there is no reply or the JSON cannot be read. A non-1 success
     * replaces it with the server's "message"; for example, {"success":0,"message":"x"} produces a
     * toast reading "x".
     */
    private String errorMsg = "problème de connexion au serveur";

    public EditInfo(Information infoFragment,ArrayList<NameValuePair> postParameters,String id) {
        this.activity = infoFragment;
        this.id=id;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity.getActivity());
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

                Log.d("ibeaconparse", jObj.toString() );
                Log.d("ibeaconparse", jObj.length() + "jjjjj" );
               // success is read first, and keeps its default 0 when the response is null or the
               // JSON is invalid, so onPostExecute shows the toast.
               success = jObj.getInt("success");
                if (success==1) {
                    // All eleven values are read before the Member is fetched, so a missing key
                    // throws before any stored field changes.
                    String email = jObj.getString("vEmail");
                    String sexe = jObj.getString("eGender");
                    String pseudo = jObj.getString("vNickName");
                    String nom = jObj.getString("vLastName");
                    String prenom = jObj.getString("vFirstName");
                    String phone = jObj.getString("vPhone");
                    String vEmailVarificationCode = jObj.getString("vEmailVarificationCode");
                    String eEmailVarified = jObj.getString("eEmailVarified");
                    String date = jObj.getString("dBirthDate");
                    String ePhoneVerified = jObj.getString("ePhoneVerified");
                    String vPhoneVerificationCode = jObj.getString("vPhoneVerificationCode");

                    // Each server value goes into the Member field of the same name, and save() is
                    // called once, after every field is set.
                    Member member = Member.getMember(id);
                    member.vFirstName = prenom;
                    member.vLastName =nom;
                    member.vNickName=pseudo;
                    member.vEmail=email;
                    member.eGender=sexe;
                    member.vPhone = phone;
                    member.vEmailVarificationCode=vEmailVarificationCode;
                    member.eEmailVarified=eEmailVarified;
                    member.dBirthDate=date;
                    member.ePhoneVerified=ePhoneVerified;
                    member.vPhoneVerificationCode=vPhoneVerificationCode;
                    member.save();
                }else{
                    // If "message" itself is absent, the JSONException leaves the default errorMsg
                    // in place.
                    errorMsg = jObj.getString("message");
                }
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
        // Only success 1 reaches UpdateUI. A 0, any other code, or a value that was never read
        // shows errorMsg instead.
        if (success==1) {
            activity.UpdateUI();
        }else{
            Toast.makeText(activity.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }

    }



}
