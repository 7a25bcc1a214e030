/*
 * Runs a ride search on the server and turns each result into one flat String map for FindRideV2.
 * onPreExecute shows a progress dialog the user cannot cancel. doInBackground posts postParameters
 * and walks the "recherche" array, merging each ride's own fields with its member profile, the
 * member's preferences and the car into a single map. onPostExecute dismisses the dialog and
 * passes the list to DoLastRide. Parsing stops at the first JSONException, so the list keeps only
 * the rides built before the faulty entry; with no reply, the list stays empty.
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

public class findRide extends AsyncTask<Void, Void, Void> {

    private FindRideV2 activity;
    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;
    /**
     * Recreated on each doInBackground run and handed to the activity in onPostExecute. It holds
     * one map per ride, in server order.
     */
    private ArrayList<HashMap<String,String >> globalRecherche;
    public findRide(FindRideV2 activity, ArrayList<NameValuePair> postParameters) {
        this.activity = activity;
        this.postParameters=postParameters;
    }

    @Override
    protected void onPreExecute() {
        Log.d("recherche", "en cours");
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        // Not cancelable, so the user cannot dismiss the dialog before onPostExecute does.
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;
        // Because the list starts fresh, a failed request still delivers an empty, non-null list.
        globalRecherche=new ArrayList<>();
        // Making a request to url and getting response

        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);

        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                JSONArray rechArr = jObj.getJSONArray("recherche");
                for(int i=0;i<rechArr.length();i++ ){
                    JSONObject rechObj=rechArr.getJSONObject(i);
                    HashMap<String,String> item=new HashMap<>();
                    item.put("iRidePointId",rechObj.getString("iRidePointId"));
                    item.put("iRideId",rechObj.getString("iRideId"));
                    item.put("vStartPoint",rechObj.getString("vStartPoint"));
                    item.put("vStartLatitude",rechObj.getString("vStartLatitude"));
                    item.put("vStartLongitude",rechObj.getString("vStartLongitude"));
                    item.put("vEndPoint",rechObj.getString("vEndPoint"));
                    item.put("vEndLatitude",rechObj.getString("vEndLatitude"));
                    item.put("vEndLongitude",rechObj.getString("vEndLongitude"));
                    item.put("fPrice",rechObj.getString("fPrice"));
                    item.put("tRideTime",rechObj.getString("tRideTime"));
                    item.put("iSeats",rechObj.getString("iSeats"));
                    item.put("iMemberId",rechObj.getString("iMemberId"));
                    item.put("iMemberCarId",rechObj.getString("iMemberCarId"));
                    item.put("tDetails",rechObj.getString("tDetails"));
                    item.put("date",rechObj.getString("date"));
                    item.put("eLuggageSize",rechObj.getString("eLuggageSize"));
                    item.put("eLeaveTime",rechObj.getString("eLeaveTime"));
                    item.put("eWaitTime",rechObj.getString("eWaitTime"));
                    // Nested member and profile keys are copied up into the same map. The profile
                    // image goes under "vImageProfil" so it does not collide with the car image
                    // stored as "vImageCar".
                    JSONObject mObj=rechObj.getJSONObject("member");
                    JSONObject pObj=mObj.getJSONObject("profil");
                    item.put("vFirstName",pObj.getString("vFirstName"));
                    item.put("iFBId",pObj.getString("iFBId"));
                    item.put("vLastName",pObj.getString("vLastName"));
                    item.put("vPhone",pObj.getString("vPhone"));
                    item.put("vFBUsername",pObj.getString("vFBUsername"));
                    item.put("eGender",pObj.getString("eGender"));
                    item.put("dBirthDate",pObj.getString("dBirthDate"));
                    item.put("vImageProfil",pObj.getString("vImage"));
                    item.put("iRating",pObj.getString("iRating"));
                    item.put("vEmail",pObj.getString("vEmail"));

                    JSONArray prefArr = mObj.getJSONArray("preferences");
                    // Each preference becomes an entry keyed by its own id:
                    // {"iPreferencesId":"3","vType":"x"} adds "3" -> "x". If an id repeats, the
                    // last vType wins.
                    for(int j=0;j<prefArr.length();j++ ) {
                        JSONObject prefObj = prefArr.getJSONObject(j);
                        item.put(prefObj.getString("iPreferencesId"), prefObj.getString("vType"));
                    }

                    JSONObject cObj=rechObj.getJSONObject("car");
                    item.put("iMakeId",cObj.getString("iMakeId"));
                    item.put("iModelId",cObj.getString("iModelId"));
                    item.put("iColourId",cObj.getString("iColourId"));
                    item.put("eComfort",cObj.getString("eComfort"));
                    item.put("iCarTypeId",cObj.getString("iCarTypeId"));
                    item.put("vPlateno",cObj.getString("vPlateno"));
                    item.put("vImageCar",cObj.getString("vImage"));
                    // The car's seat count has its own key, so "iSeats" keeps the ride's seats.
                    item.put("iSeatsCar",cObj.getString("iSeats"));
                    // The car colour name from "vColour" is stored under the plain key "colour".
                    item.put("colour",cObj.getString("vColour"));
                    // Inserting at index i is the same as appending, because exactly i items are
                    // already in the list at this point.
                    globalRecherche.add(i,item);
                    Log.d("testRecherche",globalRecherche.get(i).get("iRideId"));

                }


            } catch (JSONException e) {
                // An exception anywhere inside an entry ends the loop: that entry is not added and
                // the later entries are skipped.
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

        // Called even when the search failed, in which case the activity receives an empty list.
        activity.DoLastRide(globalRecherche);

    }
}
