/*
 * Shows a conversation from a cursor, one row per message, using one layout for messages the
 * session user sent and another for those from the other member. getItemViewType and newView both
 * compare iFromMemberId with the session id, so recycled rows keep the matching layout. bindView
 * fills in the text, a day-month-year hour:minute date and the sender's photo. The user's own
 * photo comes from the local Member record, and the other member's from the otherMemberImage
 * column.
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

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class message_detail_Adapter extends CursorAdapter {
/**
 * Session user id, set in newView and read in bindView. A row is always inflated by newView before
 * its first bindView, so the field is set by then.
 */
private String id ;

    public message_detail_Adapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * The two layouts are two view types, so a recycled row keeps the layout of its sender.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to position and returns it, so the column read below
        // belongs to that row.
        Cursor cursor = (Cursor) getItem(position);
        // Returns 0 for the session user's messages and 1 for the other member's, the same split
        // newView uses to choose a layout.
        return cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId")).equals(new SessionManger(mContext).getUserDetails().get("id")) ? 0 : 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        //récupérer id
        id = new SessionManger(context).getUserDetails().get("id");

        //si le message est envoyé par l"utilisateur
        if (cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId")).equals(id))
            return LayoutInflater.from(context).inflate(R.layout.activity_message_me_adapter, parent, false);

            // s'il a été envoyé par l'autre personne
        else
            return LayoutInflater.from(context).inflate(R.layout.activity_message_lui_adapter, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //image
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView message = (TextView) view.findViewById(R.id.message_text);
        TextView date = (TextView) view.findViewById(R.id.date);

        message.setText(cursor.getString(cursor.getColumnIndexOrThrow("tMessage")));
        //construire la date
        String dd = cursor.getString(cursor.getColumnIndexOrThrow("dAddedDate")).split(" ")[0];
        String[] ssdate = dd.split("-");
        String time=cursor.getString(cursor.getColumnIndexOrThrow("dAddedDate")).split(" ")[1];
        String[] stime = time.split(":");
        date.setText(ssdate[2]+"-"+ssdate[1]+"-"+ssdate[0]+" "+stime[0]+":"+stime[1]);

        String url = null ;
        if (cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId")).equals(id))
        {
            // The user's own photo comes from the locally stored Member for id, not from a cursor
            // column.
            Member m=Member.getMember(id) ;
            //url image
            String nImage = m.vImage;
            if (nImage.contains("https://"))
                url = nImage;
            else
                url = AppConfig.URL_image+id+"/1_"+nImage;

        }
        else
        {
            //url image
            String nImage =  cursor.getString(cursor.getColumnIndexOrThrow("otherMemberImage"));
            // A full https URL is used as is. Otherwise the file sits under URL_image, then the
            // sender's iFromMemberId, then "/1_".
            if (nImage.contains("https://"))
                url = nImage;
            else
                url = AppConfig.URL_image+cursor.getString(cursor.getColumnIndexOrThrow("iFromMemberId"))+"/1_"+nImage;

        }
        //mettre l'image
        Picasso.with(view.getContext()).load(url).into(image);
    }
}
