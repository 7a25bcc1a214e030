/*
 * Posts the parameters to AppConfig.URL, reads the reply's "mes" array, records the thread id and
 * sender id of its first element, and passes every element to message.parseMessage. If a
 * ConversationActivity was supplied, onPostExecute then calls setListFromNotif with that thread
 * and sender; the one-argument constructor skips that step.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.ConversationActivity;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a message (with its thread) and stores it locally. When a ConversationActivity was
 * given, it then shows the thread of the first message returned.
 */
public class getSingleMessage extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ConversationActivity activity;
    /**
     * Stay at 0 and null when the reply is missing or unreadable, and setListFromNotif is still
     * called with those values when an activity was given.
     */
    private int iThreadId;
    private String iFromMemberId;

    public getSingleMessage(ArrayList<NameValuePair> postParameters) {
        this.postParameters = postParameters;
    }
    public getSingleMessage(ArrayList<NameValuePair> postParameters, ConversationActivity activity) {
        this.activity = activity;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);

                JSONArray mesArr = jObj.getJSONArray("mes");
                // Read from element 0 before the loop; an empty array throws here, so no message
                // is parsed at all.
                iThreadId = mesArr.getJSONObject(0).getInt("iThreadId");
                iFromMemberId = mesArr.getJSONObject(0).getString("iFromMemberId");
                // Each element is parsed into a fresh message object; an element that throws stops
                // the loop, and the elements before it have already been handled.
                for (int i = 0; i < mesArr.length(); i++) {
                    message mes = new message();
                    mes.parseMessage(mesArr.getJSONObject(i));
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
        if (activity != null)
            activity.setListFromNotif(iThreadId, iFromMemberId);
    }


}
