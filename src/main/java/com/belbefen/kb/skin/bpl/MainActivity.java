/*
 * Sets up a four-page swipeable intro: three image pages, then a recommendation page, shown in a
 * ViewPager with a dot indicator. The close button jumps to the last page, and a page-change
 * listener hides that button there and shows it on the other pages. Index 3 ties the click
 * handler, the listener and the adapter together, so all three must change as one. Pause and
 * resume are forwarded to SessionTracker, and the activity answers the SkinCallback theme queries
 * with fixed values.
 */
package com.belbefen.kb.skin.bpl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import me.relex.circleindicator.CircleIndicator;
import market.PromptHelper;
import market.SkinCallback;
import analytics.SessionTracker;

public class MainActivity extends AppCompatActivity implements SkinCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SessionTracker.setDebugMode(false);

        // The PromptHelper instance is built and not stored. It receives this activity twice,
        // along with the pack and action strings that RecommendFragment also passes to
        // MarketHelper.
        new PromptHelper(this, this, getString(R.string.ek_pack), getString(R.string.ek_action));

        final ViewPager viewPager = findViewById(R.id.view_pager);
        CircleIndicator indicator = findViewById(R.id.indicator);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // The indicator is bound after the adapter is set so that it can read the page count and
        // draw one dot per page.
        indicator.setViewPager(viewPager);
        final ImageView closeView = findViewById(R.id.close_iv);
        // Jump straight to the last page
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is the RecommendFragment page, the last of the four that getCount
                // reports.
                viewPager.setCurrentItem(3);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Hide the close button on the last page
            @Override
            public void onPageSelected(int position) {
                // This must match the index used by the close button and by case 3 of the adapter.
                if (position == 3) {
                    closeView.setVisibility(View.GONE);
                } else {
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public String getThemeName() {
        // Fixed theme name reported through SkinCallback, no matter which page is showing.
        return "theme";
    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Supplies the four pages by position. FragmentPagerAdapter calls getItem only when no
     * fragment is already attached for that position, so each page is normally built once per
     * fragment manager.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = ShowFragment.newInstance(R.drawable.p_1);
                    break;
                case 1:
                    fragment = ShowFragment.newInstance(R.drawable.p_2);
                    break;
                case 2:
                    fragment = ShowFragment.newInstance(R.drawable.p_3);
                    break;
                case 3:
                    fragment = new RecommendFragment();
                    break;
                default:
                    // Not reached while getCount returns 4, because the pager asks only for
                    // positions 0 to 3. It falls back to the first image.
                    fragment = ShowFragment.newInstance(R.drawable.p_1);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Changing this count requires updating the switch above and the hard-coded index 3 in
            // onCreate.
            return 4;
        }
    }
}
