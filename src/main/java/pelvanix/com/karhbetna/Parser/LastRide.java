/*
 * Loads one page of recent rides for the signed-in member and flattens each ride, its driver's
 * profile and preferences, and its car into a single string map. The request is built inside
 * doInBackground from the session's "id" and the page number, which is sent as "offset".
 * onPostExecute hands the list to HomeActivity: page 0 replaces the list through DoLastRide, and
 * any other page appends to it through AddItemToLastRide. No dialog is shown, so paging does not
 * block the screen.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.HomeActivity;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastRide extends AsyncTask<Void, Void, Void> {

    private ProgressDialog pDialog;
    /**
     * Created fresh on each run in doInBackground, so a null or unreadable reply still passes a
     * non-null, possibly empty, list to the activity.
     */
    private ArrayList<HashMap<String, String>> globalRecherche;

    private HomeActivity activity;
    /**
     * The page number: 0 means the first load, and higher values are further pages.
     */
    private final int page;
    private int offset;
    ArrayList<NameValuePair> postParameters;

    public LastRide(HomeActivity homeActivity,int page) {
        this.activity = homeActivity;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        // Making a request to url and getting response
         postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.lastRide));
        // The member id is read from SessionManger on the background thread each time the task
        // runs.
        postParameters.add(new BasicNameValuePair("idMember", new SessionManger(activity).getUserDetails().get("id")));
        // The page number is sent unchanged; for example, page 3 posts offset "3".
        postParameters.add(new BasicNameValuePair("offset", "" + page));
        globalRecherche = new ArrayList<HashMap<String, String>>();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse", jObj.toString());
                Log.d("ibeaconparse", jObj.length() + "jjjjj");

                // Items are built in array order. If an element lacks any required key, the
                // JSONException ends the loop, and the items already added are still delivered.
                JSONArray rechArr = jObj.getJSONArray("recherche");
                for (int i = 0; i < rechArr.length(); i++) {
                    JSONObject rechObj = rechArr.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<String, String>();
                    // Ride values keep the server's own key names as map keys.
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
                    // seats for IRIDE
                    item.put("iSeats", rechObj.getString("iSeats"));
                    item.put("iMemberId", rechObj.getString("iMemberId"));
                    item.put("iMemberCarId", rechObj.getString("iMemberCarId"));
                    item.put("tDetails", rechObj.getString("tDetails"));
                    item.put("date", rechObj.getString("date"));

                    item.put("eLuggageSize", rechObj.getString("eLuggageSize"));

                    item.put("eLeaveTime", rechObj.getString("eLeaveTime"));
                    item.put("eWaitTime", rechObj.getString("eWaitTime"));

                    // Driver data is nested under member.profil. Its "vImage" is stored as
                    // "vImageProfil" so it does not collide with the car's "vImage", which is
                    // stored as "vImageCar".
                    JSONObject mObj = rechObj.getJSONObject("member");
                    JSONObject pObj = mObj.getJSONObject("profil");
                    item.put("vFirstName", pObj.getString("vFirstName"));
                    item.put("iFBId", pObj.getString("iFBId"));

                    item.put("vLastName", pObj.getString("vLastName"));
                    item.put("vPhone", pObj.getString("vPhone"));
                    item.put("vFBUsername", pObj.getString("vFBUsername"));
                    item.put("eGender", pObj.getString("eGender"));
                    item.put("dBirthDate", pObj.getString("dBirthDate"));
                    item.put("vImageProfil", pObj.getString("vImage"));
                    item.put("iRating", pObj.getString("iRating"));
                    item.put("vEmail", pObj.getString("vEmail"));

                    JSONArray prefArr = mObj.getJSONArray("preferences");
                    for (int j = 0; j < prefArr.length(); j++) {
                        JSONObject prefObj = prefArr.getJSONObject(j);

                        // Each preference is stored in the same map as the ride values, with its
                        // iPreferencesId as the key and vType as the value. For example,
                        // {"iPreferencesId":"2","vType":"x"} adds the key "2" with value "x", and
                        // a later entry with the same id overwrites it.
                        item.put(prefObj.getString("iPreferencesId"), prefObj.getString("vType"));
                    }

                    JSONObject cObj = rechObj.getJSONObject("car");
                    item.put("iMakeId", cObj.getString("iMakeId"));
                    item.put("iModelId", cObj.getString("iModelId"));
                    item.put("iColourId", cObj.getString("iColourId"));
                    item.put("eComfort", cObj.getString("eComfort"));
                    item.put("iCarTypeId", cObj.getString("iCarTypeId"));
                    item.put("vPlateno", cObj.getString("vPlateno"));
                    item.put("vImageCar", cObj.getString("vImage"));
                    // The car's seat count has its own key, so "iSeats" keeps the ride's seats.
                    item.put("iSeatsCar", cObj.getString("iSeats"));
                    item.put("colour", cObj.getString("vColour"));
                    // Index i always equals the current list size, because items are added in
                    // order, so this is an append.
                    globalRecherche.add(i, item);

                    Log.d("testRecherche", globalRecherche.get(i).get("iRideId"));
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
        // For example, page 0 with five rides calls DoLastRide with five maps, while page 2 with
        // none calls AddItemToLastRide with an empty list.
        if (page==0)
            activity.DoLastRide(globalRecherche);
        else
            activity.AddItemToLastRide(globalRecherche);
    }



}
