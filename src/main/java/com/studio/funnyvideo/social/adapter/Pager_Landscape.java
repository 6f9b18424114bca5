/*
 * Supplies fourteen pages of a tabbed view pager, one fragment class per position, with the page
 * count taken from the caller. The order differs from Pager_Funnyvideo: Love, Sad and Funny come
 * first, and a Greetings page sits at position 7, which shifts every later page one step right.
 * FragmentStatePagerAdapter calls getCount to size the pager and calls getItem whenever a page
 * must be built.
 */
package com.studio.funnyvideo.social.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenBreakup_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenDance_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenDevotional_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenDialogue_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenEmotional_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenFestival_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenFriendship_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenFunny_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenGreetings_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenInspiration_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenLove_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenSad_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmentAttitude_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmentFlirt_Horizontal;

public class Pager_Landscape extends FragmentStatePagerAdapter {

    /**
     * Page count handed to the pager as given. getItem covers positions 0 to 13.
     */
    private int TabCount;

    public Pager_Landscape(FragmentManager fm, int TabCount) {
        super(fm);
        this.TabCount = TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment, and FragmentStatePagerAdapter restores any state it
        // saved for that position into it. For example, position 7 yields
        // FragmenGreetings_Horizontal, and position 8 yields FragmenInspiration_Horizontal.
        switch (position) {
            case 0:
                return new FragmenLove_Horizontal();
            case 1:
                return new FragmenSad_Horizontal();
            case 2:
                return new FragmenFunny_Horizontal();
            case 3:
                return new FragmenDance_Horizontal();
            case 4:
                return new FragmenDialogue_Horizontal();
            case 5:
                return new FragmenFestival_Horizontal();
            case 6:
                return new FragmenEmotional_Horizontal();
            case 7:
                return new FragmenGreetings_Horizontal();
            case 8:
                return new FragmenInspiration_Horizontal();
            case 9:
                return new FragmenDevotional_Horizontal();
            case 10:
                return new FragmenBreakup_Horizontal();
            case 11:
                return new FragmenFriendship_Horizontal();
            case 12:
                return new FragmentFlirt_Horizontal();
            case 13:
                return new FragmentAttitude_Horizontal();

            default:
                // Any position outside 0 to 13 returns null, for example position 14 when TabCount
                // is 15.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns the constructor value unchanged, so the pager requests positions 0 to TabCount
        // minus 1.
        return TabCount;
    }
}
