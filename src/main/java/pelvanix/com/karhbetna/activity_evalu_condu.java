/*
 * Lets the signed-in member rate a driver for a booking, with a yes/no choice that shows or hides
 * the rating and comment fields. On start it marks the notification through updateNotif and, when
 * online, fetches the booking with findBooking_evalu_condu, giving it this activity and the
 * booking id. updateUI stores the driver id and loads the driver's picture. The confirm button can
 * post only once that id is known. The post goes through giveRite with the booking id, the session
 * member id, the driver id, the rating and a URL-encoded comment.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import pelvanix.com.karhbetna.Parser.findBooking_evalu_condu;
import pelvanix.com.karhbetna.Parser.giveRite;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_evalu_condu extends ActionBarActivity {
    /**
     * Null until updateUI runs. Confirm refuses to post while it is null.
     */
    private String iDriveId;
    private TextView text1, text2;
    private EditText sms;
    private RatingBar rating;
    /**
     * Names of the extras holding the booking id and the notification id.
     */
    public static String Key_id = "id";
    public static String key_notif = "notif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_evalu_condu);
        // The action image closes the screen without sending anything, like the cancel button.
        ImageView action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Booking id, final so the confirm handler can send it as iBookingId.
        final String id = getIntent().getStringExtra(Key_id);
        // getExtras() returns null when the intent has no extras at all, and this line then
        // throws.
        String idNotif = getIntent().getExtras().getString(key_notif);
        text1 = (TextView) findViewById(R.id.text3);
        rating = (RatingBar) findViewById(R.id.ratingBar2);
        text2 = (TextView) findViewById(R.id.text4);
        sms = (EditText) findViewById(R.id.sms);
        ArrayList<NameValuePair> postParametersNotif = new ArrayList<>();
        postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
        // The notification update is sent before, and regardless of, the connectivity check below.
        postParametersNotif.add(new BasicNameValuePair("id", idNotif));
        new updateNotif(postParametersNotif).execute();
        ///find iDriver
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("tag", AppConfig.getBooking));
        postParameters.add(new BasicNameValuePair("iBookingId", id));
        // Connectivity only gates the booking fetch. Offline, iDriveId stays null and confirm
        // later shows the same toast.
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
        if (is_connectingToInternet) {
            new findBooking_evalu_condu(this, postParameters, id).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();
        }

        // "Oui" shows the rating and comment fields and "Non" hides them. The confirm button posts
        // the rating only while they show, and only once the driver is known.
        findViewById(R.id.radio_oui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                sms.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.radio_non).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setVisibility(View.GONE);
                rating.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                sms.setVisibility(View.GONE);
            }
        });

        Button btnConfirmer = (Button) findViewById(R.id.save);
        Button btnAnnuler = (Button) findViewById(R.id.annuler);

        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the rating fields hidden, confirm only closes the screen and nothing is
                // sent.
                if (rating.getVisibility() != View.VISIBLE) {
                    finish();
                    return;
                }
                // The driver isn't known yet (offline, or the fetch hasn't reached updateUI). The
                // screen stays open so the member can retry.
                if (iDriveId == null) {
                    Toast.makeText(getApplicationContext(), "Verifiez votre connexion!", Toast.LENGTH_LONG).show();
                    return;
                }

                ArrayList<NameValuePair> postParameters = new ArrayList<>();

                postParameters.add(new BasicNameValuePair("tag", AppConfig.rateDriver));
                postParameters.add(new BasicNameValuePair("iBookingId", id));
                postParameters.add(new BasicNameValuePair("idmember", new SessionManger(activity_evalu_condu.this).getUserDetails().get("id")));
                postParameters.add(new BasicNameValuePair("idmemberto", iDriveId));
                // The float rating is sent as text, so three and a half stars become "3.5".
                postParameters.add(new BasicNameValuePair("rite", rating.getRating() + ""));
                String commentUTF = "";
                try {
                    // Percent-encodes the comment as UTF-8, so "é" becomes "%C3%A9" and a space
                    // "+". If encoding fails, an empty comment is sent.
                    commentUTF = URLEncoder.encode(sms.getText().toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postParameters.add(new BasicNameValuePair("comment", commentUTF));
                // The screen isn't finished here. giveRite receives this activity for whatever
                // follows the post.
                new giveRite(activity_evalu_condu.this, postParameters).execute();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called with the fetched booking's driver: stores the id that enables confirm, and Picasso
     * loads the picture from url into the profile image asynchronously.
     */
    public void updateUI(String iDriveId, String url) {
        ImageView conduImage = (ImageView) findViewById(R.id.profile_image);
        this.iDriveId = iDriveId;
        Picasso.with(this).load(url).into(conduImage);
    }
}
