/*
 * Fetches a single ride from the API in the background and passes it, flattened into one string
 * map, to the DetailRide screen. doInBackground posts the given parameters and reads only the
 * first element of the "recherche" array. It fills item with the ride, driver profile, preference
 * and car fields. onPostExecute then either updates the screen with that map or, when no map was
 * built, closes the screen with a toast saying the ride was cancelled. No progress dialog is shown
 * while the request runs.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getRideFromAlert extends AsyncTask<Void, Void, Void> {
    private ArrayList<NameValuePair> postParameters;
    private DetailRide activity;
    /**
     * Stays null unless parsing reached the point where the map is created; onPostExecute uses
     * null as the signal that no ride is available.
     */
    private HashMap<String, String> item;
    private String jsonStr;

    public getRideFromAlert(DetailRide activity, ArrayList<NameValuePair> postParameters) {
        this.postParameters = postParameters;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        // Making a request to url and getting response
        jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {

                JSONObject jObj = new JSONObject(jsonStr);
                Log.d("ibeaconparse", jObj.toString());
                Log.d("ibeaconparse", jObj.length() + "jjjjj");
                // Getting JSON Array

                JSONObject rechObj = jObj.getJSONArray("recherche").getJSONObject(0);
                // Created only after the ride object was found, so a later JSONException leaves a
                // partly filled, non-null map that onPostExecute still sends to updateUI.
                item = new HashMap<>();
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

                JSONObject mObj =  rechObj.getJSONObject("member");
                JSONObject profilObj =  mObj.getJSONObject("profil");
                item.put("vFirstName", profilObj.getString("vFirstName"));
                item.put("vLastName", profilObj.getString("vLastName"));
                item.put("vPhone", profilObj.getString("vPhone"));
                item.put("iFBId", profilObj.getString("iFBId"));
                item.put("vFBUsername", profilObj.getString("vFBUsername"));
                item.put("eGender", profilObj.getString("eGender"));
                item.put("dBirthDate", profilObj.getString("dBirthDate"));
                // The driver's photo is kept under vImageProfil, apart from the car's vImageCar,
                // and the car's seat count becomes iSeatsCar so the ride's iSeats survives.
                item.put("vImageProfil", profilObj.getString("vImage"));
                item.put("iRating", profilObj.getString("iRating"));
                item.put("vEmail", profilObj.getString("vEmail"));
                JSONArray prefArr =  mObj.getJSONArray("preferences");
                for (int j = 0 ; j < prefArr.length() ; j++){
                    JSONObject prefObj =  prefArr.getJSONObject(j);
                    // Each preference id becomes its own key with its vType as the value, so the
                    // set of keys differs between rides.
                    item.put(prefObj.getString("iPreferencesId"),prefObj.getString("vType"));
                }


                JSONObject carObj =  rechObj.getJSONObject("car");
                item.put("iMakeId", carObj.getString("iMakeId"));
                item.put("iModelId", carObj.getString("iModelId"));
                item.put("iColourId", carObj.getString("iColourId"));
                item.put("eComfort", carObj.getString("eComfort"));
                item.put("iCarTypeId", carObj.getString("iCarTypeId"));
                item.put("vPlateno", carObj.getString("vPlateno"));
                item.put("vImageCar", carObj.getString("vImage"));
                item.put("iSeatsCar", carObj.getString("iSeats"));
                item.put("colour", carObj.getString("vColour"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null reply leaves item null, which onPostExecute treats the same as a cancelled
            // ride.
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Null here covers a null reply, a missing or empty "recherche" array (getJSONObject(0)
        // throws on an empty array), and any failure before the map was created.
        if (item == null){
            activity.finish();
            // Shown with the application context rather than the activity that was just told to
            // finish.
            Toast.makeText(activity.getApplicationContext(),"Ce trajet a été annulé",Toast.LENGTH_LONG).show();
        }
        else
            activity.updateUI(item);
    }
}
