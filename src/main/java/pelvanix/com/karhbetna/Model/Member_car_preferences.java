/*
 * Keeps a member's car preference entries in Member_car_preferences. Each entry links a member id
 * to a preference id and carries a vType string. The class can look up one entry by its id, all
 * entries for a member, and remove all of a member's entries. It defines no parser, so rows are
 * stored only through the inherited save().
 */
package pelvanix.com.karhbetna.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Member_car_preferences")
public class Member_car_preferences extends Model {
    @Column(name = "iMemberPreferencesId")
    public String iMemberPreferencesId;

    @Column(name = "iMemberId")
    public String iMemberId;

    @Column(name = "iPreferencesId")
    public String iPreferencesId;
    @Column(name = "vType")
    public String vType;


    public static  Member_car_preferences getpref(String iMemberPreferencesId){
        return   new Select()
                .from(Member_car_preferences.class)
                .where("iMemberPreferencesId = ?", iMemberPreferencesId)
                .executeSingle();
    }
    public static List<Member_car_preferences> getPrefById(String iMemberId){
        return   new Select()
                .from(Member_car_preferences.class)
                .where("iMemberId = ?", iMemberId)
                .execute();
    }
    /**
     * Removes every row for the member in a single statement; when the member has no rows it
     * changes nothing.
     */
    public static void delete (String iMemberId){
         new Delete().from(Member_car_preferences.class).where("iMemberId = ?",iMemberId).execute();
    }


}
