/*
 * Shows the logged-in member's four travel preferences (smoke, chat, pets and music) as icons, and
 * lets the member toggle and save them. UpdateUI loads the member's rows from
 * Member_car_preferences, sets each icon and matching type string, and puts the screen in
 * read-only mode. Edit enables the icons, and each tap flips a type string through onClick. Save
 * posts all four strings with editPref, while Cancel reloads through UpdateUI. The four type
 * strings are the state these steps share.
 */
package pelvanix.com.karhbetna.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Parser.editPref;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A simple {@link Fragment} subclass.
 */
public class Preference extends Fragment implements View.OnClickListener {

    ImageView smoke,chat,pets,music;
    private Button editInfo,cancel,save;
    String id;
    SessionManger session ;

    /**
     * Current value of each preference as sent on Save. It holds the stored vType after UpdateUI
     * and "vNO" or "vYes" after a tap. It is null when there is no stored row and no tap has
     * happened.
     */
    String typeSmoke,typechat,typePets,typeMusic;
    ConnectionDetector connectionDetector ;
    boolean is_connectingToInternet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_preference, container, false);
        smoke=(ImageView)view.findViewById(R.id.smokeyes);
        chat=(ImageView)view.findViewById(R.id.chatyes);
        pets=(ImageView)view.findViewById(R.id.petsyes);
        music=(ImageView)view.findViewById(R.id.musicyes);
        smoke.setOnClickListener(this);
        chat.setOnClickListener(this);
        pets.setOnClickListener(this);
        music.setOnClickListener(this);

        editInfo = (Button) view.findViewById(R.id.editInfoBtn);
        cancel=(Button)view.findViewById(R.id.cancel);
        save=(Button)view.findViewById(R.id.save);
        session = new SessionManger(getActivity().getApplicationContext());
        id = session.getUserDetails().get("id");

        // Also sets the starting button visibility and disables the icons, so it must come after
        // all views are found.
        UpdateUI();


        editInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enabled icons pass their taps to onClick, and Save and Cancel take the place of
                // the Edit button.
                pets.setEnabled(true);
                music.setEnabled(true);
                chat.setEnabled(true);
                smoke.setEnabled(true);
                editInfo.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
              }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                connectionDetector = new ConnectionDetector(getActivity());
                is_connectingToInternet = connectionDetector.isConnectingToInternet();

                if (is_connectingToInternet) {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("id", id));
                    postParameters.add(new BasicNameValuePair("tag", AppConfig.edit_pref));

                    postParameters.add(new BasicNameValuePair("typeSmoke", typeSmoke));
                    postParameters.add(new BasicNameValuePair("typeChat", typechat));
                    postParameters.add(new BasicNameValuePair("typePets", typePets));
                    postParameters.add(new BasicNameValuePair("typeMusic", typeMusic));
                    // Nothing here returns the screen to read-only mode: the icons stay enabled
                    // and Save and Cancel stay shown.
                    new editPref(Preference.this, postParameters, id).execute();



                } else {
                    // message si pas de connexion internet
                    Toast.makeText(getActivity().getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores icons and values from the stored rows and leaves edit mode. A
                // preference with no stored row keeps whatever value a tap gave it, since UpdateUI
                // assigns values only for rows it finds.
                UpdateUI();
            }
        });
        return view;
    }
    public void UpdateUI()
    {
        List<Member_car_preferences> list ;
        // Each row is matched by iPreferencesId: "16" drives the smoke icon, "14" chat, "15" music
        // and "18" pets. Rows with any other id are skipped.
        list = Member_car_preferences.getPrefById(id);
        ListIterator<Member_car_preferences> pref;
        pref = list.listIterator();
        while (pref.hasNext())
        {
            Member_car_preferences memberPref = pref.next();
            switch (memberPref.iPreferencesId) {

                case "16": {
                    // Any vType other than "vNO" shows the yes icon, and the value itself is kept
                    // unchanged, so a stored "vMAYBE" is sent back as it was unless the icon is
                    // tapped.
                    if (memberPref.vType.equals("vNO"))
                        smoke.setImageResource(R.mipmap.notabac);
                    else if (memberPref.vType.equals("vYes"))

                        smoke.setImageResource(R.mipmap.tabac);
                    else
                        smoke.setImageResource(R.mipmap.tabac);
                        // Runs whatever the vType, despite its indentation, because it sits
                        // outside the if-else chain.
                        typeSmoke = memberPref.vType;
                    break;
                }

                case "14":
                    if (memberPref.vType.equals("vNO"))
                        chat.setImageResource(R.mipmap.nodisccus);
                    else if (memberPref.vType.equals("vYes"))

                        chat.setImageResource(R.mipmap.disccu);

                    else
                        chat.setImageResource(R.mipmap.disccu);
                    typechat = memberPref.vType;


                    break;
                case "15":
                    if (memberPref.vType.equals("vNO"))
                        music.setImageResource(R.mipmap.nomusicc);
                    else if (memberPref.vType.equals("vYes"))

                        music.setImageResource(R.mipmap.musicc);

                    else
                        music.setImageResource(R.mipmap.musicc);
                    typeMusic = memberPref.vType;
                    break;

                case "18":
                    if (memberPref.vType.equals("vNO"))
                        pets.setImageResource(R.mipmap.noanimaux);
                    else if (memberPref.vType.equals("vYes"))

                        pets.setImageResource(R.mipmap.animaux);
                    else
                        pets.setImageResource(R.mipmap.animaux);
                    typePets = memberPref.vType;
                    break;
            }

        }
        // Back to read-only: only Edit is shown, and the disabled icons ignore taps until Edit is
        // pressed again.
        editInfo.setVisibility(View.VISIBLE);
        save.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        pets.setEnabled(false);
        music.setEnabled(false);
        chat.setEnabled(false);
        smoke.setEnabled(false);

    }


    /**
     * A tap changes only the icon and its type string; nothing is sent until Save.
     */
    @Override
    public void onClick(View v) {
        // Each tap toggles between two states. "vYes", "vMAYBE" and no stored value (the plain icon)
        // go to "vNO", and anything else goes to "vYes", so "vMAYBE" cannot be restored by tapping.
        switch (v.getId()) {
            case R.id.chatyes:
                if (typechat == null || typechat.equals("vYes") || typechat.equals("vMAYBE")) {
                    chat.setImageResource(R.mipmap.nodisccus);
                    typechat = "vNO";
                } else {
                    chat.setImageResource(R.mipmap.disccu);
                    typechat = "vYes";
                }
                break;
            case R.id.petsyes:
                if (typePets == null || typePets.equals("vYes") || typePets.equals("vMAYBE")) {
                    pets.setImageResource(R.mipmap.noanimaux);
                    typePets = "vNO";
                } else {
                    pets.setImageResource(R.mipmap.animaux);
                    typePets = "vYes";
                }
                break;
            case R.id.musicyes:
                if (typeMusic == null || typeMusic.equals("vYes") || typeMusic.equals("vMAYBE")) {
                    music.setImageResource(R.mipmap.nomusicc);
                    typeMusic = "vNO";
                } else {
                    music.setImageResource(R.mipmap.musicc);
                    typeMusic = "vYes";
                }
                break;

                case R.id.smokeyes:
                if (typeSmoke == null || typeSmoke.equals("vYes") || typeSmoke.equals("vMAYBE")) {
                    smoke.setImageResource(R.mipmap.notabac);
                    typeSmoke = "vNO";
                } else {
                    smoke.setImageResource(R.mipmap.tabac);
                    typeSmoke = "vYes";
                }
                break;
        }

    }


}
