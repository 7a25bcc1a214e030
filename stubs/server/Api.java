/*
 * The requests of the app's backend (AppConfig.URL, form field "tag") over in-memory tables. Field names, reply
 * keys and formats are the ones the app's parsers read (see /work/shared/design/api.md).
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Api {
    private static final String[] MEMBER = {"iMemberId", "iFBId", "iGPId", "vFBUsername", "vFirstName", "vLastName",
            "vNickName", "tDescription", "eGender", "dBirthDate", "iBirthYear", "vImage", "vAddress", "vCity", "vState",
            "vCountry", "vZip", "vPhone", "vEmail", "vPassword", "dAddedDate", "dLastAccess", "vIP", "eStatus",
            "eMemberOfWeek", "vActivationCode", "eNotificationMail", "eShowPhoneOnline", "vEmailVarificationCode",
            "eEmailVarified", "vPhoneVerificationCode", "ePhoneVerified", "vFbFriendCount", "eOffrer_RidePost",
            "eReceiveRatingsPost", "eGiveRatingsPost", "vPaymentEmail", "vBankAccountHolderName", "vAccountNumber",
            "vBankLocation", "vBankName", "vBIC_SWIFT_Code", "eMemberType", "vLanguageCode"};
    private static final String[] PUBLIC = {"iMemberId", "vFirstName", "vLastName", "vNickName", "vFBUsername", "iFBId",
            "eGender", "dBirthDate", "vImage", "vPhone", "vEmail"};
    private static final String[] EDITED = {"vEmail", "eGender", "vNickName", "vLastName", "vFirstName", "vPhone",
            "vEmailVarificationCode", "eEmailVarified", "dBirthDate", "ePhoneVerified", "vPhoneVerificationCode"};
    private static final String[] SETTINGS = {"eNotificationMail", "eShowPhoneOnline", "eOffrer_RidePost",
            "eReceiveRatingsPost", "eGiveRatingsPost", "vLanguageCode"};
    /** Preference ids 14 chat, 15 music, 16 smoke, 18 pets, and the "modifer pref" fields for them. */
    private static final String[][] PREFS = {{"14", "typeChat"}, {"15", "typeMusic"}, {"16", "typeSmoke"}, {"18", "typePets"}};
    private static final double NEAR_KM = 5;

    final List<String[]> places = new ArrayList<>();
    final List<String[]> pushes = Collections.synchronizedList(new ArrayList<String[]>());
    /**
     * Uploaded pictures are kept only in this map, under keys of the form "<memberId>/1_<name>" as
     * image() looks them up, so they last only as long as this Api object.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    private final T members = new T(), prefs = new T(), devices = new T(), cars = new T(), rides = new T(),
            points = new T(), bookings = new T(), messages = new T(), rates = new T(), alerts = new T(),
            notifs = new T(), events = new T(), types = new T(), colours = new T(), makes = new T(), models = new T();
    private int seq;

    /** A table: rows of field name to text. */
    private static final class T extends ArrayList<Map<String, String>> {
        Map<String, String> add(String... kv) {
            Map<String, String> r = new LinkedHashMap<>();
            put(r, kv);
            add(r);
            return r;
        }

        Map<String, String> find(String k, String v) {
            for (Map<String, String> r : this) if (r.get(k).equals(v)) return r;
            return null;
        }

        List<Map<String, String>> where(String k, String v) {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> r : this) if (r.get(k).equals(v)) l.add(r);
            return l;
        }
    }

    /**
     * Reference tables, places and events are read from the classpath file /server/seed.txt, one
     * pipe-separated record per line whose first field names the kind. Event dates are stored as
     * day offsets and turned into dates counted from the day the object is built: offsets 3 and 5
     * give an event running from three to five days after start-up.
     */
    Api() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Api.class.getResourceAsStream("/server/seed.txt"), StandardCharsets.UTF_8))) {
            for (String l; (l = in.readLine()) != null; ) {
                String[] f = l.split("\\|");
                if (f[0].equals("type")) types.add("iCarTypeId", f[1], "vTitle_FN", f[2], "eStatus", f[3]);
                else if (f[0].equals("colour")) colours.add("iColourId", f[1], "vColour_FN", f[2], "eStatus", f[3]);
                else if (f[0].equals("make")) makes.add("iMakeId", f[1], "vMake", f[2], "eStatus", f[3]);
                else if (f[0].equals("model")) models.add("iModelId", f[1], "iMakeId", f[2], "vTitle", f[3], "eStatus", f[4]);
                else if (f[0].equals("place")) places.add(new String[]{f[1], f[2], f[3]});
                else if (f[0].equals("event")) events.add("id", f[1], "nom", f[2],
                        "dateBegin", LocalDate.now().plusDays(Integer.parseInt(f[3])).toString(),
                        "dateEnd", LocalDate.now().plusDays(Integer.parseInt(f[4])).toString(), "place", f[5],
                        "place_latitude", f[6], "place_longitude", f[7], "image", f[8], "description", f[9]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every request runs under this object's lock, so the tables and the seq counter see one
     * request at a time; the "tag" form field picks the action, and an unknown tag gets a failure
     * reply.
     */
    synchronized String handle(Map<String, String> p) {
        String id = g(p, "id");
        Map<String, String> m = members.find("iMemberId", id);
        switch (g(p, "tag")) {
            case "registration": return register(p);
            case "login": return login(p);
            case "login_FB": return social(p, "iFBId");
            case "login_G+": return social(p, "iGPId");
            case "forgot pwd":
                // This stub sends no e-mail: it only checks that some member has the address and
                // returns the message.
                return members.find("vEmail", g(p, "email")) == null ? fail("Aucun compte n'existe avec cet e-mail")
                        : ok("Un e-mail de réinitialisation a été envoyé à " + g(p, "email"));
            case "registerAndroid":
                // Only the regid is stored for a member, and a regid already known keeps the
                // member it was first registered with.
                if (!g(p, "regid").isEmpty() && devices.find("regid", g(p, "regid")) == null)
                    devices.add("iMemberId", g(p, "userId"), "regid", g(p, "regid"));
                return ok("");
            case "deleteDevice":
                devices.removeAll(devices.where("iMemberId", g(p, "Id")));
                return ok("");
            case "modif member": return editMember(m, p);
            case "modifier mdp":
                if (m == null || !m.get("vPassword").equals(g(p, "old"))) return fail("Ancien mot de passe incorrect");
                if (g(p, "new").isEmpty()) return fail("Veuillez saisir le nouveau mot de passe");
                m.put("vPassword", g(p, "new"));
                return ok("Mot de passe modifié");
            case "modifer pref":
                for (String[] k : PREFS) {
                    String v = g(p, k[1]);
                    if (v.equals("vYes") || v.equals("vNO") || v.equals("vMAYBE")) pref(id, k[0]).put("vType", v);
                }
                return json(obj("success", 1, "message", "Préférences enregistrées", "pref", prefs.where("iMemberId", id)));
            case "getPref": return json(obj("success", 1, "pref", prefs.where("iMemberId", id)));
            case "getSettings":
            case "editSettings":
                if (m == null) return fail("Membre introuvable");
                Map<String, Object> s = obj("success", 1, "message", "Paramètres enregistrés");
                for (String k : SETTINGS) {
                    if (!g(p, k).isEmpty()) m.put(k, g(p, k));
                    s.put(k, m.get(k));
                }
                return json(s);
            case "champs car": return json(obj("type", types, "colour", colours, "marque", makes, "model", models));
            case "add car": return car(p, null);
            case "edit car": return car(p, cars.find("iMemberCarId", id));
            case "delete car": return deleteCar(g(p, "CarId"));
            case "getCarCondu": {
                Map<String, String> r = rides.find("iRideId", id);
                return r == null ? json(obj("success", 0, "car", list())) : json(obj("success", 1, "car", list(carOf(r))));
            }
            case "proposer trajet": return propose(p);
            case "delete ride": return deleteRide(g(p, "iRideId"));
            case "find ride": return findRide(p);
            case "last ride": return lastRide(g(p, "idMember"), num(g(p, "offset"), 0));
            case "findRideByEvent": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> r : newest(rides)) {
                    List<String> d = dates(r, false);
                    if (r.get("eRidePlaceType").equals(g(p, "name")) && bookable(r) && !d.isEmpty()) {
                        List<Map<String, String>> legs = legs(r, false);
                        l.add(found(r, legs, 0, legs.size() - 1, d));
                    }
                }
                return json(obj("success", 1, "recherche", l));
            }
            case "getRideFromAlert": return rideFromAlert(id);
            case "getItineraire": return json(obj("success", 1, "escale", legs(rides.find("iRideId", g(p, "rideId")), false)));
            case "getEvent": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> e : events) if (!day(e.get("dateEnd")).isBefore(LocalDate.now())) l.add(e);
                return json(obj("success", 1, "event", l));
            }
            case "getEventById": {
                Map<String, String> e = events.find("id", id);
                return json(obj("success", e == null ? 0 : 1, "event", e == null ? list() : list(e)));
            }
            case "booking": return book(p);
            case "getBooking": {
                Map<String, String> b = bookings.find("iBookingId", g(p, "iBookingId"));
                return b == null || !live(b) ? "null" : json(booking(b));
            }
            case "getRefusedBookingById": {
                Map<String, String> b = bookings.find("iBookingId", g(p, "iBookingId"));
                if (b == null) return "null";
                Map<String, Object> o = booking(b);
                o.put("name", b.get("vActorName").isEmpty() ? name(member(b.get("iDriverId"))) : b.get("vActorName"));
                return json(o);
            }
            case "accepterBooking": return accept(bookings.find("iBookingId", g(p, "idbooking")));
            case "annulerBooking": {
                Map<String, String> b = bookings.find("iBookingId", g(p, "idbooking"));
                if (b == null || !live(b)) return fail("Cette demande a été annulée");
                String driver = name(member(b.get("iDriverId")));
                end(b, "Refused", driver);
                notify(b.get("iBookerId"), "refuser", b.get("iBookingId"), driver + " a refusé votre demande de réservation");
                return ok("Demande refusée");
            }
            case "deleteDemande": {
                Map<String, String> b = bookings.find("iBookingId", id);
                if (b == null || !live(b)) return fail("Demande introuvable");
                end(b, "Withdrawn", name(member(b.get("iBookerId"))));
                return ok("Demande supprimée");
            }
            case "deleteReservation": {
                Map<String, String> b = bookings.find("iBookingId", id);
                if (b == null || !live(b)) return fail("Réservation introuvable");
                end(b, "Cancelled", g(p, "name"));
                notify(g(p, "idMember"), "resrvation_annuler", id, g(p, "name") + " a annulé la réservation "
                        + b.get("vFromPlace") + " - " + b.get("vToPlace"));
                return ok("Réservation annulée");
            }
            case "addNotif":
                return json(obj("success", 1, "id", notify(g(p, "memberId"), g(p, "type"), g(p, "type_id"), g(p, "message")).get("id")));
            case "giveRite": return rate(p);
            case "getNote": {
                Map<String, String> r = rates.find("iRateId", g(p, "Id"));
                return r == null ? json(obj("success", 0, "comment", list(), "iRating", "0"))
                        : json(obj("success", 1, "comment", list(comment(r)), "iRating", rating(r.get("iMemberToId"))));
            }
            case "getCommentById": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> r : newest(rates.where("iMemberToId", id))) l.add(comment(r));
                return json(obj("success", 1, "comment", l));
            }
            case "createMessage": return send(p);
            case "getMessageById": {
                Map<String, String> x = messages.find("iMessageId", g(p, "iMessageId"));
                List<Object> l = new ArrayList<>();
                if (x != null) for (Map<String, String> y : messages.where("iThreadId", x.get("iThreadId")))
                    l.add(message(y, x.get("iToMemberId")));
                return json(obj("success", x == null ? 0 : 1, "mes", l));
            }
            case "createAlert": {
                Map<String, String> a = alerts.add("iMemberAlertId", next(), "iMemberId", g(p, "iMemberId"),
                        "vAlertEmail", g(p, "vAlertEmail"), "vStartPoint", g(p, "vStartPoint"),
                        "vStartLongitude", g(p, "vStartLongitude"), "vStartLatitude", g(p, "vStartLatitude"),
                        "vEndLatitude", g(p, "vEndLatitude"), "vEndPoint", g(p, "vEndPoint"),
                        "vEndLongitude", g(p, "vEndLongitude"), "dDate", date(g(p, "dDate"), LocalDate.now().toString()));
                return json(obj("success", 1, "alerte", list(a)));
            }
            case "deleteAlert":
                alerts.removeAll(alerts.where("iMemberAlertId", id));
                return ok("Alerte supprimée");
            case "nbrNotif": {
                int n = 0;
                for (Map<String, String> x : notifs.where("iMemberId", id)) if (x.get("seen").equals("No")) n++;
                return json(obj("success", 1, "nbr", n));
            }
            case "getNotif": {
                List<Map<String, String>> l = newest(notifs.where("iMemberId", id));
                int from = Math.min(num(g(p, "offset"), 0), l.size());
                return json(obj("success", 1, "notif", l.subList(from, Math.min(from + 5, l.size()))));
            }
            case "updateNotif": {
                Map<String, String> x = notifs.find("id", id);
                if (x != null) x.put("seen", "Yes");
                return ok("");
            }
            default: return fail("Requête inconnue");
        }
    }

    /** The profile-photo upload (upload_image.php): fields id and image (Base64 PNG). */
    synchronized String upload(Map<String, String> p) {
        Map<String, String> m = member(g(p, "id"));
        if (m == null || g(p, "image").isEmpty())
            return json(obj("message", "Échec de l'envoi de la photo", "image", m == null ? "" : m.get("vImage")));
        m.put("vImage", save(m.get("iMemberId"), "profil", g(p, "image")));
        return json(obj("message", "Photo de profil modifiée", "image", m.get("vImage")));
    }

    /** A stored image by "<memberId>/1_<name>", or null. */
    synchronized byte[] image(String path) {
        return images.get(path);
    }

    // ---- account

    private String register(Map<String, String> p) {
        if (g(p, "email").isEmpty() || members.find("vEmail", g(p, "email")) != null)
            return fail("Cet e-mail est déjà utilisé");
        Map<String, String> m = newMember(g(p, "email"), g(p, "mdp"), g(p, "nom"), g(p, "prenom"), g(p, "pseudo"));
        return json(obj("success", 1, "profil", list(profile(m)), "pref", prefs.where("iMemberId", m.get("iMemberId"))));
    }

    private Map<String, String> newMember(String email, String pwd, String first, String last, String nick) {
        Map<String, String> m = members.add();
        for (String k : MEMBER) m.put(k, "");
        String id = next();
        put(m, "iMemberId", id, "iFBId", "0", "iGPId", "0", "vFirstName", first, "vLastName", last, "vNickName", nick,
                "dBirthDate", "0000-00-00", "iBirthYear", "0", "vEmail", email, "vPassword", pwd, "dAddedDate", now(),
                "dLastAccess", now(), "eStatus", "Active", "eMemberOfWeek", "No", "eNotificationMail", "Yes",
                "eShowPhoneOnline", "Yes", "eEmailVarified", "No", "ePhoneVerified", "No", "vFbFriendCount", "0",
                "eOffrer_RidePost", "Yes", "eReceiveRatingsPost", "Yes", "eGiveRatingsPost", "Yes",
                "eMemberType", "Member", "vLanguageCode", "fr");
        for (String[] k : PREFS) prefs.add("iMemberPreferencesId", next(), "iMemberId", id, "iPreferencesId", k[0], "vType", "vMAYBE");
        Map<String, String> next = null;
        for (Map<String, String> e : events)
            if (!day(e.get("dateEnd")).isBefore(LocalDate.now()) && (next == null || e.get("dateBegin").compareTo(next.get("dateBegin")) < 0)) next = e;
        if (next != null) notify(id, "event", next.get("id"), "Nouvel événement : " + next.get("nom"));
        return m;
    }

    private String login(Map<String, String> p) {
        Map<String, String> m = members.find("vEmail", g(p, "email"));
        if (m == null || m.get("vPassword").isEmpty() || !m.get("vPassword").equals(g(p, "mdp")))
            return fail("E-mail ou mot de passe incorrect");
        return session(m);
    }

    /** Social login: id (the network's user id), email, nom, prenom, image (https URL); first login creates the member. */
    private String social(Map<String, String> p, String key) {
        String sid = g(p, "id"), email = g(p, "email");
        Map<String, String> m = sid.isEmpty() ? null : members.find(key, sid);
        if (m == null && !email.isEmpty()) m = members.find("vEmail", email);
        if (m == null && sid.isEmpty()) return fail("Connexion impossible");
        if (m == null) m = newMember(email, "", g(p, "nom"), g(p, "prenom"), "");
        if (!sid.isEmpty()) m.put(key, sid);
        if (m.get("vFBUsername").isEmpty()) m.put("vFBUsername", (g(p, "nom") + " " + g(p, "prenom")).trim());
        if (!g(p, "image").isEmpty() && (m.get("vImage").isEmpty() || m.get("vImage").contains("https://")))
            m.put("vImage", g(p, "image"));
        return session(m);
    }

    private String session(Map<String, String> m) {
        String id = m.get("iMemberId");
        m.put("dLastAccess", now());
        List<Object> rl = new ArrayList<>(), pl = new ArrayList<>(), ml = new ArrayList<>(), bl = new ArrayList<>(),
                cl = new ArrayList<>(), co = new ArrayList<>();
        for (Map<String, String> r : rides.where("iMemberId", id))
            if (r.get("eStatus").equals("Active")) {
                rl.add(r);
                pl.addAll(legs(r, false));
            }
        for (Map<String, String> x : messages)
            if (x.get("iFromMemberId").equals(id) || x.get("iToMemberId").equals(id)) ml.add(message(x, id));
        for (Map<String, String> b : bookings)
            if (live(b) && (b.get("iBookerId").equals(id) || b.get("iDriverId").equals(id))) bl.add(booking(b));
        for (Map<String, String> c : cars.where("iMemberId", id)) if (c.get("deleted").equals("No")) cl.add(c);
        for (Map<String, String> r : rates.where("iMemberToId", id)) co.add(comment(r));
        return json(obj("success", 1, "profil", list(profile(m)), "pref", prefs.where("iMemberId", id), "car", cl,
                "ride", rl, "escale", pl, "mes", ml, "booking", bl, "alerte", alerts.where("iMemberId", id), "comment", co));
    }

    private String editMember(Map<String, String> m, Map<String, String> p) {
        if (m == null) return fail("Membre introuvable");
        Map<String, String> other = members.find("vEmail", g(p, "email"));
        if (other != null && other != m) return fail("Cet e-mail est déjà utilisé");
        String[][] f = {{"email", "vEmail"}, {"nom", "vFirstName"}, {"prenom", "vLastName"}, {"pseudo", "vNickName"},
                {"sexe", "eGender"}, {"tel", "vPhone"}};
        for (String[] k : f) if (!g(p, k[0]).isEmpty()) m.put(k[1], g(p, k[0]));
        LocalDate d = day(g(p, "date_naissance"));
        if (d != null) put(m, "dBirthDate", d.toString(), "iBirthYear", "" + d.getYear());
        Map<String, Object> r = obj("success", 1, "message", "Profil modifié");
        for (String k : EDITED) r.put(k, m.get(k));
        return json(r);
    }

    private Map<String, String> pref(String member, String pref) {
        for (Map<String, String> x : prefs.where("iMemberId", member)) if (x.get("iPreferencesId").equals(pref)) return x;
        return prefs.add("iMemberPreferencesId", next(), "iMemberId", member, "iPreferencesId", pref, "vType", "vMAYBE");
    }

    // ---- cars

    private String car(Map<String, String> p, Map<String, String> c) {
        if (c == null && g(p, "tag").equals("edit car")) return fail("Voiture introuvable");
        if (c == null) c = cars.add("iMemberCarId", next(), "iMemberId", g(p, "iMemberId"), "vImage", "", "deleted", "No");
        int colour = num(g(p, "iColourId"), 16);
        colour = colour < 1 || colour > 16 ? 16 : colour;
        String label = g(p, "vColour").isEmpty() ? colours.find("iColourId", "" + colour).get("vColour_FN") : g(p, "vColour");
        put(c, "iMakeId", "" + num(g(p, "iMakeId"), 0), "iModelId", "" + num(g(p, "iModelId"), 0),
                "iColourId", "" + colour, "vColour", label, "eComfort", g(p, "eComfort").isEmpty() ? "Normal" : g(p, "eComfort"),
                "iSeats", "" + num(g(p, "iSeats"), 4), "vPlateno", g(p, "vPlateno"),
                "iCarTypeId", "" + num(g(p, "iCarTypeId"), Integer.parseInt(types.get(0).get("iCarTypeId"))));
        String img = g(p, "vImage");
        if (img.length() > 100) c.put("vImage", save(c.get("iMemberId"), "car", img));
        else if (!img.isEmpty()) c.put("vImage", img);
        Map<String, Object> r = obj("success", 1, "message", "Voiture enregistrée");
        r.putAll(c);
        r.put("car", list(c));
        return json(r);
    }

    private String deleteCar(String id) {
        Map<String, String> c = cars.find("iMemberCarId", id);
        if (c == null) return fail("Voiture introuvable");
        for (Map<String, String> r : rides.where("iMemberCarId", id))
            if (r.get("eStatus").equals("Active") && !(dates(r, false).isEmpty() && dates(r, true).isEmpty()))
                return fail("Cette voiture est utilisée par un trajet en cours");
        c.put("deleted", "Yes");
        return ok("Voiture supprimée");
    }

    private Map<String, String> carOf(Map<String, String> r) {
        return new LinkedHashMap<>(cars.find("iMemberCarId", r.get("iMemberCarId")));
    }

    // ---- rides

    private String propose(Map<String, String> p) {
        List<String> la = new ArrayList<>(flat(g(p, "lat")).values()), lo = new ArrayList<>(flat(g(p, "lang")).values());
        TreeMap<Integer, String> prix = flat(g(p, "prix"));
        List<String> names = new ArrayList<>();
        names.add(t(p, "vMainDeparture"));
        names.addAll(flat(t(p, "escale")).values());
        names.add(t(p, "vMainArrival"));
        String driver = g(p, "MemberId");
        if (member(driver) == null) return fail("Membre introuvable");
        if (cars.find("iMemberCarId", g(p, "iMemberCarId")) == null) return fail("Veuillez choisir une voiture");
        if (la.size() < 2 || lo.size() != la.size() || names.size() != la.size()) return fail("Itinéraire incomplet");
        boolean rt = g(p, "eRoundTrip").equals("Yes"), once = !g(p, "eRideType").equals("Reccuring");
        String id = next(), dep = hms(g(p, "departTime"), "08:00:00");
        int total = 0;
        for (int k = 0; k + 1 < la.size(); k++) {
            leg(id, names, la, lo, k, k + 1, prix.get(k + 1), plus(dep, total), "No");
            total += Google.minutes(km(la, lo, k, k + 1));
        }
        String arrive = plus(dep, total), ret = hms(g(p, "RetourTime"), arrive), today = LocalDate.now().toString();
        if (rt) for (int k = la.size() - 1, c = 0; k > 0; k--) {
            leg(id, names, la, lo, k, k - 1, prix.get(k), plus(ret, c), "Yes");
            c += Google.minutes(km(la, lo, k, k - 1));
        }
        String start = date(g(p, once ? "dDepartureDate" : "dStartDate"), today);
        String end = once ? (rt ? date(g(p, "dArrivalDate"), start) : start) : date(g(p, "dEndDate"), start);
        Map<String, String> r = rides.add("iRideId", id, "iMemberId", driver, "iMemberCarId", g(p, "iMemberCarId"),
                "vMainDeparture", names.get(0), "vMainArrival", names.get(names.size() - 1),
                "eRideType", once ? "One Time" : "Reccuring", "dStartDate", start, "eRoundTrip", rt ? "Yes" : "No",
                "vOutBoundDays", once ? "" : g(p, "vOutBoundDays"), "dEndDate", end,
                "vReturnDays", once || !rt ? "" : g(p, "vReturnDays"), "vMainReturnTime", rt ? ret : arrive,
                "vMainOutBoundTime", dep, "dDepartureDate", start, "vMainDepartureTime", dep, "dArrivalDate", end,
                "vMainArrivalTime", rt ? ret : arrive,
                "vMainDistance", g(p, "vMainDistance").isEmpty() ? Google.distance(km(la, lo, 0, la.size() - 1)) : g(p, "vMainDistance"),
                "dAddedDate", now(), "vMainTimeDuration", g(p, "vMainTimeDuration").isEmpty() ? Google.duration(total) : g(p, "vMainTimeDuration"),
                "eStatus", "Active", "eRidePlaceType", g(p, "eRidePlaceType"), "eLadiesOnly", "No", "eWaitTime", "",
                "eLeaveTime", "", "eLuggageSize", g(p, "eLuggageSize"), "tDetails", "", "iSeats", "" + num(g(p, "iSeats"), 1));
        r.put("iSeatsLeft", r.get("iSeats"));
        for (Map<String, String> a : alerts) {
            if (a.get("iMemberId").equals(driver)) continue;
            for (boolean rev : new boolean[]{false, true}) {
                List<Map<String, String>> legs = legs(r, rev);
                int[] s = match(legs, a.get("vStartLatitude"), a.get("vStartLongitude"), a.get("vEndLatitude"), a.get("vEndLongitude"));
                if (s != null && dates(r, rev).contains(a.get("dDate"))) {
                    notify(a.get("iMemberId"), "annonce", legs.get(s[0]).get("iRidePointId"), "Nouveau trajet pour votre alerte : "
                            + a.get("vStartPoint") + " - " + a.get("vEndPoint")).put("iEndPointId", legs.get(s[1]).get("iRidePointId"));
                    break;
                }
            }
        }
        return json(obj("success", 1, "message", "Trajet publié", "ride", list(r), "escale", legs(r, false)));
    }

    private void leg(String ride, List<String> names, List<String> la, List<String> lo, int a, int b, String price,
                     String time, String reverse) {
        double km = km(la, lo, a, b), f = dbl(price);
        String fp = Double.isNaN(f) ? "0" : price.trim();
        points.add("iRidePointId", next(), "iRideId", ride, "vStartPoint", names.get(a), "vStartLatitude", la.get(a),
                "vStartLongitude", lo.get(a), "vEndPoint", names.get(b), "vEndLatitude", la.get(b), "vEndLongitude", lo.get(b),
                "vDistance", Google.distance(km), "fPrice", fp, "vDuration", Google.duration(Google.minutes(km)),
                "eReverse", reverse, "fOriginalPrice", fp, "ePriceType", "Normal", "tRideTime", time);
    }

    private String deleteRide(String id) {
        Map<String, String> r = rides.find("iRideId", id);
        if (r == null) return fail("Trajet introuvable");
        r.put("eStatus", "Cancelled");
        String driver = name(member(r.get("iMemberId")));
        for (Map<String, String> b : bookings.where("iRideId", id))
            if (live(b)) {
                end(b, "Cancelled", driver);
                notify(b.get("iBookerId"), "trajet_annuler", b.get("iBookingId"), driver + " a annulé le trajet "
                        + r.get("vMainDeparture") + " - " + r.get("vMainArrival"));
            }
        return ok("Trajet supprimé");
    }

    private String findRide(Map<String, String> p) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : newest(rides)) {
            if (!bookable(r) || r.get("iMemberId").equals(g(p, "idMember"))) continue;
            for (boolean rev : new boolean[]{false, true}) {
                List<String> d = dates(r, rev);
                List<Map<String, String>> legs = legs(r, rev);
                int[] s = match(legs, g(p, "fromLat"), g(p, "fromLong"), g(p, "toLat"), g(p, "toLong"));
                if (s != null && !d.isEmpty()) l.add(found(r, legs, s[0], s[1], d));
            }
        }
        return json(obj("success", 1, "recherche", l));
    }

    private String lastRide(String me, int offset) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : newest(rides)) {
            if (!bookable(r) || r.get("iMemberId").equals(me)) continue;
            boolean rev = dates(r, false).isEmpty();
            List<String> d = dates(r, rev);
            List<Map<String, String>> legs = legs(r, rev);
            if (!d.isEmpty()) l.add(found(r, legs, 0, legs.size() - 1, d));
        }
        offset = Math.min(offset, l.size());
        return json(obj("success", 1, "recherche", l.subList(offset, Math.min(offset + 15, l.size()))));
    }

    /** An "annonce" notification's type_id is the first leg of the matching segment. */
    private String rideFromAlert(String pointId) {
        Map<String, String> a = points.find("iRidePointId", pointId);
        Map<String, String> r = a == null ? null : rides.find("iRideId", a.get("iRideId"));
        if (r == null || !bookable(r)) return json(obj("success", 0, "recherche", list()));
        boolean rev = a.get("eReverse").equals("Yes");
        List<Map<String, String>> legs = legs(r, rev);
        int i = legs.indexOf(a), j = legs.size() - 1;
        for (Map<String, String> n : notifs)
            if (n.get("type").equals("annonce") && n.get("type_id").equals(pointId)) j = legs.indexOf(points.find("iRidePointId", n.get("iEndPointId")));
        List<String> d = dates(r, rev);
        return d.isEmpty() ? json(obj("success", 0, "recherche", list()))
                : json(obj("success", 1, "recherche", list(found(r, legs, i, Math.max(i, j), d))));
    }

    /** One bookable segment (legs i..j of a ride), as the search parsers read it. */
    private Map<String, Object> found(Map<String, String> r, List<Map<String, String>> legs, int i, int j, List<String> dates) {
        Map<String, String> a = legs.get(i), z = legs.get(j), m = member(r.get("iMemberId")), car = carOf(r);
        double price = 0;
        for (int k = i; k <= j; k++) price += dbl(legs.get(k).get("fPrice"));
        StringBuilder d = new StringBuilder();
        for (String x : dates) d.append(' ').append(x);
        Map<String, Object> pub = obj();
        for (String k : PUBLIC) pub.put(k, m.get(k));
        pub.put("iRating", rating(m.get("iMemberId")));
        return obj("iRidePointId", a.get("iRidePointId"), "iRideId", r.get("iRideId"), "vStartPoint", a.get("vStartPoint"),
                "vStartLatitude", a.get("vStartLatitude"), "vStartLongitude", a.get("vStartLongitude"),
                "vEndPoint", z.get("vEndPoint"), "vEndLatitude", z.get("vEndLatitude"), "vEndLongitude", z.get("vEndLongitude"),
                "fPrice", "" + Math.round(price), "tRideTime", a.get("tRideTime").substring(0, 5), "iSeats", r.get("iSeatsLeft"),
                "iMemberId", r.get("iMemberId"), "iMemberCarId", r.get("iMemberCarId"), "tDetails", r.get("tDetails"),
                "date", d.toString(), "eLuggageSize", r.get("eLuggageSize"), "eLeaveTime", r.get("eLeaveTime"),
                "eWaitTime", r.get("eWaitTime"),
                "member", obj("profil", pub, "preferences", prefs.where("iMemberId", m.get("iMemberId"))), "car", car);
    }

    /** The legs i..j whose start is near "from" and end near "to", closest first; null if none. */
    private int[] match(List<Map<String, String>> legs, String fLat, String fLng, String tLat, String tLng) {
        int[] best = null;
        double bd = Double.MAX_VALUE;
        for (int i = 0; i < legs.size(); i++)
            for (int j = i; j < legs.size(); j++) {
                double d1 = Google.km(dbl(fLat), dbl(fLng), dbl(legs.get(i).get("vStartLatitude")), dbl(legs.get(i).get("vStartLongitude")));
                double d2 = Google.km(dbl(tLat), dbl(tLng), dbl(legs.get(j).get("vEndLatitude")), dbl(legs.get(j).get("vEndLongitude")));
                if (d1 <= NEAR_KM && d2 <= NEAR_KM && d1 + d2 < bd) {
                    bd = d1 + d2;
                    best = new int[]{i, j};
                }
            }
        return best;
    }

    private List<Map<String, String>> legs(Map<String, String> r, boolean reverse) {
        List<Map<String, String>> l = new ArrayList<>();
        if (r != null) for (Map<String, String> x : points.where("iRideId", r.get("iRideId")))
            if (x.get("eReverse").equals(reverse ? "Yes" : "No")) l.add(x);
        return l;
    }

    /** The ride's travel days from today on, outbound or return. */
    private List<String> dates(Map<String, String> r, boolean reverse) {
        List<String> l = new ArrayList<>();
        LocalDate today = LocalDate.now();
        if (r.get("eRideType").equals("One Time")) {
            LocalDate d = reverse && r.get("eRoundTrip").equals("No") ? null : day(r.get(reverse ? "dArrivalDate" : "dDepartureDate"));
            if (d != null && !d.isBefore(today)) l.add(d.toString());
        } else {
            String days = r.get(reverse ? "vReturnDays" : "vOutBoundDays");
            LocalDate d = day(r.get("dStartDate")), e = day(r.get("dEndDate"));
            for (d = d.isBefore(today) ? today : d; !d.isAfter(e); d = d.plusDays(1))
                if (days.contains(d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))) l.add(d.toString());
        }
        return l;
    }

    private boolean bookable(Map<String, String> r) {
        return r.get("eStatus").equals("Active") && num(r.get("iSeatsLeft"), 0) > 0;
    }

    private void seats(Map<String, String> b, int delta) {
        Map<String, String> r = rides.find("iRideId", b.get("iRideId"));
        r.put("iSeatsLeft", "" + (num(r.get("iSeatsLeft"), 0) + delta));
    }

    // ---- bookings

    private String book(Map<String, String> p) {
        Map<String, String> r = rides.find("iRideId", g(p, "iRideId"));
        if (r == null || !r.get("eStatus").equals("Active")) return fail("Ce trajet a été annulé");
        String booker = g(p, "iBookerId"), from = t(p, "from");
        int n = num(g(p, "nbr"), 1), left = num(r.get("iSeatsLeft"), 0);
        if (booker.equals(r.get("iMemberId"))) return fail("Vous ne pouvez pas réserver votre propre trajet");
        if (member(booker) == null) return fail("Membre introuvable");
        if (n < 1 || n > left) return fail("Il ne reste que " + left + " place(s) sur ce trajet");
        Map<String, String> pt = points.find("iRidePointId", g(p, "iRidePointId"));
        String leg = pt != null && pt.get("iRideId").equals(r.get("iRideId")) ? pt.get("iRidePointId") : "";
        for (Map<String, String> x : points.where("iRideId", r.get("iRideId")))
            if (leg.isEmpty() && x.get("vStartPoint").equals(from)) leg = x.get("iRidePointId");
        Map<String, String> b = bookings.add("iBookingId", next(), "iRideId", r.get("iRideId"), "iRidePointId", leg,
                "iNoOfSeats", "" + n, "dBookingDate", date(g(p, "date"), dates(r, false).isEmpty() ? r.get("dStartDate") : dates(r, false).get(0)),
                "dBookingTime", hms(g(p, "time"), r.get("vMainDepartureTime")), "iBookerId", booker,
                "iDriverId", r.get("iMemberId"), "eStatus", "Pending", "eBookerConfirmation", "No", "vFromPlace", from,
                "vToPlace", t(p, "to"), "fRidePrice", g(p, "prix"), "connect_From", g(p, "connect_From"), "vActorName", "");
        notify(r.get("iMemberId"), "booking", b.get("iBookingId"), name(member(booker)) + " souhaite réserver " + n + " place(s)");
        return json(obj("success", 1, "message", "Votre demande de réservation a été envoyée", "booking", list(booking(b))));
    }

    private String accept(Map<String, String> b) {
        if (b == null || !live(b)) return json(obj("success", 0, "message", "Cette demande a été annulée", "booking", list()));
        if (b.get("eStatus").equals("Pending")) {
            int n = num(b.get("iNoOfSeats"), 1);
            if (n > num(rides.find("iRideId", b.get("iRideId")).get("iSeatsLeft"), 0))
                return json(obj("success", 0, "message", "Il ne reste plus assez de places", "booking", list()));
            seats(b, -n);
            put(b, "eStatus", "Accepted", "eBookerConfirmation", "Yes");
            notify(b.get("iBookerId"), "accepter", b.get("iBookingId"), name(member(b.get("iDriverId")))
                    + " a accepté votre demande de réservation");
        }
        return json(obj("success", 1, "message", "Réservation acceptée", "booking", list(booking(b))));
    }

    /** Ends a pending or accepted booking (kept for getRefusedBookingById); accepted seats go back to the ride. */
    private void end(Map<String, String> b, String status, String actor) {
        if (b.get("eStatus").equals("Accepted")) seats(b, num(b.get("iNoOfSeats"), 0));
        put(b, "eStatus", status, "vActorName", actor);
    }

    private static boolean live(Map<String, String> b) {
        return b.get("eStatus").equals("Pending") || b.get("eStatus").equals("Accepted");
    }

    private Map<String, Object> booking(Map<String, String> b) {
        Map<String, Object> o = obj();
        o.putAll(b);
        Map<String, String> k = member(b.get("iBookerId")), d = member(b.get("iDriverId"));
        o.putAll(obj("vBookerFirstName", k.get("vFirstName"), "vBookerLastName", k.get("vLastName"),
                "vBookerAddress", k.get("vAddress"), "vBookerCity", k.get("vCity"), "vBookerState", k.get("vState"),
                "vBookerCountry", k.get("vCountry"), "vBookerZip", k.get("vZip"), "vBookerPhone", k.get("vPhone"),
                "vBookerEmail", k.get("vEmail"), "vBookerImage", k.get("vImage"), "vDriverImage", d.get("vImage"),
                "vDriverFirstName", d.get("vFirstName"), "vDriverLastName", d.get("vLastName"),
                "vDriverPhone", d.get("vPhone"), "vDriverEmail", d.get("vEmail")));
        return o;
    }

    // ---- ratings, messages, notifications

    private String rate(Map<String, String> p) {
        String to = g(p, "idmemberto"), from = g(p, "idmember");
        if (member(to) == null || member(from) == null) return fail("Membre introuvable");
        double v = dbl(g(p, "rite"));
        Map<String, String> r = rates.add("iRateId", next(), "iBookingId", g(p, "iBookingId"), "iMemberFromId", from,
                "iMemberToId", to, "fRating", Double.isNaN(v) ? "0" : "" + v, "tFeedback", t(p, "comment"), "dAddedDate", now());
        notify(to, "note", r.get("iRateId"), name(member(from)) + " vous a donné la note " + r.get("fRating"));
        return json(obj("success", 1, "message", "Merci pour votre évaluation", "iRating", rating(to)));
    }

    private String rating(String member) {
        double sum = 0;
        List<Map<String, String>> l = rates.where("iMemberToId", member);
        for (Map<String, String> r : l) sum += dbl(r.get("fRating"));
        return l.isEmpty() ? "0" : "" + Math.round(sum / l.size() * 10) / 10.0;
    }

    private Map<String, Object> comment(Map<String, String> r) {
        Map<String, String> f = member(r.get("iMemberFromId"));
        return obj("iRateId", r.get("iRateId"), "iMemberToId", r.get("iMemberToId"), "iMemberFromId", r.get("iMemberFromId"),
                "iMemberFromImage", f.get("vImage"), "iMemberFromName", name(f), "tFeedback", r.get("tFeedback"),
                "dAddedDate", r.get("dAddedDate"));
    }

    private String send(Map<String, String> p) {
        String from = g(p, "fromid"), to = g(p, "toid"), thread = g(p, "threadId");
        if (member(from) == null || member(to) == null) return fail("Membre introuvable");
        if (messages.find("iThreadId", thread) == null) {
            thread = "";
            for (Map<String, String> x : messages)
                if ((x.get("iFromMemberId") + "," + x.get("iToMemberId")).equals(from + "," + to)
                        || (x.get("iFromMemberId") + "," + x.get("iToMemberId")).equals(to + "," + from)) thread = x.get("iThreadId");
        }
        String id = next(), reply = "0";
        for (Map<String, String> x : messages.where("iThreadId", thread)) reply = x.get("iMessageId");
        Map<String, String> m = messages.add("iMessageId", id, "iReplyId", reply, "iThreadId", thread.isEmpty() ? id : thread,
                "iFromMemberId", from, "iToMemberId", to, "vSubject", g(p, "sujet"), "tMessage", t(p, "message"),
                "dAddedDate", now(), "eStatus", "Unread", "eArchived", "No");
        notify(to, "message", id, "Nouveau message de " + name(member(from)));
        return json(obj("success", 1, "message", "Message envoyé", "mes", list(message(m, from))));
    }

    /** A message as seen by member "me": otherMember* describe the other party. */
    private Map<String, Object> message(Map<String, String> x, String me) {
        Map<String, String> o = member(x.get(x.get("iFromMemberId").equals(me) ? "iToMemberId" : "iFromMemberId"));
        Map<String, Object> r = obj();
        r.putAll(x);
        r.put("otherMemberName", name(o));
        r.put("otherMemberImage", o.get("vImage"));
        return r;
    }

    /** Stores a notification for the member and queues its push to the member's devices. */
    private Map<String, String> notify(String member, String type, String typeId, String text) {
        Map<String, String> n = notifs.add("id", next(), "iMemberId", member, "message", text, "type", type, "type_id", typeId,
                "seen", "No", "addedDate", LocalDate.now().toString());
        for (Map<String, String> d : devices.where("iMemberId", member))
            pushes.add(new String[]{d.get("regid"), type + ":id=" + typeId + ":id=" + n.get("id") + ":id=" + text, member});
        return n;
    }

    // ---- helpers

    private Map<String, String> member(String id) {
        return members.find("iMemberId", id);
    }

    private Map<String, Object> profile(Map<String, String> m) {
        Map<String, Object> o = obj();
        o.putAll(m);
        o.put("iRating", rating(m.get("iMemberId")));
        return o;
    }

    private static String name(Map<String, String> m) {
        String n = (m.get("vFirstName") + " " + m.get("vLastName")).trim();
        return n.isEmpty() ? m.get("vFBUsername") : n;
    }

    private String save(String member, String prefix, String base64) {
        String name = prefix + next() + ".png";
        // The MIME decoder skips line breaks in the upload; the bytes are stored as given and are
        // never checked to be a PNG, though the name always ends in .png.
        images.put(member + "/1_" + name, Base64.getMimeDecoder().decode(base64));
        return name;
    }

    private String next() {
        // Every table takes its ids from this one counter, so ids are unique across tables and
        // start again at 1 for each new Api.
        return "" + ++seq;
    }

    private static <X> List<X> newest(List<X> l) {
        List<X> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    private static String g(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** A field the app URL-encodes before the form encoding does it again. */
    private static String t(Map<String, String> p, String k) {
        return Backend.dec(g(p, k));
    }

    private static double km(List<String> la, List<String> lo, int a, int b) {
        return Google.km(dbl(la.get(a)), dbl(lo.get(a)), dbl(la.get(b)), dbl(lo.get(b)));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** y-M-d (zero-padded or not) as a LocalDate, or null. */
    private static LocalDate day(String s) {
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String date(String s, String def) {
        LocalDate d = day(s);
        return d == null ? def : d.toString();
    }

    /** "8:5", "08h05", "08:05:00" as "08:05:00"; def when not a time. */
    private static String hms(String s, String def) {
        try {
            String[] f = s.trim().replace('h', ':').split(":");
            return String.format(Locale.US, "%02d:%02d:%02d", Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 0,
                    f.length > 2 ? Integer.parseInt(f[2]) : 0);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String plus(String hms, int minutes) {
        String[] f = hms.split(":");
        int m = (Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]) + minutes) % 1440;
        return String.format(Locale.US, "%02d:%02d:%s", m / 60, m % 60, f[2]);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The flat JSON objects Gson makes of the app's HashMap<Integer, String>: {"1":"a","2":"b"}. */
    private static TreeMap<Integer, String> flat(String s) {
        TreeMap<Integer, String> m = new TreeMap<>();
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
                    c = s.charAt(i);
                    if (c == '\\') {
                        c = s.charAt(++i);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (c == 'n') c = '\n';
                        else if (c == 't') c = '\t';
                    }
                    b.append(c);
                }
                tokens.add(b.toString());
            } else if (c == '-' || c == '.' || Character.isDigit(c)) {
                int j = i;
                while (j < s.length() && "-.0123456789eE+".indexOf(s.charAt(j)) >= 0) j++;
                tokens.add(s.substring(i, j));
                i = j - 1;
            }
        }
        for (int i = 0; i + 1 < tokens.size(); i += 2) m.put(num(tokens.get(i), i), tokens.get(i + 1));
        return m;
    }

    private static void put(Map<String, String> r, String... kv) {
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    private static String ok(String message) {
        return json(obj("success", 1, "message", message));
    }

    private static String fail(String message) {
        return json(obj("success", 0, "message", message));
    }

    /** A tiny JSON writer: maps, collections, numbers, text. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                write(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            for (Object x : (Collection<?>) o) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, x);
            }
            b.append(']');
        } else if (o instanceof Number) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
