/*
 * Records a user's searched routes in the history table: start and end place names, each with
 * coordinates. It keeps one row per distinct route per user, because addHistory consults
 * getByAdresse before saving. getAllHistory and fetchResultHistory read a user's rows back as
 * models or as a cursor with an _id column.
 */
package pelvanix.com.karhbetna.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

@Table(name = "history")
public class History extends Model  {
    @Column(name = "de")
    public String de;
    @Column(name = "a")
    public String a;
    @Column(name = "latDe")
    public String latDe;
    @Column(name = "latA")
    public String latA;
    @Column(name = "longDe")
    public String longDe;
    @Column(name = "longA")
    public String longA;
    @Column(name = "userId")
    public String userId;

    /**
     * Coordinates are stored and compared as the text from String.valueOf(double), so a route
     * matches only when all four values print the same. For example, latitude 36.8 is stored as
     * "36.8", and a later 36.80001 counts as a new route. The place names are not compared.
     */
    public History getByAdresse(String userConnect,LatLng deL,LatLng aL ){
        return   new Select().from(History.class).where("userId = ?", userConnect).and("latDe = ?",String.valueOf(deL.latitude)).and("latA = ?", String.valueOf(aL.latitude)).and("longDe = ?", String.valueOf(deL.longitude)).and("longA = ?", String.valueOf(aL.longitude)).executeSingle();
    }
    /**
     * When the route already exists nothing is saved and this object stays unfilled. A null LatLng
     * throws NullPointerException inside getByAdresse, before anything is stored.
     */
    public void addHistory(String userConnect,String localisationDepart,String localisationArrivee,LatLng depart,LatLng arrivee){
if (getByAdresse(userConnect,depart,arrivee)==null) {
    this.a = localisationArrivee;
    this.de = localisationDepart;
    this.latA = String.valueOf(arrivee.latitude);
    this.latDe = String.valueOf(depart.latitude);
    this.longA = String.valueOf(arrivee.longitude);
    this.longDe = String.valueOf(depart.longitude);
    this.userId = userConnect;
    save();
}
    }

    public static List<History> getAllHistory(String idUser){
        return   new Select().from(History.class).where("userId = ?", idUser).execute();
    }
    public static Cursor fetchResultHistory(String userId) {

        String resultRecords = "SELECT * , Id as _id FROM history where userId =?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {userId});
        return resultCursor;
    }


}
