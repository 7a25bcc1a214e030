/*
 * Posts a ride search to the app's API on a background thread and turns the JSON reply into a list
 * of flat string maps, one per ride. onPreExecute shows a blocking progress dialog on the UI
 * thread. doInBackground fetches the reply and parses it into globalRecherche. onPostExecute
 * closes the dialog and hands the list to the FindRideV2 activity through DoLastRide. Each map
 * merges a ride's own fields with its driver's profile, preferences and car, so the list holds
 * meaningful data only once the task has finished.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.FindRideV2;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getRideByEvent extends AsyncTask<Void, Void, Void> {
    /**
     * Serves both as the dialog's context and as the receiver of the parsed list, and is held
     * until onPostExecute runs.
     */
    private FindRideV2 activity;
    private ArrayList<NameValuePair> postParameters ;
    /**
     * Created anew in doInBackground before the request, so onPostExecute receives a non-null
     * list, empty when the reply was null; AsyncTask makes these background writes visible to
     * onPostExecute.
     */
    private ArrayList<HashMap<String, String>> globalRecherche;
    private ProgressDialog pDialog;

    public getRideByEvent(FindRideV2 activity, ArrayList<NameValuePair> postParameters) {
        this.activity = activity;
        this.postParameters = postParameters;
    }
    @Override
    protected void onPreExecute() {
        Log.d("recherche","en cours");
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        // Not cancelable, so the user cannot close it; onPostExecute is the only place it is
        // dismissed.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();
        globalRecherche=new ArrayList<>();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        // A null reply skips parsing and leaves the list empty.
        if (jsonStr != null) {
            try {

                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length() + "jjjjj");
                // Getting JSON Array
                JSONArray rechArr = jObj.getJSONArray("recherche");
                for (int i = 0; i < rechArr.length(); i++) {
                    JSONObject rechObj = rechArr.getJSONObject(i);

                    HashMap<String, String> item = new HashMap<>();
                    // adding each child node to HashMap key => value

                    item.put("iRidePointId", rechObj.getString("iRidePointId"));
                    item.put("iRideId", rechObj.getString("iRideId"));
                    item.put("vStartPoint", rechObj.getString("vStartPoint"));
                    item.put("vStartLatitude", rechObj.getString("vStartLatitude"));
                    item.put("vStartLongitude", rechObj.getString("vStartLongitude"));
                    item.put("vEndPoint", rechObj.getString("vEndPoint"));
                    item.put("vEndLatitude", rechObj.getString("vEndLatitude"));
                    item.put("vEndLongitude", rechObj.getString("vEndLongitude"));
                    item.put("fPrice", rechObj.getString("fPrice"));
                    item.put("tRideTime", rechObj.getString("tRideTime"));
                    item.put("iSeats", rechObj.getString("iSeats"));
                    item.put("iMemberId", rechObj.getString("iMemberId"));
                    item.put("iMemberCarId", rechObj.getString("iMemberCarId"));
                    item.put("tDetails", rechObj.getString("tDetails"));
                    item.put("date", rechObj.getString("date"));
                    item.put("eLuggageSize", rechObj.getString("eLuggageSize"));
                    item.put("eLeaveTime", rechObj.getString("eLeaveTime"));
                    item.put("eWaitTime", rechObj.getString("eWaitTime"));

                    // The driver's details sit two levels down, under member and then profil, and
                    // their keys are copied into the same map as the ride's.
                    JSONObject mObj =  rechObj.getJSONObject("member");
                    JSONObject pObj =  mObj.getJSONObject("profil");
                    item.put("vFirstName", pObj.getString("vFirstName"));
                    item.put("vLastName", pObj.getString("vLastName"));
                    item.put("vPhone", pObj.getString("vPhone"));
                    item.put("vFBUsername", pObj.getString("vFBUsername"));
                    item.put("iFBId", pObj.getString("iFBId"));
                    item.put("eGender", pObj.getString("eGender"));
                    item.put("dBirthDate", pObj.getString("dBirthDate"));
                    // The profile's "vImage" is stored as vImageProfil here. Below, the car's
                    // "vImage" and "iSeats" become vImageCar and iSeatsCar, so neither overwrites
                    // the other nor the ride's own "iSeats" in the shared map.
                    item.put("vImageProfil", pObj.getString("vImage"));
                    item.put("iRating", pObj.getString("iRating"));
                    item.put("vEmail", pObj.getString("vEmail"));

                    JSONArray prefArr =  mObj.getJSONArray("preferences");
                    for (int j = 0 ; j < prefArr.length() ; j++){
                        JSONObject prefObj =  prefArr.getJSONObject(j);
                        // Each preference adds an entry keyed by its iPreferencesId value, e.g.
                        // {"iPreferencesId":"3","vType":"yes"} stores "3" -> "yes", so the key set
                        // varies from ride to ride.
                        item.put(prefObj.getString("iPreferencesId"),prefObj.getString("vType"));
                    }

                    JSONObject cObj =  rechObj.getJSONObject("car");
                    item.put("iMakeId", cObj.getString("iMakeId"));
                    item.put("iModelId", cObj.getString("iModelId"));
                    item.put("iColourId", cObj.getString("iColourId"));
                    item.put("eComfort", cObj.getString("eComfort"));
                    item.put("iCarTypeId", cObj.getString("iCarTypeId"));
                    item.put("vPlateno", cObj.getString("vPlateno"));
                    item.put("vImageCar", cObj.getString("vImage"));
                    item.put("iSeatsCar", cObj.getString("iSeats"));
                    item.put("colour", cObj.getString("vColour"));

                    // Index i equals the list's current size, since every earlier pass added one
                    // item, so this call appends.
                    globalRecherche.add(i, item);
                    Log.d("testRecherche",globalRecherche.get(i).get("iRideId"));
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
        // Runs on the UI thread after the dialog is closed; the activity receives the list even
        // when it is empty or only partly filled.
        activity.DoLastRide(globalRecherche);
    }
}
