/*
 * Posts the given parameters to AppConfig.URL on a background thread and only logs the reply.
 * There is no callback, so callers cannot tell whether the server accepted it.
 */
package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;

/**
 * Marks a notification as seen on the server. The reply is only logged.
 */
public class updateNotif extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;


    public updateNotif(ArrayList<NameValuePair> postParameters) {
        this.postParameters = postParameters;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        // A null reply is logged as "> null", because string concatenation turns null into that
        // text.
        Log.d("Response: ", "> " + jsonStr);
        return null;
    }
}
