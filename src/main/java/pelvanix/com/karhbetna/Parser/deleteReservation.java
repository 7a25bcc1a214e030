package pelvanix.com.karhbetna.Parser;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

import org.apache.http.NameValuePair;

/**
 * Cancels an accepted booking on the server. The caller removes the local booking and closes the screen at
 * once, so the reply is only logged.
 */
public class deleteReservation extends AsyncTask<Void, Void, Void> {
    private Activity_detail_booking activity;
    private ArrayList<NameValuePair> postParameters;


    public deleteReservation(Activity_detail_booking activity, ArrayList<NameValuePair> postParameters) {
        this.activity = activity;
        this.postParameters = postParameters;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        return null;
    }
}
