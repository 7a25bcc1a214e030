/*
 * Gets a Google Cloud Messaging registration id in a background task and hands it to a handler the
 * caller supplies. An id already stored as registration_id in the private GCMClientManager
 * preferences is returned as it is. Otherwise InstanceID fetches a token for the project number,
 * and the token is saved for later calls. On success the handler learns whether the id is new; an
 * IOException reaches onFailure as its message.
 */
package pelvanix.com.karhbetna.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the GCM registration id for the sender number once and keeps it in the preferences. The
 * handler is always called on the main thread.
 */
public class GCMClientManager {
    public static final String TAG = "GCMClientManager";
    static final String PREF_NAME = "GCMClientManager";
    static final String PROPERTY_REG_ID = "registration_id";

    private Activity activity;
    private String projectNumber;

    /**
     * Callers must implement onSuccess; by default onFailure only logs the error.
     */
    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        new AsyncTask<Void, Void, String>() {
            private boolean isNew = false;
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // Without a stored id the default is returned, and only a non-empty value skips
                // the token request.
                String regid = prefs.getString(PROPERTY_REG_ID, "");
                if (!regid.isEmpty()) {
                    return regid;
                }
                try {
                    regid = InstanceID.getInstance(activity).getToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    // apply writes the preference asynchronously; the id is returned without
                    // waiting for the write to finish.
                    prefs.edit().putString(PROPERTY_REG_ID, regid).apply();
                    isNew = true;
                    return regid;
                } catch (IOException ex) {
                    error = ex.getMessage();
                    // Null tells onPostExecute to call onFailure with the saved message instead of
                    // onSuccess.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regid) {
                if (regid != null) {
                    handler.onSuccess(regid, isNew);
                } else {
                    handler.onFailure(error);
                }
            }
        }.execute();
    }
}
