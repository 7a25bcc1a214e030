/*
 * Reminds a passenger to rate the driver of one booking. onStart reads the booking id from the
 * intent and, when online, records a Noter_condu notification on the server through AddNotif. It
 * then prepares a local notification without posting it. postNotification attaches a tap intent to
 * activity_evalu_condu with the booking id and the given notification id, posts it and stops the
 * service, so it depends on an earlier onStart that set bookingID.
 */
package pelvanix.com.karhbetna.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Parser.AddNotif;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.activity_evalu_condu;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAlarmService extends Service {
    private NotificationManager mManager;
    /**
     * Intent extra key carrying the booking id.
     */
    public static String Key_id="MyAlarmService";
    /**
     * Set on each onStart and read later by postNotification, so a second start before posting
     * changes the id that the tap intent will carry.
     */
    private String bookingID;
    private ConnectionDetector connectionDetector;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        // Without an intent (a sticky restart) or the Key_id extra nothing happens. The
        // notification is only built here, and postNotification posts it.
        bookingID=intent == null ? null : intent.getStringExtra(Key_id);
        if (bookingID != null) {
            connectionDetector = new ConnectionDetector(this);
            Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
            // When offline, only a toast is shown and no server record is made, but the local
            // notification is still built below.
            if (is_connectingToInternet) {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.addNotif));
                postParameters.add(new BasicNameValuePair("message", "Evaluez votre conducteur"));
                postParameters.add(new BasicNameValuePair("type_id", bookingID));
                // The session's id entry is sent as memberId, while type_id carries the booking
                // id.
                HashMap<String, String> user = new SessionManger(getApplicationContext()).getUserDetails();
                // id
                String idUser = user.get("id");
                postParameters.add(new BasicNameValuePair("memberId", idUser));
                postParameters.add(new BasicNameValuePair("type","Noter_condu"));

                new AddNotif(this, postParameters).execute();
            } else Toast.makeText(getApplicationContext(), "Veuillez verifier votre connexion!", Toast.LENGTH_LONG).show();

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle("Karhbetna")
                    .setContentText("Evaluez votre conducteur")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
            // The constant is Context.NOTIFICATION_SERVICE, reached through MyGcmListenerService.
            notificationManager =(NotificationManager) getSystemService(MyGcmListenerService.NOTIFICATION_SERVICE);

        }
    }

    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Must only run after onStart got a non-null booking id; otherwise notificationBuilder and
     * notificationManager are still null. Id 0 replaces any notification posted the same way by
     * MyGcmListenerService. The service stops once the notification is posted.
     */
    public void postNotification(String idNotif)
    {
        Intent myIntent = new Intent(getApplicationContext(), activity_evalu_condu.class);
        myIntent.putExtra(activity_evalu_condu.Key_id, bookingID);
        myIntent.putExtra(activity_evalu_condu.key_notif, idNotif);
        // Pending Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses a matching pending intent for
        // activity_evalu_condu and replaces its extras with this booking id and notification id.
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(0, notificationBuilder.build());
        stopSelf();
    }

}
