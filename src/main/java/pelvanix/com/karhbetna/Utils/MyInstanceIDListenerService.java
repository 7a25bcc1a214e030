/*
 * Reacts to a GCM registration token refresh. The token fetch and the server post block, so they
 * run on a new thread and onTokenRefresh returns at once. The listener service is started without
 * waiting for that thread to finish.
 */
package pelvanix.com.karhbetna.Utils;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // The new token is fetched in the background and kept as the registration id; a member
        // who is logged in has it sent to the server, as at login. Then the GCM listener service
        // is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regid = InstanceID.getInstance(getApplicationContext()).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    // Stored under the preference file and key that GCMClientManager defines, so
                    // the new token is saved even when no member is logged in.
                    getSharedPreferences(GCMClientManager.PREF_NAME, MODE_PRIVATE).edit().putString(GCMClientManager.PROPERTY_REG_ID, regid).apply();
                    SessionManger session = new SessionManger(getApplicationContext());
                    if (session.isLoggedIn()) {
                        ArrayList<NameValuePair> postParameters = new ArrayList<>();
                        postParameters.add(new BasicNameValuePair("tag", "registerAndroid"));
                        postParameters.add(new BasicNameValuePair("regid", regid));
                        postParameters.add(new BasicNameValuePair("userId", session.getUserDetails().get("id")));
                        new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, postParameters);
                    }
                } catch (IOException e) {
                    // An IOException from getToken skips both the saving and the server post; the
                    // exception is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
        Intent intent = new Intent(this, MyGcmListenerService.class);
        startService(intent);
    }
}
