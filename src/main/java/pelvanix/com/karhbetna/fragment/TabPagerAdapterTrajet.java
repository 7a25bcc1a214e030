/*
 * Supplies a pager with the four ride tabs: publications, requests, reservations and
 * announcements. getItem creates Publie, Demande, Reservation or Annonce by position, and the
 * titles and the count come from TITLES.
 */
package pelvanix.com.karhbetna.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

/**
 * Four ride tabs. The order of TITLES must match the getItem cases.
 */
public class TabPagerAdapterTrajet extends FragmentPagerAdapter {
    private final String[] TITLES = {
            "Publications",
            "Demandes",
            "Réservations",
            "Annonces"};

    public TabPagerAdapterTrajet(FragmentManager fm) {

        super(fm);
    }


    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 3 matches no case, and null is returned.
        Fragment fragment = null;
        Log.d("test", String.valueOf(position));
        switch (position) {
            case 0:
                fragment = new Publie();
                break;
            case 1:
                fragment = new Demande();
                break;
            case 2:
                fragment = new Reservation();
                break;
            // The last case needs no break because nothing follows it inside the switch.
            case 3:
                fragment = new Annonce();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside TITLES throw ArrayIndexOutOfBoundsException; getCount keeps the pager
        // from asking for them.
        return TITLES[position];
    }


    @Override
    public int getCount() {
        // The count comes from TITLES, so adding a title without a matching getItem case would
        // make getItem return null for that position.
        return TITLES.length;
    }
}
