/*
 * Holds member profiles in the Member table. A profile can be found by member id, by email and
 * password together, or by the values in the iFBId and iGPId columns. parseMember turns a profile
 * JSON into a stored row only the first time an iMemberId is seen; later calls hand back the
 * stored row instead. Several fields are persisted under column names or JSON keys that differ
 * from the field name, and query strings must use the column names.
 */
package pelvanix.com.karhbetna.Model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Member")
public class Member extends Model {
    @Column(name = "iMemberId")
    public String iMemberId;
    @Column(name = "vFirstName")
    public String vFirstName;
    /**
     * The field vNickName is stored in the column "vMickName", so where clauses and raw SQL must
     * use that column name, while parseMember reads the value from the JSON key "vNickName".
     */
    @Column(name = "vMickName")
    public String vNickName;
    @Column(name = "vLastName")
    public String vLastName;
    @Column(name = "vEmail")
    public String vEmail;
    /**
     * getProfileByLoginAndPWD compares this column as text, so a lookup succeeds only when the
     * value passed equals the stored string exactly.
     */
    @Column(name = "vPassword")
    public String vPassword;
    @Column(name = "dAddedDate")
    public String dAddedDate;
    @Column(name = "eStatus")
    public String eStatus;
    /**
     * The field iFBid maps to the column iFBId, which is the name getProfileByFBId queries.
     * parseMember fills it from the JSON key "iFBId".
     */
    @Column(name = "iFBId")
    public String iFBid;
    @Column(name = "iGPId")
    public String iGPId;
    /**
     * Filled from the JSON key "vFBUsername", with a capital U.
     */
    @Column(name = "vFBusername")
    public String vFBusername;
    @Column(name = "tDescription")
    public String tDescription;
    @Column(name = "eGender")
    public String eGender;
    @Column(name = "dBirthDate")
    public String dBirthDate;
    /**
     * The only int column. parseMember reads it with getInt, which throws JSONException for
     * non-numeric text such as an empty string, and that aborts the whole parse before save().
     */
    @Column(name = "iBirthYear")
    public int iBirthYear;
    @Column(name = "vImage")
    public String vImage;
    /**
     * Filled from the JSON key "vAddress", whose spelling differs from this field's.
     */
    @Column(name = "vAdress")
    public String vAdress;
    @Column(name = "vCity")
    public String vCity;
    @Column(name = "vState")
    public String vState;
    @Column(name = "vCountry")
    public String vCountry;
    @Column(name = "vZip")
    public String vZip;
    @Column(name = "vPhone")
    public String vPhone;

    @Column(name = "dLastAccess")
    public String dLastAccess;
    @Column(name = "vIP")
    public String vIP;

    @Column(name = "eMemberOfWeek")
    public String eMemberOfWeek;
    @Column(name = "vActivationCode")
    public String vActivationCode;
    @Column(name = "eNotificationMail")
    public String eNotificationMail;
    @Column(name = "eShowPhoneOnline")
    public String eShowPhoneOnline;
    @Column(name = "vEmailVarificationCode")
    public String vEmailVarificationCode;
    @Column(name = "eEmailVarified")
    public String eEmailVarified;
    @Column(name = "vPhoneVerificationCode")
    public String vPhoneVerificationCode;
    @Column(name = "ePhoneVerified")
    public String ePhoneVerified;
    @Column(name = "vFbFriendCount")
    public String vFbFriendCount;

    @Column(name = "eOffrer_RidePost")
    public String eOffrer_RidePost;
    /**
     * The field eReceiveRatingsPost is stored in the column eReceiveRatingPost, while parseMember
     * reads it from the JSON key "eReceiveRatingsPost". The next field follows the same pattern
     * with eGiveRatingPost.
     */
    @Column(name = "eReceiveRatingPost")
    public String eReceiveRatingsPost;
    @Column(name = "eGiveRatingPost")
    public String eGiveRatingsPost;
    @Column(name = "vPaymentEmail")
    public String vPaymentEmail;
    @Column(name = "vBankAccountHolderName")
    public String vBankAccountHolderName;
    @Column(name = "vAccountNumber")
    public String vAccountNumber;
    @Column(name = "vBankLocation")
    public String vBankLocation;
    @Column(name = "vBankName")
    public String vBankName;
    @Column(name = "vBIC_SWIFT_Code")
    public String vBIC_SWIFT_Code;
    @Column(name = "eMemberType")
    public String eMemberType;
    @Column(name = "vLanguageCode")
    public String vLanguageCode;

    @Column(name = "iRating")
    public String iRating;







    /**
     * ActiveAndroid builds an instance through a public no-argument constructor whenever it loads
     * rows. Declaring the other constructor removes the implicit one, so this one has to be
     * written out.
     */
    public Member() {
    }

