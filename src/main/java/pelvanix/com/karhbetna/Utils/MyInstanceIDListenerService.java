package pelvanix.com.karhbetna.Utils;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // A refreshed token only restarts the GCM listener service.
        Intent intent = new Intent(this, MyGcmListenerService.class);
        startService(intent);
    }
}
