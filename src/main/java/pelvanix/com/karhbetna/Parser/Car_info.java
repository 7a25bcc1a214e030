/*
 * Fetches the reference lists used by car forms in a single POST: types, colours, makes and
 * models. Each entry is handed to a fresh instance of its model class for parsing. There is no
 * dialog and onPostExecute does nothing, so the caller only starts the task and gets nothing back
 * from it. The four arrays are read in a fixed order inside one try block, and each loop is
 * followed by a log of that class's getAll() count.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Color;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Model.type;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car_info extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;


    public Car_info(ArrayList<NameValuePair> postParameters) {
        this.postParameters = postParameters;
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
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                Log.d("ibeaconparse", jObj.toString());
                Log.d("ibeaconparse", jObj.length() + "jjjjj");
                Log.d("111","1111111111");
                // A missing or non-array key throws JSONException and skips every later list. For
                // example, a reply without "marque" processes types and colours but no makes or
                // models. Whatever the earlier parse calls did stays done.
                JSONArray arrType = jObj.getJSONArray("type");
                for (int i = 0; i < arrType.length(); i++) {
                    type t = new type();
                    t.Parsetype(arrType.getJSONObject(i));
                }
                Log.d("type","" + type.getAll().size());
                // The server key is spelled "colour", while the model class is Color.
                JSONArray arrColor = jObj.getJSONArray("colour");
                for (int i = 0; i < arrColor.length(); i++) {
                    Color t = new Color();
                    t.ParseColor(arrColor.getJSONObject(i));
                }
                Log.d("color","" + Color.getAll().size());
                JSONArray arrMar = jObj.getJSONArray("marque");
                for (int i = 0; i < arrMar.length(); i++) {
                    marque t = new marque();
                     t.Parsemarque(arrMar.getJSONObject(i));
                }
                Log.d("marque","" + marque.getAll().size());
                JSONArray arrMod = jObj.getJSONArray("model");
                for (int i = 0; i < arrMod.length(); i++) {
                    model t = new model();
                    t.parseModel(arrMod.getJSONObject(i));
                }
                Log.d("model","" + model.getAll().size());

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

    }


}
