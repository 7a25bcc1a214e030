/*
 * Lists the user's ride alerts from a cursor, with each row showing the start point, the end point
 * and the date reordered to day-month-year, plus a minus button that deletes that alert. A tap on
 * the button first checks for an internet connection, then asks for confirmation. On "Oui" it
 * sends a request tagged AppConfig.deleteAlert with the alert id through deleteAlert, and it
 * removes the matching alerte_ride rows from the local ActiveAndroid table. Without a connection
 * only a toast appears, and nothing is deleted.
 */
package pelvanix.com.karhbetna.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Parser.deleteAlert;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.fragment.Annonce;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class mes_annonces extends CursorAdapter {
    public static Cursor cursor;
    /**
     * Annonce fragment handed to each deleteAlert request that the confirm handler builds.
     */
    private Annonce activity;

    public mes_annonces(Annonce activity, Context context, Cursor c) {
        super(context, c);
        this.activity=activity ;
    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without attaching it to parent, because the list adds the returned
        // view itself.
        return LayoutInflater.from(context).inflate(R.layout.activity_mes_annonces, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        Mes_publications.cursor=cursor ;
        //récupérer les textView
        TextView de=(TextView)view.findViewById(R.id.de);
        TextView a=(TextView)view.findViewById(R.id.a);
        TextView time=(TextView)view.findViewById(R.id.time);
        // mettre le textView a ce qu'on a trouvé
        de.setText(cursor.getString(cursor.getColumnIndexOrThrow("vStartPoint")));
        a.setText(cursor.getString(cursor.getColumnIndexOrThrow("vEndPoint")));
        // A dDate of three dash-separated parts p0-p1-p2 is shown as p2-p1-p0, and a value with
        // fewer than three parts throws ArrayIndexOutOfBoundsException here.
        String[] sdate = cursor.getString(cursor.getColumnIndexOrThrow("dDate")).split("-");
        String date = sdate[2] + "-" + sdate[1] + "-" + sdate[0];
        time.setText(date);

        // l'id est lu maintenant car le curseur aura changé de position au moment du clic
        final String alertId = cursor.getString(cursor.getColumnIndexOrThrow("iMemberAlertId"));

        //on clik moin on supprime l'alerte
        ImageView moin=(ImageView)view.findViewById(R.id.moin);
        moin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked when the button is tapped, not when the row is bound, so
                // it reflects the state at the moment the user acts.
                ConnectionDetector connectionDetector = new ConnectionDetector(context);
                boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                if (is_connectingToInternet){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            context);

                    alertDialog.setTitle("Confirmer");

                    alertDialog.setMessage("Voulez vous supprimer cette annonce?");

                    alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<NameValuePair> postParameters;
                            postParameters=new ArrayList();
                            // The server request carries two form fields: the delete tag and the
                            // alert id captured at bind time.
                            postParameters.add(new BasicNameValuePair("tag", AppConfig.deleteAlert));
                            postParameters.add(new BasicNameValuePair("id", alertId));
                            new deleteAlert(activity,postParameters).execute();

                            // The local alerte_ride rows with the same id are removed in the same
                            // handler, right after the server request is started, and the code
                            // does not check that request's result first.
                            new Delete().from(alerte_ride.class).where("iMemberAlertId = ?", alertId).execute();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }else {
                    Toast.makeText(context, "Verifiez votre connexion internet!", Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
