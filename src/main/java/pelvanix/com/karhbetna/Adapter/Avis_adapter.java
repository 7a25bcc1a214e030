/*
 * Binds rows of a feedback cursor to the adapter_avis layout. Each row shows the author's name,
 * the feedback text, the date reordered to day-month-year, and the author's picture loaded by
 * Picasso. newView only inflates the layout; bindView fills every view on each call, so a recycled
 * view keeps nothing from its previous row.
 */
package pelvanix.com.karhbetna.Adapter;

import android.app.Activity;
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

public class Avis_adapter extends CursorAdapter {
    public Activity activity ;
    public Avis_adapter(Activity context, Cursor c){
        super(context, c);
        this.activity=context ;
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_avis, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The author's member id is read first because it forms part of the picture path when the
        // picture is a bare file name.
        String id = cursor.getString(cursor.getColumnIndexOrThrow("iMemberFromId")) ;

        TextView text1=(TextView) view.findViewById(R.id.txtNom) ;
        text1.setText(cursor.getString(cursor.getColumnIndexOrThrow("iMemberFromName")));

        TextView text2=(TextView) view.findViewById(R.id.txtComment) ;

        text2.setText(cursor.getString(cursor.getColumnIndexOrThrow("tFeedback")));

        TextView text3=(TextView) view.findViewById(R.id.txtDate) ;
        String fullDAte = cursor.getString(cursor.getColumnIndexOrThrow("dAddedDate"));
        // The value is cut at the first space to drop the time, then split on dashes, so
        // YYYY-MM-DD hh:mm:ss is shown as DD-MM-YYYY. A date with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        String date_seul = fullDAte.split(" ")[0];
          String[] sdate = date_seul.split("-");
        text3.setText(sdate[2]+"-"+sdate[1]+"-"+sdate[0]);

        ImageView image=(ImageView)view.findViewById(R.id.profile_image) ;
        String im = cursor.getString(cursor.getColumnIndexOrThrow("iMemberFromImage"));
        String url ;
        if (im.contains("https://"))
        {
            url = im ;
        }
        else
        {
            url = AppConfig.URL_image+id+"/1_"+im ;
        }
        Picasso.with(context).load(url).into(image);


    }
}
