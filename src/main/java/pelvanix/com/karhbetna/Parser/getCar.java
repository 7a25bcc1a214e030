/*
 * Loads one member's car from the server for Activity_detail_booking. doInBackground posts
 * postParameters, takes the first element of the "car" array and copies its fields into the item
 * map. onPostExecute then passes that map to initCar on the UI thread. If the request returns
 * nothing, or parsing fails before item is created, initCar receives null; a failure after that
 * point passes a partly filled map.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getCar extends AsyncTask<Void, Void, Void> {
    private String errorMsg;


    private Activity_detail_booking activity;
    private ArrayList<NameValuePair> postParameters;
    ArrayList<HashMap<String,String >> globalCar;
    /**
     * Created only after the "car" array is read, so it stays null when the reply is missing or
     * has no such array.
     */
    private HashMap<String,String> item;


    public getCar(ArrayList<NameValuePair> postParameters,  Activity_detail_booking activity) {
        this.activity = activity;
        this.postParameters=postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        JSONObject jObj;
        globalCar=new ArrayList<>();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST,postParameters);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr != null) {

            try {
                jObj=new JSONObject(jsonStr);
                Log.d("ibeaconparse",jObj.toString());
                Log.d("ibeaconparse",jObj.length()+"jjjjj");
                JSONArray carArr = jObj.getJSONArray("car");

                item=new HashMap<>();
                // Only index 0 is read, and any further cars are ignored. An empty array throws
                // JSONException here.
                JSONObject carObj=carArr.getJSONObject(0);
                item.put("iMakeId",carObj.getString("iMakeId"));
                item.put("iModelId",carObj.getString("iModelId"));
                item.put("eComfort",carObj.getString("eComfort"));
                // The car image is stored under "vImageCar" rather than the server's "vImage" key.
                item.put("vImageCar",carObj.getString("vImage"));
                item.put("colourId",carObj.getString("iColourId"));
                item.put("iSeats",carObj.getString("iSeats"));
                item.put("colourId",carObj.getString("vColour"));
                item.put("iColourId",carObj.getString("iColourId"));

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
        // Called in every case, including when item is null or only partly filled.
        activity.initCar(item);

    }
}
