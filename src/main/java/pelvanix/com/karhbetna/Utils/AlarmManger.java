package pelvanix.com.karhbetna.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires one hour after a confirmed booking and starts MyAlarmService with the booking id.
 */
public class AlarmManger extends BroadcastReceiver {
    public static String Key_id = "AlarmManger";
    // Request code of the next alarm, so each booking gets its own PendingIntent.
    public static int j = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MyAlarmService.class);
        service.putExtra(MyAlarmService.Key_id, intent.getStringExtra(Key_id));
        context.startService(service);
    }
}
