/*
 * Supplies the pages of a tabbed view pager. Each position maps to a new instance of one fragment
 * class, and the page count is whatever the caller passed in. FragmentStatePagerAdapter calls
 * getCount to size the pager and calls getItem whenever a page has to be created, so the order of
 * the cases decides which fragment each tab position shows.
 */
package com.studio.funnyvideo.social.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.studio.funnyvideo.social.myfragmentfunny.FragmenBreakup_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenDance_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenDevotional_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenDialogue_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenEmotional_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenFestival_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenFriendship_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenFunny_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenInspiration_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenLove_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenSad_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmentAttitude_Funny;
import com.studio.funnyvideo.social.myfragmentfunny.FragmentFlirt_Funny;

public class Pager_Funnyvideo extends FragmentStatePagerAdapter {

    /**
     * Number of pages reported to the pager. Nothing compares it with the thirteen cases in
     * getItem.
     */
    private int TabCount;

    public Pager_Funnyvideo(FragmentManager fm, int TabCount) {
        super(fm);
        this.TabCount = TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment on every call. FragmentStatePagerAdapter saves the state of
        // pages it drops and restores that state into the new instance. Positions 0 to 12 map to
        // the thirteen fragments, and any other position reaches default.
        switch (position) {
            case 0:
                return new FragmenFunny_Funny();
            case 1:
                return new FragmenLove_Funny();
            case 2:
                return new FragmenSad_Funny();
            case 3:
                return new FragmenDance_Funny();
            case 4:
                return new FragmenDialogue_Funny();
            case 5:
                return new FragmenFestival_Funny();
            case 6:
                return new FragmenEmotional_Funny();
            case 7:
                return new FragmenInspiration_Funny();
            case 8:
                return new FragmenDevotional_Funny();
            case 9:
                return new FragmenBreakup_Funny();
            case 10:
                return new FragmenFriendship_Funny();
            case 11:
                return new FragmentFlirt_Funny();
            case 12:
                return new FragmentAttitude_Funny();
            default:
                // A position outside 0 to 12 returns null, for example position 13 when TabCount
                // is 14.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns the constructor value unchanged, so the pager asks for positions 0 to TabCount
        // minus 1.
        return TabCount;
    }
}
