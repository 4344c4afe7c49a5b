/*
 * Pager adapter for the main tabs. It builds the player, promos and announcer fragments by
 * position, hands each one the shared Session, and takes the tab titles from the same position
 * index.
 */
package radio.uniradio.com.stereo100;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MyFPA extends FragmentPagerAdapter {
    private String tabTitles[] = new String[] { "Player", "Promos", "Locutores" };
    private Session session;


    public MyFPA(FragmentManager fm, Session session) {
        super(fm);
        this.session = session;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return player.newInstance(session);
            case 1:
                return promos.newInstance(session);
            case 2:
                return locutores.newInstance(session);
        }

        // Positions outside 0 to 2 return null; getCount keeps the pager inside that range.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    /**
     * This count must match both the number of switch cases and the length of tabTitles, or
     * getPageTitle would go out of bounds.
     */
    final int PAGE_COUNT = 3;
}
