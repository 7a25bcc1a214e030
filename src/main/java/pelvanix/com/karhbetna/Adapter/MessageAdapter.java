/*
 * Binds a cursor of messages to the activity_message_adapter layout, using the support-library
 * CursorAdapter. Each row shows the other member's name and picture, the message text, and the
 * sent date as day-month-year with hours and minutes. When the picture is a stored file name,
 * bindView builds its path from the folder of whichever member is not the logged-in user. It finds
 * that member by comparing the user's id from SessionManger with the sender id.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class MessageAdapter extends CursorAdapter
{
    public MessageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_message_adapter, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvName = (TextView) view.findViewById(R.id.name);
        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        TextView date = (TextView) view.findViewById(R.id.date);
        String fullDAte = cursor.getString(cursor.getColumnIndexOrThrow("dAddedDate"));
        String date_seul = fullDAte.split(" ")[0];
        // Splitting on the single space gives the date first and the time second. A value with no
        // time part throws ArrayIndexOutOfBoundsException here.
        String time = fullDAte.split(" ")[1];
        String[] ssdate = date_seul.split("-");
        String[] stime = time.split(":");

        // YYYY-MM-DD hh:mm:ss is shown as DD-MM-YYYY hh:mm; the seconds are dropped.
        date.setText(ssdate[2]+"-"+ssdate[1]+"-"+ssdate[0]+" "+stime[0]+":"+stime[1]);

        ImageView tvImage = (ImageView) view.findViewById(R.id.conduc_image) ;
        String im = cursor.getString(cursor.getColumnIndexOrThrow("otherMemberImage"));
        String url ;
        if (im.contains("https://"))
        {
            url = im ;
            Log.d("here","0");
        }
        else
        {
            // The session is read on every bind that needs a stored file name, because the folder
            // depends on who the current user is.
            SessionManger sessionManger = new SessionManger(context);
            HashMap<String ,String > map = sessionManger.getUserDetails() ;
            String id = map.get("id");
            // If the user sent the message, the picture belongs to the recipient, so iToMemberId
            // names the folder; otherwise the sender's iFromMemberId does. For example, user 5
            // sending to member 9 with b.jpg gives URL_image + 9/1_b.jpg. A null session id throws
            // NullPointerException on equals.
            if (id.equals(cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId"))))
            {
                url = AppConfig.URL_image+cursor.getString(cursor.getColumnIndexOrThrow("iToMemberId"))+"/1_"+im;

            }
            else
            {
                url = AppConfig.URL_image+cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId"))+"/1_"+im;

            }
        }
        Picasso.with(context).load(url).into(tvImage);

        tvName.setText(cursor.getString(cursor.getColumnIndexOrThrow("otherMemberName")));
        tvMessage.setText(cursor.getString(cursor.getColumnIndexOrThrow("tMessage")));

    }

}
