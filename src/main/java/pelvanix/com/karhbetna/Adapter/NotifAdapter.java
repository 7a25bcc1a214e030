/*
 * Renders a list of notification maps and, while rendering, acts on the ones not yet seen. Each
 * map carries message, addedDate, type, type_id and seen. getView shows the message and date, then
 * branches on type: refusals and cancellations delete the matching local Booking, a message
 * fetches that message over the network, a note fetches the note, and accepter marks the local
 * booking confirmed. getView runs whenever a row is drawn, so these actions repeat for an unseen
 * item each time it comes into view. Finally, the row's background and icon are set from the seen
 * flag.
 */
package pelvanix.com.karhbetna.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Parser.getNote;
import pelvanix.com.karhbetna.Parser.getSingleMessage;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public  class NotifAdapter extends ArrayAdapter<HashMap<String,String>> {

    Context context ;

    public NotifAdapter(Context context, ArrayList<HashMap<String, String>> ride)  {

        super(context, 0 ,ride);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String ,String> r = getItem(position) ;
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notif_adapter, parent, false);
        TextView message = (TextView) convertView.findViewById(R.id.message) ;
        message.setText(r.get("message"));
        TextView date = (TextView) convertView.findViewById(R.id.date) ;

        String date_string = r.get("addedDate") ;
        // addedDate holds only a date, so it is split on dashes directly and YYYY-MM-DD becomes
        // DD-MM-YYYY.
        String[] date_string_split = date_string.split("-") ;
        date.setText(date_string_split[2]+"-"+date_string_split[1]+"-"+date_string_split[0]);

        // type and seen must be present. A missing key gives null, and calling equals on it throws
        // NullPointerException.
        if (r.get("type").equals("refuser")||r.get("type").equals("resrvation_annuler")||r.get("type").equals("trajet_annuler"))
        {
            if (r.get("seen").equals("No"))
            {
                try
                {
                    // If the lookup by type_id yields null, delete throws NullPointerException.
                    // That exception is swallowed, so the row still renders.
                    Booking B = Booking.getDemande(r.get("type_id"));
                    B.delete();
                }
                catch (NullPointerException e)
                {

                }

            }
        }
        else
        {
            // For an unseen message, getSingleMessage requests the single message whose id is
            // type_id, using the AppConfig.getSingleMessage tag.
            if (r.get("type").equals("message") ) {
                if (r.get("seen").equals("No")) {
                    ArrayList<NameValuePair> postParameters = new ArrayList<>();
                    postParameters.add(new BasicNameValuePair("tag", AppConfig.getSingleMessage));
                    postParameters.add(new BasicNameValuePair("iMessageId", r.get("type_id")));
                    ConnectionDetector connectionDetector = new ConnectionDetector(context);
                    boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                    // Only this branch checks connectivity first. When offline it shows a toast
                    // and sends no request.
                    if (is_connectingToInternet)
                    {
                        new getSingleMessage(postParameters).execute();
                    } else {
                        Toast.makeText(context,"Verifiez votre connexion internet!",Toast.LENGTH_LONG).show();
                    }

                }
            }
            else
            {
                if (r.get("type").equals("note") ) {
                    if (r.get("seen").equals("No")) {
                        ArrayList<NameValuePair> postParameters = new ArrayList<>();
                        postParameters.add(new BasicNameValuePair("tag", AppConfig.getNote));
                        postParameters.add(new BasicNameValuePair("Id", r.get("type_id")));
                        // The note is requested with its Id parameter and the adapter's context,
                        // with no connectivity check.
                        new getNote(postParameters,context).execute();

                    }
                }
                else
                {
                    if (r.get("type").equals("accepter") ) {
                        if (r.get("seen").equals("No")) {
                                try {
                                    Booking B = Booking.getDemande(r.get("type_id"));
                                    // Setting eBookerConfirmation to Yes and saving updates the
                                    // stored booking. A null lookup result is swallowed in the
                                    // same way as above.
                                    B.eBookerConfirmation = "Yes" ;
                                    B.save();
                            }
                            catch (NullPointerException e)
                            {

                            }

                        }
                    }
                }
            }
        }

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.notif_adapter) ;
        ImageView image = (ImageView) convertView.findViewById(R.id.notif_image) ;

        // Unseen rows get the bkgListAccuil background and the notif_off icon; seen rows get white
        // and notif_on. Both branches set both views, so a recycled row is always reset.
        if (r.get("seen").equals("No"))
        {
            ll.setBackgroundResource(R.color.bkgListAccuil);
            image.setBackgroundResource(R.mipmap.notif_off);
        }
        else
        {
            ll.setBackgroundResource(android.R.color.white);
            image.setBackgroundResource(R.mipmap.notif_on);
        }

        return convertView;
    }
}
