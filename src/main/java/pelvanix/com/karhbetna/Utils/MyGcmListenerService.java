/*
 * Turns each incoming GCM message into one status-bar notification, and for some message kinds it
 * first updates locally saved Booking rows. The message text carries its parts joined by ":id=",
 * and the first part picks the case. Each case builds a tap intent to its own screen, with the
 * other parts as extras. Accepting a booking also schedules an alarm through AlarmManger, and a
 * rating message starts a getNote request. Every case posts under notification id 0, so a new
 * message replaces the one shown before.
 */
package pelvanix.com.karhbetna.Utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import pelvanix.com.karhbetna.Activity_detail_booking;
import pelvanix.com.karhbetna.Booking_Activity;
import pelvanix.com.karhbetna.Booking_refuse_Activity;
import pelvanix.com.karhbetna.ConversationActivity;
import pelvanix.com.karhbetna.DetailRide;
import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Parser.getNote;
import pelvanix.com.karhbetna.ProfilActivity;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.activity_EventDetail;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only the message entry of the bundle is used; the sender id is ignored.
        String message = data.getString("message");

        sendNotification(message);
    }

    /**
     * Parts of the latest message; kept as a field but only read inside sendNotification.
     */
    private String notif[];

    private void sendNotification(String message) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Example: "booking:id=42:id=7:id=New booking" splits into the kind booking, item id 42,
        // notification id 7 and the text New booking, which is shown as the content. Index 3 is
        // read for every message, and every case reads indexes 1 and 2.
        notif = message.split(":id=");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Karhbetna")
                .setContentText(notif[3])
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        // A kind that matches no case still posts the notification, only without a tap intent.
        switch (notif[0]) {
            case "booking":
                Intent myIntent = new Intent(getApplicationContext(), Booking_Activity.class);
                myIntent.putExtra(Booking_Activity.KEY_BOOKING, notif[1]);
                myIntent.putExtra(Booking_Activity.KEY_Notif,notif[2]);
                // Pending Intent
                PendingIntent intent2 = PendingIntent.getActivity(getApplicationContext(), 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Every pending intent here uses request code 1 with FLAG_UPDATE_CURRENT. They
                // differ by target activity, so a later message for the same activity updates the
                // extras of the earlier pending intent instead of creating a second one.
                notificationBuilder.setContentIntent(intent2);
                break;
            case "accepter":
                try {
                    // Marks the saved booking as confirmed by the booker. When this block throws a
                    // NullPointerException, for instance when getDemande gives null, a toast says
                    // the ride has expired and no tap intent is set.
                    Booking B = Booking.getDemande(notif[1]);
                    B.eBookerConfirmation = "Yes";
                    B.save();

                    Intent i = new Intent(getApplicationContext(), AlarmManger.class);
                    i.putExtra(AlarmManger.Key_id, B.iBookingId);
                    // The static counter is raised so each accepted booking gets its own broadcast
                    // request code. With an equal code and target, the same pending intent would
                    // come back and the new alarm would replace the old one.
                    AlarmManger.j++;
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), AlarmManger.j, i, 0);
                    Calendar calendar = Calendar.getInstance();
                    String date = B.dBookingDate;
                    Log.d("datee", B.dBookingDate + " " + B.dBookingTime);
                    // The booking date is read as year, month and day separated by '-'. Calendar
                    // months start at 0, so a month part of 05 is set as 4.
                    String[] splitDate = date.split("-");
                    calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
                    calendar.set(Calendar.YEAR, Integer.parseInt(splitDate[0]));
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[2]));
                    String time = B.dBookingTime;
                    String[] splitTime = time.split(":");
                    // One hour is added, so a booking time of 14:30:00 sets the alarm for 15:30:00
                    // on the booking day. Fields not set here, such as milliseconds, keep the
                    // values of the current time.
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]) + 1);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
                    calendar.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));
                    Log.d("date", "" + calendar.getTime());

                    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    // RTC does not wake the device, so if it sleeps at that moment the broadcast
                    // to AlarmManger waits until it wakes.
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
                    Intent myIntent1 = new Intent(getApplicationContext(), Activity_detail_booking.class);
                    // The booking's details go into a string map passed under Key_item, with type
                    // "conduit par"; Key_type is set to reservation.
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", B.iBookingId);
                    item.put("vStartPoint", B.vFromPlace);
                    item.put("vEndPoint", B.vToPlace);
                    item.put("place", B.iNoOfSeats);
                    item.put("vImageProfil", B.vDriverImage);
                    item.put("type", "conduit par");
                    item.put("vImageProfil", B.vDriverImage);
                    item.put("iMemberId", B.iDriverId);
                    item.put("nom", B.vDriverFirstName + " " + B.vDriverLastName);
                    item.put("vPhone", B.vDriverPhone);
                    item.put("iRideId", B.iRideId);
                    item.put("fPrice", B.fRidePrice);
                    item.put("date", B.dBookingDate);
                    item.put("tRideTime", B.dBookingTime);
                    myIntent1.putExtra(Activity_detail_booking.Key_item, item);
                    myIntent1.putExtra(Activity_detail_booking.Key_type, "reservation");
                    myIntent1.putExtra(Activity_detail_booking.KEY_Notif,notif[2]);
                    // Pending Intent
                    PendingIntent intent21 = PendingIntent.getActivity(getApplicationContext(), 1, myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(intent21);
                } catch (NullPointerException e) {
                    // Messages arrive on a background thread, so the toast is shown from the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Ce trajet est expiré", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            case "refuser":
                try {
                    // A refused booking is deleted locally. A missing row only skips the delete,
                    // and the notification still opens Booking_refuse_Activity.
                    Booking B = Booking.getDemande(notif[1]);
                    B.delete();
                } catch (NullPointerException ignored) {

                }
                Intent refuser = new Intent(getApplicationContext(), Booking_refuse_Activity.class);
                try {
                    refuser.putExtra(Booking_refuse_Activity.Key_type,"refuser");
                    refuser.putExtra(Booking_refuse_Activity.KEY_id,notif[1]);
                    refuser.putExtra(Booking_refuse_Activity.KEY_Notif,notif[2]);
                } catch (NullPointerException ignored) {

                }
                PendingIntent pRefuser = PendingIntent.getActivity(getApplicationContext(), 1, refuser, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(pRefuser);
                break;
            case "message":
                Intent myIntent1 = new Intent(getApplicationContext(), ConversationActivity.class);
                myIntent1.putExtra(ConversationActivity.KEY_Notif,notif[2]);
                myIntent1.putExtra(ConversationActivity.messageID,notif[1]);
                myIntent1.putExtra(ConversationActivity.type,"from notif");
                // Pending Intent
                PendingIntent intent21 = PendingIntent.getActivity(getApplicationContext(), 1, myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(intent21);
                break;
            case "event":
                Intent intent = new Intent(getApplicationContext(), activity_EventDetail.class);
                intent.putExtra(activity_EventDetail.KEY_Notif, notif[2]);
                intent.putExtra(activity_EventDetail.id, notif[1]);
                // Pending Intent
                PendingIntent nintent2 = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(nintent2);
                break;
            case "trajet_annuler":
                // Removes every saved Booking whose iBookingId equals the item id, through an
                // ActiveAndroid delete; if no row matches, nothing is deleted.
                new Delete().from(Booking.class).where("iBookingId = ?", notif[1]).execute();
                Intent trajetAnnuler = new Intent(getApplicationContext(), Booking_refuse_Activity.class);
                trajetAnnuler.putExtra(Booking_refuse_Activity.Key_type,"trajet_annuler");
                trajetAnnuler.putExtra(Booking_refuse_Activity.KEY_id,notif[1]);
                trajetAnnuler.putExtra(Booking_refuse_Activity.KEY_Notif,notif[2]);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 1, trajetAnnuler, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(p);
                break;
            case "note":
                // Asks the server for the note by sending the item id under Id with the getNote
                // tag. The tap intent opens ProfilActivity with only the notification id.
                ArrayList<NameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("tag", AppConfig.getNote));
                Log.d("id note",notif[1]);
                postParameters.add(new BasicNameValuePair("Id", notif[1]));
                getNote g=new getNote(postParameters,getApplicationContext());
                g.execute();
                Intent intent3 = new Intent(getApplicationContext(),ProfilActivity.class);
                intent3.putExtra(ProfilActivity.KEY_Notif,notif[2]);
                PendingIntent i = PendingIntent.getActivity(getApplicationContext(), 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(i);
                break;
            case "annonce":
                    // Opens DetailRide for the announced ride, with type annonce and the ride id.
                    Intent intent4=new Intent(getApplicationContext(), DetailRide.class);
                    intent4.putExtra(DetailRide.KEY_Notif,notif[2]);
                    intent4.putExtra(DetailRide.Key_type,"annonce");
                    intent4.putExtra(DetailRide.KEY_id,notif[1]);
                    PendingIntent p1=PendingIntent.getActivity(getApplicationContext(), 1, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(p1);
            break;
            // The same local delete as trajet_annuler, but the refuse screen gets the type
            // reservation_annuler.
            case "resrvation_annuler":
                new Delete().from(Booking.class).where("iBookingId = ?", notif[1]).execute();
                Intent i1 = new Intent(getApplicationContext(), Booking_refuse_Activity.class);
                i1.putExtra(Booking_refuse_Activity.Key_type,"reservation_annuler");
                i1.putExtra(Booking_refuse_Activity.KEY_id,notif[1]);
                i1.putExtra(Booking_refuse_Activity.KEY_Notif,notif[2]);
                PendingIntent pen = PendingIntent.getActivity(getApplicationContext(), 1, i1, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pen);
            break;

        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Id 0 is shared by every message kind and by MyAlarmService, so each new post replaces
        // whatever notification was shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        Log.v("notification message", message);
    }

}