    /**
     * Sets only these eight fields and does not save. The other columns stay null, and iBirthYear
     * stays 0, until they are assigned and save() is called.
     */
    public Member(String iMemberId, String vFirstName, String vNickName, String vLastName, String vEmail, String vPassword, String dAddedDate, String eStatus) {
        this.iMemberId = iMemberId;
        this.vFirstName = vFirstName;
        this.vNickName = vNickName;
        this.vLastName = vLastName;
        this.vEmail = vEmail;
        this.vPassword = vPassword;
        this.dAddedDate = dAddedDate;
        this.eStatus = eStatus;
    }

    /**
     * Returns the first row with this iMemberId, or null; parseMember uses that result to choose
     * between inserting and returning the stored row.
     */
    public static Member getMember(String iMemberId) {
        return new Select().from(Member.class).where("iMemberId = ?", iMemberId).executeSingle();
    }

    /**
     * Both values must match the stored strings exactly under SQLite's default comparison, so an
     * email that differs only in letter case returns null.
     */
    public static Member getProfileByLoginAndPWD(String vEmail, String vPassword) {
        return new Select().from(Member.class).where("vEmail = ?", vEmail).and("vPassword = ?", vPassword).executeSingle();
    }

    public static Member getProfileByFBId(String iFBId) {
        return new Select().from(Member.class).where("iFBId = ?", iFBId).executeSingle();
    }
    public static Member getProfileByGPId(String iGPId) {
        return new Select().from(Member.class).where("iGPId = ?", iGPId).executeSingle();
    }

    /**
     * When iMemberId is already stored, it returns that stored row, ignores the new JSON and
     * leaves this object untouched, so callers must use the return value rather than the receiver.
     * Otherwise it copies every key, saves and returns this. Any missing key throws JSONException
     * before save(), so nothing is written.
     */
    public Member parseMember(JSONObject prof) throws JSONException {
        Member profile2 = getMember(prof.getString("iMemberId"));
        if (profile2 == null) {
            this.iMemberId = prof.getString("iMemberId");
            this.iFBid = prof.getString("iFBId");
            this.iGPId = prof.getString("iGPId");
            this.vFBusername = prof.getString("vFBUsername");
            this.vFirstName = prof.getString("vFirstName");
            this.vLastName = prof.getString("vLastName");
            this.vNickName = prof.getString("vNickName");
            this.tDescription = prof.getString("tDescription");
            this.eGender = prof.getString("eGender");
            this.dBirthDate = prof.getString("dBirthDate");
            this.iBirthYear = prof.getInt("iBirthYear");
            this.vImage = prof.getString("vImage");
            this.vAdress = prof.getString("vAddress");
            this.vCity = prof.getString("vCity");
            this.vState = prof.getString("vState");
            this.vCountry = prof.getString("vCountry");
            this.vZip = prof.getString("vZip");
            this.vPhone = prof.getString("vPhone");
            this.vEmail = prof.getString("vEmail");
            this.vPassword = prof.getString("vPassword");
            this.dAddedDate = prof.getString("dAddedDate");
            this.dLastAccess = prof.getString("dLastAccess");
            this.vIP = prof.getString("vIP");
            this.eStatus = prof.getString("eStatus");
            this.eMemberOfWeek = prof.getString("eMemberOfWeek");
            this.vActivationCode = prof.getString("vActivationCode");
            this.eNotificationMail = prof.getString("eNotificationMail");
            this.eShowPhoneOnline = prof.getString("eShowPhoneOnline");
            this.vEmailVarificationCode = prof.getString("vEmailVarificationCode");
            this.eEmailVarified = prof.getString("eEmailVarified");
            this.vPhoneVerificationCode = prof.getString("vPhoneVerificationCode");
            this.ePhoneVerified = prof.getString("ePhoneVerified");
            this.vFbFriendCount = prof.getString("vFbFriendCount");
            this.eOffrer_RidePost = prof.getString("eOffrer_RidePost");
            this.eReceiveRatingsPost = prof.getString("eReceiveRatingsPost");
            this.eGiveRatingsPost = prof.getString("eGiveRatingsPost");
            this.vPaymentEmail = prof.getString("vPaymentEmail");
            this.vBankAccountHolderName = prof.getString("vBankAccountHolderName");
            this.vAccountNumber = prof.getString("vAccountNumber");
            this.vBankLocation = prof.getString("vBankLocation");
            this.vBankName = prof.getString("vBankName");
            this.vBIC_SWIFT_Code = prof.getString("vBIC_SWIFT_Code");
            this.eMemberType = prof.getString("eMemberType");
            this.vLanguageCode = prof.getString("vLanguageCode");
            this.iRating=prof.getString("iRating");
            Log.d("on ","est la");
            save();
            return this;
        } else return profile2;
    }


}
