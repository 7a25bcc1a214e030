/*
 * Posts the member's preferences off the main thread under a progress dialog that cannot be
 * cancelled. On success code 1, doInBackground deletes the local Member_car_preferences rows for
 * id and saves one new row per element of the reply's pref array, so the local rows end up as the
 * server's list. onPostExecute then calls the fragment's UpdateUI. Any other code, no reply or
 * unreadable JSON leads instead to a toast with the server's message or the default text.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.fragment.Preference;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the member's preferences, replaces the local preference rows with the server's, and
 * refreshes the fragment.
 */
public class editPref extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    private Preference activity;
    /**
     * Holds the reply's success code: 1 means success, and it stays 0 when nothing is parsed.
     */
    private int error;
    /**
     * Passed to Member_car_preferences.delete to clear the old rows before the new ones are saved.
     */
    private final String id;
    private String errorMsg = "problème de connexion au serveur";

    public editPref(Preference prefFragment, ArrayList<NameValuePair> postParameters, String id) {
        this.activity = prefFragment;
        this.id = id;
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
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                error = jObj.getInt("success");
                if (error == 1) {
                    // The array is fetched before the delete, so a reply without pref throws
                    // before any local row is removed.
                    JSONArray jArrPref = jObj.getJSONArray("pref");
                    // Deleting before the loop turns the saves into a replacement: 3 old rows and
                    // a pref array of 2 leave 2 rows. If an element fails partway, the rows saved
                    // so far stay and error is still 1, so UpdateUI runs.
                    Member_car_preferences.delete(id);
                    for (int i = 0; i < jArrPref.length(); i++) {
                        JSONObject jsonObject = jArrPref.getJSONObject(i);
                        Member_car_preferences pref = new Member_car_preferences();
                        // Every field is read as a string, and a missing key throws and stops the
                        // loop at that element.
                        pref.vType = jsonObject.getString("vType");
                        pref.iMemberId = jsonObject.getString("iMemberId");
                        pref.iPreferencesId = jsonObject.getString("iPreferencesId");
                        pref.iMemberPreferencesId = jsonObject.getString("iMemberPreferencesId");
                        pref.save();
                    }
                } else {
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
        // UpdateUI runs on the main thread after the local rows have been replaced, so the
        // fragment redraws from the new data.
        if (error == 1) {
            activity.UpdateUI();
        } else {
            Toast.makeText(activity.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }

    }

}
