/*
 * Supplies the help screen's pager with four pages, building a new page fragment for the position
 * it is asked for.
 */
package com.elbedor.minesweeper.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbedor.minesweeper.fragments.HelpPage1Fragment;
import com.elbedor.minesweeper.fragments.HelpPage2Fragment;
import com.elbedor.minesweeper.fragments.HelpPage3Fragment;
import com.elbedor.minesweeper.fragments.HelpPage4Fragment;

/**
 * The four help pages, in order.
 */
public class HelpPagesAdapter extends FragmentPagerAdapter {

    public HelpPagesAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page in view is resumed; the pages kept beside it stay
        // started but not resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HelpPage1Fragment();
            case 1:
                return new HelpPage2Fragment();
            case 2:
                return new HelpPage3Fragment();
            // getCount caps positions at 3, so this branch serves only position 3, the fourth
            // page.
            default:
                return new HelpPage4Fragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
