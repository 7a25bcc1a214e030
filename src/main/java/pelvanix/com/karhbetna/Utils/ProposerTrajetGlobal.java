/*
 * Static fields carry one ride being proposed (departure, arrival, up to two stopovers, prices,
 * outbound and return dates, weekly recurrence days) and one ride search from one piece of code to
 * another, since every field is shared process-wide. initReseverTrajet returns the proposal fields
 * to their starting values, and initRecherche does the same for the search fields. The two resets
 * are independent, so calling one leaves the other group untouched.
 */
package pelvanix.com.karhbetna.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProposerTrajetGlobal {

    public static String typeName;
    /**
     * Starts as the empty string rather than null, and initReseverTrajet restores it to the empty
     * string, not null.
     */
    public static String typeProposer="";
    public static LatLng lat_depart;
    public static LatLng lat_arrive;
    public static String adresse_arrivee;
    public static String adresse_depart;

    /**
     * depart, arrivee, escale1 and escale2 hold fixed labels, not addresses. Neither reset method
     * touches them, and the same goes for typeName, RechercheDe and RechercheA.
     */
    public static String adresse_escal1 , depart =
            "départ_simple", arrivee ="arrivee_simple"
            ,escale1 ="escale1_simple",escale2 ="escale2_simple";
    /**
     * All three prices start at 0 and go back to 0 on reset.
     */
    public static int prix_escale1 =0,prix_escale2 =0,prixTrajet =0;
    public static String dateFrom;
    public static String heureFrom;
    /**
     * initReseverTrajet clears this map in place, so any code still holding this same instance
     * sees it emptied. The date lists below are swapped for new instances instead, so an old
     * reference to them keeps its contents.
     */
    public static HashMap<String,String> rEvent = new HashMap<>();

    //aller retour
    public static boolean allerRetour = false;
    public static String DateRetour;
    public static String HeureRetour;


    public static String adresse_escal2;
    public static String direction;
    public static Boolean Simple =false;
    public static Boolean Regulier =false;
    public static ArrayList<Date> dates = new ArrayList<>();
    public static ArrayList<Date> datesRetour = new ArrayList<>();


    //    jour pour la recurence
    public static Boolean lundi=false,mardi=false,mercredi=false,jeudi=false,
            vendredi=false,samedi=false,dimanche=false,lundiR=false,mardiR=false,
    mercrediR=false,jeudiR=false,vendrediR=false,samediR=false,dimancheR=false;

    public static String timeBD, timeRetourBD, dateFromBD, datesRetourBD;



    public static LatLng lat_escal1;
    public static LatLng lat_escal2;
    public static String mainDuration;
    public static String mainDistance;
    public static boolean allerRetourRegulier=false;



    //recherche

    public static LatLng lat_departR,lat_arriveR;
    public static String adresse_departR;
    public static String adresse_arriveeR,RechercheDe="recherche de",RechercheA="recherche a";

    public static String apartir,jusqua;
    /**
     * initRecherche replaces this list with a new empty one rather than clearing it.
     */
    public static ArrayList <HashMap <String, String>> globalRecherche=new ArrayList<HashMap <String, String>>();
    public static void initReseverTrajet (){
        rEvent.clear();
        typeProposer="";
        direction = null;
        lat_depart = null;
        lat_arrive = null;
        adresse_arrivee = null;
        adresse_depart = null;
        lat_escal1 = null;
        lat_escal2 = null;
        adresse_escal1 =null;
        adresse_escal2 = null;
        prix_escale1 =0;
        prix_escale2 =0;
        prixTrajet =0;
        dateFrom = null;
        heureFrom = null;
        allerRetour = false;
        DateRetour = null;
        HeureRetour = null;

        Simple =false;
        Regulier = false;
        // New lists are assigned, so lists read before the reset are not emptied.
        dates = new ArrayList<Date>();
        datesRetour =new ArrayList<Date>();

        lundi=false;mardi=false;mercredi=false;jeudi=false;
        vendredi=false;samedi=false;dimanche=false;lundiR=false;mardiR=false;
        mercrediR=false;jeudiR=false;vendrediR=false;samediR=false;dimancheR=false;

        timeBD = null;
        timeRetourBD = null;
        dateFromBD = null;
        datesRetourBD = null;

        allerRetourRegulier=false;
        apartir = null;
        jusqua = null;
        mainDuration = null;
        mainDistance = null;


    }

    /**
     * Resets only the four search positions and addresses and the result list. apartir and jusqua
     * are reset by initReseverTrajet, not here.
     */
    public static void initRecherche() {
        lat_arriveR = null;
        lat_departR =null;
        adresse_departR =null;
        adresse_arriveeR=null;
        globalRecherche = new ArrayList<HashMap <String, String>>();
    }
}
