/*
 * Posts an alert deletion on a background thread under a progress dialog that cannot be cancelled,
 * and logs the reply without reading it. Whatever the reply, onPostExecute then calls the Annonce
 * fragment's onResume directly, so the fragment rebuilds its list from local data.
 */
package pelvanix.com.karhbetna.Parser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.fragment.Annonce;

import org.apache.http.NameValuePair;

/**
 * Deletes an alert on the server. The caller removes the local row, so the list is rebuilt
 * afterwards.
 */
public class deleteAlert extends AsyncTask<Void, Void, Void> {

    private ArrayList<NameValuePair> postParameters;
    private ProgressDialog pDialog;

    private Annonce activity;

    public deleteAlert(Annonce annonceFragment, ArrayList<NameValuePair> postParameters) {
        this.activity = annonceFragment;
        this.postParameters = postParameters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(activity.getActivity());
        pDialog.setTitle("chargement");
        pDialog.setMessage("Veuillez patienter...");
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr = sh.makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
        Log.d("Response: ", "> " + jsonStr);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        // Called even when there was no reply. onResume is invoked here by hand, not by the
        // lifecycle, to refresh the list.
        activity.onResume();
    }

}
