/*
 * Supplies fourteen pages of a tabbed view pager, using the same position order as Pager_Landscape
 * but with the Vertical fragment classes. The caller decides how many pages exist.
 * FragmentStatePagerAdapter calls getCount to size the pager and calls getItem whenever a page
 * must be built, so a tab's position alone selects its fragment.
 */
package com.studio.funnyvideo.social.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.studio.funnyvideo.social.myfragmentvertical.FragmenAttitude_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenBreakup_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenDance_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenDevotional_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenDialogue_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenEmotional_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenFestival_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenFlirt_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenFrinendship_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenFunny_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenGreetings_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenInspiration_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenLove_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenSad_Vertical;

public class Pager_Portrait extends FragmentStatePagerAdapter {

    /**
     * Page count reported to the pager. getItem covers only positions 0 to 13.
     */
    private int TabCount;

    public Pager_Portrait(FragmentManager fm, int TabCount) {
        super(fm);
        this.TabCount = TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on every call, and FragmentStatePagerAdapter puts back any
        // state it saved for that position. For example, position 11 gives
        // FragmenFrinendship_Vertical, and position 13 gives FragmenAttitude_Vertical.
        switch (position) {
            case 0:
                return new FragmenLove_Vertical();
            case 1:
                return new FragmenSad_Vertical();
            case 2:
                return new FragmenFunny_Vertical();
            case 3:
                return new FragmenDance_Vertical();
            case 4:
                return new FragmenDialogue_Vertical();
            case 5:
                return new FragmenFestival_Vertical();
            case 6:
                return new FragmenEmotional_Vertical();
            case 7:
                return new FragmenGreetings_Vertical();
            case 8:
                return new FragmenInspiration_Vertical();
            case 9:
                return new FragmenDevotional_Vertical();
            case 10:
                return new FragmenBreakup_Vertical();
            case 11:
                return new FragmenFrinendship_Vertical();
            case 12:
                return new FragmenFlirt_Vertical();
            case 13:
                return new FragmenAttitude_Vertical();

            default:
                // Positions outside 0 to 13 return null, for example position 14 when TabCount is
                // 15.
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
