/*
 * Posts the caller's parameters to AppConfig.URL on a background thread and logs the reply.
 * Nothing is parsed, no callback is made and no dialog is shown, so the caller continues without
 * waiting for the server.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;

/**
 * Drops the member's push registration on the server after logout. The reply is only logged.
 */
public class Delete_device extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;


    public Delete_device(ArrayList<NameValuePair> postParameters) {
        this.postParameters = postParameters;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        return null;
    }
}
