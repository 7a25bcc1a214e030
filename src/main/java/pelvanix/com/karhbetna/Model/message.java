/*
 * Caches messages received as JSON in the local message table and serves them back as lists or
 * Cursors. parseMessage saves a row only when getMess finds no row with its iMessageId yet. getAll
 * selects rows where the member is on either side, and the two Cursor queries return either one
 * row per thread or every row of one thread.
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

@Table(name = "message")
public class message extends Model {
    @Column(name = "eArchived")
    public String eArchived;
    @Column(name = "eStatus")
    public String eStatus;
    @Column(name = "iFromMemberId")
    public String iFromMemberId;
    @Column(name = "iMessageId")
    public int iMessageId;
    @Column(name = "iReplyId")
    public int iReplyId;
    @Column(name = "iThreadId")
    public int iThreadId;
    @Column(name = "iToMemberId")
    public String iToMemberId;
    @Column(name = "dAddedDate")
    public String dAddedDate;
    @Column(name = "vSubject")
    public String vSubject;
    @Column(name = "tMessage")
    public String tMessage;
    @Column(name = "otherMemberImage")
    public String otherMemberImage;
    @Column(name = "otherMemberName")
    public String otherMemberName;

    /**
     * Every field is assigned before save, so a missing key throws JSONException before anything
     * is written. When the id is already stored, nothing is assigned and this instance stays
     * unsaved.
     */
    public void parseMessage(JSONObject m) throws JSONException {
        Log.d("test message ", m.getInt("iMessageId") + "");
        // Only store messages that are not saved yet
        if (message.getMess(m.getInt("iMessageId")) == null) {
            this.iMessageId = m.getInt("iMessageId");
            this.iReplyId = m.getInt("iReplyId");
            this.iThreadId = m.getInt("iThreadId");
            this.iFromMemberId = m.getString("iFromMemberId");
            this.vSubject = m.getString("vSubject");
            this.otherMemberImage = m.getString("otherMemberImage");
            this.otherMemberName = m.getString("otherMemberName");
            this.iToMemberId = m.getString("iToMemberId");
            this.tMessage = m.getString("tMessage");
            this.dAddedDate = m.getString("dAddedDate");
            this.eStatus = m.getString("eStatus");
            this.eArchived = m.getString("eArchived");
            this.save();
        }
    }

    /**
     * Returns the first row with that id, or null, and parseMessage uses null as its
     * not-yet-stored test.
     */
    public static message getMess(int iMessageId) {
        return new Select().from(message.class).where("iMessageId = ?", iMessageId).executeSingle();
    }

    public static List<message> getAll(String mem_id) {
        // Matches rows where the member is either sender or recipient, so "5" returns both the
        // messages sent by 5 and those sent to 5.
        return new Select().from(message.class).where("iFromMemberId = ?", mem_id).or("iToMemberId = ?", mem_id).execute();
    }

    public static Cursor fetchResultCursor() {
        // Latest message of each thread
        String resultRecords = "SELECT  * , MAX(iMessageId) , Id as _id FROM message GROUP BY iThreadId";
        // Execute query on the underlying ActiveAndroid sqlite database
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, null);
        return resultCursor;
    }

    public static Cursor fetchResultCursorMessageByID(String id) {
        // There is no ORDER BY, so the rows of the thread come back in whatever order SQLite
        // returns them.
        String resultRecords = "SELECT  * , Id as _id FROM message where iThreadId = ? ";
        // Execute query on the underlying ActiveAndroid sqlite database
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{id});
        return resultCursor;
    }
}
