/*
 * Shows one of three video collections as tabs over a ViewPager. onCreate links the tab strip and
 * the pager so each follows the other, then has showCollection put in the portrait collection. The
 * options menu calls showCollection again for landscape or funny, or starts PrivacyPolicy. The
 * collection field remembers which menu id is on screen, so the next swap can decide whether the
 * selected tab carries over.
 */
package com.studio.funnyvideo.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.studio.funnyvideo.social.adapter.Pager_Funnyvideo;
import com.studio.funnyvideo.social.adapter.Pager_Landscape;
import com.studio.funnyvideo.social.adapter.Pager_Portrait;

/**
 * The start: category tabs over a pager of one collection. The menu swaps in another collection
 * or opens the privacy policy.
 */
public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Menu id of the collection on screen. It is 0 until the first showCollection, and resource
     * ids are never 0, so that first call never keeps a tab and opens on tab 0.
     */
    int collection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Both listeners are added before showCollection runs, so its setCurrentItem also moves
        // the tab selection to match the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        showCollection(R.id.menu_portrait);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_privacy) {
            startActivity(new Intent(this, PrivacyPolicy.class));
            return true;
        }
        if (id == R.id.menu_portrait || id == R.id.menu_landscape || id == R.id.menu_funny) {
            showCollection(id);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the collection's tab titles and pager in place. Portrait and landscape share their tab
     * order, so the selected tab carries over between them; the funny collection starts at its
     * first tab.
     */
    void showCollection(int menuId) {
        // This must be read before removeAllTabs below, which throws the selection away. For
        // example, tab 8 selected on portrait and then landscape chosen gives selected = 8.
        boolean keepTab = (collection == R.id.menu_portrait || collection == R.id.menu_landscape)
                && (menuId == R.id.menu_portrait || menuId == R.id.menu_landscape);
        int selected = keepTab ? tabLayout.getSelectedTabPosition() : 0;
        collection = menuId;

        int titles = menuId == R.id.menu_portrait ? R.array.portrait_tabs
                : menuId == R.id.menu_landscape ? R.array.landscape_tabs : R.array.funny_tabs;
        tabLayout.removeAllTabs();
        for (String title : getResources().getStringArray(titles)) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        FragmentManager fm = getSupportFragmentManager();
        // The adapter is sized from the tabs just added, so each string array and its pager must
        // agree in length: 14 portrait, 14 landscape and 13 funny, as MainActivityTest expects.
        int count = tabLayout.getTabCount();
        PagerAdapter pager = menuId == R.id.menu_portrait ? new Pager_Portrait(fm, count)
                : menuId == R.id.menu_landscape ? new Pager_Landscape(fm, count) : new Pager_Funnyvideo(fm, count);
        viewPager.setAdapter(pager);
        viewPager.setCurrentItem(selected);
    }
}
