/*
 * Shows the user's bookings from a cursor, with each row giving the from and to places, the
 * booking date with hour:minute, and the photo of the other party. The session user id decides the
 * role. As booker the row reads "conduit par" and shows the driver's image and id. As driver it
 * reads "accompagné par" and shows the booker's.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class mes_reservations extends CursorAdapter {
    public mes_reservations(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context,Cursor cursor,ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_mes_demandes,parent,false);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        //trouver les TextView
        TextView de=(TextView)view.findViewById(R.id.de);
        TextView a=(TextView)view.findViewById(R.id.a);
        TextView date=(TextView)view.findViewById(R.id.date);
        TextView type=(TextView)view.findViewById(R.id.aa);
        ImageView image=(ImageView)view.findViewById(R.id.conduc_image);

        // Both stay null when the session id matches neither iBookerId nor iDriverId, and
        // nImage.contains below then throws NullPointerException.
        String nImage = null ;
        String nImageId = null ;
        // si c"est une réservation
        String id = new SessionManger(context).getUserDetails().get("id");
        if (id.equals(cursor.getString(cursor.getColumnIndexOrThrow("iBookerId")))) {
            type.setText("conduit par");
            nImage = cursor.getString(cursor.getColumnIndexOrThrow("vDriverImage"));
            nImageId = cursor.getString(cursor.getColumnIndexOrThrow("iDriverId"));
        }

        // sinon
        else {
            if (id.equals(cursor.getString(cursor.getColumnIndexOrThrow("iDriverId")))) {
                type.setText("accompagné par");
                nImage = cursor.getString(cursor.getColumnIndexOrThrow("vBookerImage"));
                nImageId = cursor.getString(cursor.getColumnIndexOrThrow("iBookerId"));
            }
        }
        // mettre les TextView au ceux qu'on a trouvé
        de.setText(cursor.getString(cursor.getColumnIndexOrThrow("vFromPlace")));
        a.setText(cursor.getString(cursor.getColumnIndexOrThrow("vToPlace")));
        // dBookingTime is split on ':' and only its first two parts are kept, so "14:30:00" is
        // shown as "14:30" after the booking date.
        date.setText(cursor.getString(cursor.getColumnIndexOrThrow("dBookingDate"))+" "+cursor.getString(cursor.getColumnIndexOrThrow("dBookingTime")).split(":")[0]+":"+cursor.getString(cursor.getColumnIndexOrThrow("dBookingTime")).split(":")[1]);

        String url ;
        // A full https URL is used as is. Otherwise nImage is a file name under URL_image + the shown
        // member's id + "/1_", e.g. id 7 and "p.jpg" give URL_image + "7/1_p.jpg".
        if (nImage.contains("https://"))
        {Log.d("1","1");
            url = nImage;}
        else {
            url = AppConfig.URL_image+nImageId+"/1_"+nImage;
            Log.d("1","2");
        }
//mettre l'image
        Picasso.with(context).load(url).into(image);
    }
}
