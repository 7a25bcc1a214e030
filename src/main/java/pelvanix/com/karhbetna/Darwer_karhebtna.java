/*
 * Builds the navigation drawer for a given activity. setDrawer looks up the signed-in member by
 * the session's id, counts their messages for a badge and fills a header with the photo and
 * rating. It then wires one listener that maps each item's identifier to a screen. The activity,
 * session and toolbar come from the constructor and are shared by setDrawer and its listeners.
 * setDrawer must be called after construction and returns the built Drawer, which the caller keeps
 * in order to open and close it. Most item clicks start another screen and finish the hosting
 * activity, while a header click opens the profile screen.
 */
package pelvanix.com.karhbetna;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.SessionManger;

public class Darwer_karhebtna {
    private CircleImageView image_drawer;
    private int nbrCar;
    private int nbrDem;
    private int nbrAnn;
    /**
     * Member rating shown in the header's RatingBar; on a first call it stays 0 when the lookups
     * throw before the rating is parsed.
     */
    private float rat;
    /**
     * Number of entries message.getAll returns for the user id, shown as the badge on the messages
     * item; on a first call it stays 0 if the lookup fails before it.
     */
    private int nbrMes;
    private int nbrProp;
    private int nbrRes;

    private ActionBar action;
    Bitmap image;
    /**
     * Replaced in setDrawer by the result of Member.getMember for the session's id.
     */
    Member m=new Member();
    AppCompatActivity activity;
    SessionManger session ;
    private Toolbar toolbar;
    /**
     * Only stores its arguments; no view or drawer exists until setDrawer is called.
     */
    public Darwer_karhebtna(AppCompatActivity activity, SessionManger session, Toolbar toolbar) {

        this.activity=activity;
        this.session=session;
        this.toolbar=toolbar;
    }
    Drawer drawer ;
    /**
     * Shared by the header listener and the item listener; each click overwrites it just before
     * starting its screen.
     */
    Intent intent ;
    AccountHeader headerResult ;
    /**
     * Runs the member and message lookups on the calling thread, then inflates the header and
     * builds a drawer attached to the activity. Each call inflates a new header and builds a new
     * Drawer.
     */
    public Drawer setDrawer(){
        // The session's user details must hold an id, because it keys the member lookup, the
        // message count and the image path.
        String id = session.getUserDetails().get("id");
        String name = "";
        String nImage ="";

        // A NullPointerException in these lookups is swallowed, so the header is still built from
        // whatever was set before it failed, such as an empty image name.
        try {
            m=Member.getMember(id);
            // An empty first name falls back to vFBusername; otherwise the first and last names
            // are joined with a space.
            if (m.vFirstName.length()==0){
                name= m.vFBusername;
            }
            else
                name= m.vFirstName+" "+m.vLastName;
            nbrMes = message.getAll(id).size();
            nImage=m.vImage;
            Log.d("drawerImage",nImage);
            rat=Float.parseFloat(m.iRating);
        }catch (NullPointerException e){

        }

        // Server image path. For id 42 and image name a.jpg it is AppConfig.URL_image followed by
        // 42/1_a.jpg; with an empty image name it ends in 42/1_.
        String url = AppConfig.URL_image+id+"/1_"+nImage ;

        // Inflated without a parent, because the view is handed to the drawer builder as its
        // header.
        View view= LayoutInflater.from(activity).inflate(R.layout.header_drawer, null);
        image_drawer= (CircleImageView) view.findViewById(R.id.image_drawer);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        ratingBar.setRating(rat);
        // absolute image addresses are used as they are
        if (nImage.contains("https://")) {
            url=nImage;
        }
        // Picasso loads the image asynchronously into the circular view, so the drawer is built
        // without waiting for the download.
        Picasso.with(view.getContext()).load(url).into(image_drawer);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity.getApplicationContext(),ProfilActivity.class);
                // The profile screen is tagged with the value drawer under
                // AddCarActivity.KEY_profil.
                intent.putExtra(AddCarActivity.KEY_profil,"drawer");
                activity.startActivity(intent);
            }
        });

        // withSelectedItem(-1) leaves no item selected at start, and withCheckable(false) keeps
        // each item from staying highlighted after a click.
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withHeader(view)
                .withHeaderClickable(true)
                .withHeaderDivider(false)
                .withTranslucentStatusBar(false)

                .addDrawerItems(

                        new PrimaryDrawerItem().withName("Accueil").withIcon(activity.getResources().getDrawable(R.mipmap.home)).withIdentifier(1).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.add_ride)).withIcon(activity.getResources().getDrawable(R.mipmap.addride)).withIdentifier(6).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.find_ride)).withIcon(activity.getResources().getDrawable(R.mipmap.find)).withIdentifier(7).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName("Évènement").withIcon(activity.getResources().getDrawable(R.mipmap.event)).withIdentifier(15).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName("Mes trajets").withIcon(activity.getResources().getDrawable(R.mipmap.ride)).withIdentifier(3).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.sms)).withIcon(activity.getResources().getDrawable(R.mipmap.sms)).withBadge(String.valueOf(nbrMes) ).withIdentifier(12).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)).withBadgeTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName(activity.getString(R.string.settings)).withIcon(activity.getResources().getDrawable(R.mipmap.settings)).withIdentifier(14).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName("A propos").withIcon(activity.getResources().getDrawable(R.mipmap.propos)).withIdentifier(16).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu)),
                        new PrimaryDrawerItem().withName(R.string.Log_out).withIcon(activity.getResources().getDrawable(R.mipmap.out)).withIdentifier(0).withCheckable(false).withTextColor(activity.getResources().getColor(R.color.bleu))

                ).withSelectedItem(-1) .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // A click that carries no drawer item does nothing.
                        if (drawerItem != null) {
                            // Dispatches on the identifier given to each item, not on its position
                            // in the list, so items can be reordered without changing these cases.
                            switch (drawerItem.getIdentifier()) {
                                case 0:
                                    // Logout clears the session through SessionManger and closes
                                    // the current screen without starting another one.
                                    session.logoutUser();
                                    activity.finish();
                                    break;
                                case 1:
                                    intent = new Intent(activity.getApplicationContext(), HomeActivity.class );
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 3:
                                    intent = new Intent(activity.getApplicationContext(), Activity_mesTrajet.class );
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 6:
                                        intent  = new Intent(activity.getApplicationContext(), ProposerTrajetv2.class );
                                        activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 7:
                                    intent  = new Intent(activity.getApplicationContext(), FindRideV2.class);
                                    // FindRideV2 receives drawer under its type key, so it can
                                    // tell this entry point apart from history and search.
                                    intent.putExtra(FindRideV2.type,"drawer");
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 12:
                                    intent  = new Intent(activity.getApplicationContext(),MessageActivity.class );
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 14:
                                    intent  = new Intent(activity.getApplicationContext(),SettingsActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 15:
                                    intent = new Intent(activity.getApplicationContext(), activity_list_event.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 16:
                                    // The About screen is started without finishing the current
                                    // activity, so going back returns to it.
                                    intent  = new Intent(activity.getApplicationContext(),AproposActivity.class );
                                    activity.startActivity(intent);
                                    break;
                            }
                        }
                        // Returning false does not consume the click, so the drawer library's
                        // default handling follows it.
                        return false;
                    }
                })
                .build();
        return drawer;
    }



}
