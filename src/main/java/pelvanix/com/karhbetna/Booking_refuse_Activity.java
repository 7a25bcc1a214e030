/*
 * Shows why a booking ended, chosen by the type extra: a refusal, a cancelled trip or a cancelled
 * reservation. onCreate marks the notification through updateNotif and sets the reason text. When
 * the device is online it also starts getRefusedBooking with the booking id, and updateUI fills
 * the name, from, to and date views.
 */
package pelvanix.com.karhbetna;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Parser.getRefusedBooking;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Booking_refuse_Activity extends Activity {
    private TextView name;
    public static String KEY_Notif="notif";
    private TextView date;
    private TextView place;
    private TextView time;
    private TextView place_de;
    private TextView place_a;
    public static String KEY_id="id";
    public static String Key_type="type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_refuse_);
        ArrayList<NameValuePair> postParametersNotif = new ArrayList<NameValuePair>();
        postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
        // A missing notification extra posts a null id.
        postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(KEY_Notif)));
        new updateNotif( postParametersNotif).execute();
        TextView tt = (TextView) findViewById(R.id.tt);
         // The type extra must be present, or equals is called on null and throws. A value other
         // than the three below leaves tt with its layout text; for example, "refuser" shows the
         // refusal line.
         if (getIntent().getStringExtra(Key_type).equals("refuser"))
             tt.setText("a refusé votre demande de covoiturage");
        else  if (getIntent().getStringExtra(Key_type).equals("trajet_annuler"))
             tt.setText("a annulé son trajet");
         else if (getIntent().getStringExtra(Key_type).equals("reservation_annuler"))
             tt.setText("a annulé la réservation pour le trajet");



         //get data
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.getRefusedBookingById));
        postParameters.add(new BasicNameValuePair("iBookingId", getIntent().getStringExtra(KEY_id)));

        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet)
            new getRefusedBooking(this,postParameters).execute();
        else
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();



        // Views are looked up after the fetch starts; the task's main-thread callbacks cannot run
        // until onCreate returns, so these fields are set first.
        name=(TextView) findViewById(R.id.name) ;
        date = (TextView)findViewById(R.id.date);
        place_de =(TextView) findViewById(R.id.de) ;

        place_a = (TextView) findViewById(R.id.a) ;
        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the screen and sends no request.
                finish();

            }
        });

    }

    /**
     * A null datetime throws inside the try, and only the date is then left unset.
     */
    public void updateUI(String nom, String plc_de, String plc_a, String datetime) {
        name.setText(nom);
        place_de.setText(plc_de);
        place_a.setText(plc_a);
        try {
            // A datetime with fewer than three dash-separated parts throws
            // ArrayIndexOutOfBoundsException, which the catch does not cover.
            String[] dateS = datetime.split("-");
            date.setText(dateS[2] + "-" + dateS[1] + "-" + dateS[0]);
        }catch(NullPointerException e ){}
    }
}
