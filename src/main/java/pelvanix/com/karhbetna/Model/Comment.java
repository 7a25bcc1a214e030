/*
 * Caches feedback that one member left for another in the Comment table. parseComment stores a
 * JSON entry only when getComment finds no row with the same iRateId, so reloading the same
 * feedback adds nothing. getAllComment and fetchResultCursor both select on iMemberToId, returning
 * the feedback a member received either as a model list or as a cursor with an _id column.
 */
package pelvanix.com.karhbetna.Model;

import android.database.Cursor;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Comment")
public class Comment extends Model  {
    @Column(name = "iRateId")
    public String iRateId;
    @Column(name = "iMemberToId")
    public String iMemberToId;
    @Column(name = "iMemberFromId")
    public String iMemberFromId;
    @Column(name = "iMemberFromImage")
    public String iMemberFromImage;
    @Column(name = "iMemberFromName")
    public String iMemberFromName;
    @Column(name = "tFeedback")
    public String tFeedback;
    @Column(name = "dAddedDate")
    public String dAddedDate;



    /**
     * When the iRateId is already stored, no field is set and nothing is saved. A missing key
     * throws JSONException before save(), so a partial entry is never written.
     */
    public  void parseComment(JSONObject comment) throws JSONException {

        if (getComment(comment.getString("iRateId"))== null) {
            Log.d("rate",comment.getString("iRateId"));
            this.iMemberToId = comment.getString("iMemberToId");
            this.iRateId = comment.getString("iRateId");
            this.iMemberFromId = comment.getString("iMemberFromId");
            this.iMemberFromImage = comment.getString("iMemberFromImage");
            this.iMemberFromName = comment.getString("iMemberFromName");
            this.tFeedback = comment.getString("tFeedback");
            this.dAddedDate = comment.getString("dAddedDate");
            save();
        }
    }


    /**
     * Returns the first matching row or null, and parseComment treats that null as the signal to
     * insert.
     */
    public Comment getComment(String iRateId) {
        return new Select().from(Comment.class).where("iRateId = ?", iRateId).executeSingle();
    }

    public static List<Comment> getAllComment(String idMember){
        return   new Select()
                .from(Comment.class)
                .where("iMemberToId = ?", idMember)
                .execute();

    }
    public static Cursor fetchResultCursor(String idMember) {

        // Id is aliased to _id for cursor adapters. Only exact matches on the receiving member
        // count, and the caller must close the cursor.
        String resultRecords = "SELECT * , Id as _id FROM Comment where iMemberToId =?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {idMember} );
        return resultCursor;
    }

}
