/*
 * Binds a cursor of booking requests to the adapter_mes_demandes layout. Each row shows the
 * departure and arrival places, the booking date followed by the time cut to hours and minutes, a
 * fixed label, and the driver's picture loaded by Picasso.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;

public class Mes_demandes extends CursorAdapter {

    public Mes_demandes(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_mes_demandes, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {



        TextView de = (TextView)view.findViewById(R.id.de);
        TextView a = (TextView)view.findViewById(R.id.a);
        TextView date = (TextView)view.findViewById(R.id.date);
        TextView type = (TextView)view.findViewById(R.id.aa);
        ImageView image = (ImageView) view.findViewById(R.id.conduc_image) ;

        // The label is the same for every row, so it is set here rather than read from the cursor.
        type.setText("Demandé à");
        de.setText(cursor.getString(cursor.getColumnIndexOrThrow("vFromPlace")));
        a.setText(cursor.getString(cursor.getColumnIndexOrThrow("vToPlace")));
        // dBookingTime is split on colons and only its first two parts are kept, so hh:mm:ss
        // becomes hh:mm after the date as stored. A time without a colon throws
        // ArrayIndexOutOfBoundsException.
        date.setText(cursor.getString(cursor.getColumnIndexOrThrow("dBookingDate"))+" "+cursor.getString(cursor.getColumnIndexOrThrow("dBookingTime")).split(":")[0]+":"+cursor.getString(cursor.getColumnIndexOrThrow("dBookingTime")).split(":")[1]);

        String im = cursor.getString(cursor.getColumnIndexOrThrow("vDriverImage"));
        String url ;
        if (im.contains("https://"))
        {
            url = im ;
        }
        else
        {
            url = AppConfig.URL_image+cursor.getString(cursor.getColumnIndexOrThrow("iDriverId"))+"/1_"+im ;
        }
        Picasso.with(context).load(url).into(image);

    }
}
