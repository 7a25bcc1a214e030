/*
 * Supplies a pager with four profile tabs. Each title comes from TITLES by index, getItem makes a
 * new fragment for the same index, and the tab count is the length of TITLES.
 */
package pelvanix.com.karhbetna.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class TabPagerAdapterProfile extends FragmentPagerAdapter {
    /**
     * Each index here is the title of the fragment that getItem creates for the same index, so
     * reordering one means reordering the other.
     */
    private final String[] TITLES = {"Informations","Préférences","Avis","Voitures"};

    public TabPagerAdapterProfile(FragmentManager fm) {

        super(fm);
    }


    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 3 falls through the switch, and null is returned.
        Fragment fragment = null;
        Log.d("test",String.valueOf(position));
        switch (position) {
            case 0:
                fragment= new Information();
                break;
            case 1:
                fragment= new Preference();
                break;
            case 2:
                fragment= new Avis();
                break;
            case 3:
                fragment= new ListVoiture();
                break;


        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index outside TITLES throws ArrayIndexOutOfBoundsException; the pager asks only for
        // positions below getCount.
        return TITLES[position];
    }


    @Override
    public int getCount() {
        return TITLES.length;
    }

}
