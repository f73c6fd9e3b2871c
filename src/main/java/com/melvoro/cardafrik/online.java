/*
 * Routes a player into the online home. Without a current Firebase user it opens LogIn and
 * finishes. A launch marked as coming from sign-up is passed on, with all its extras, to
 * verifyMail. Otherwise it builds a four-page pager, and the tab strip takes its labels from the
 * adapter's titles. A focusOn extra of "message" preselects the second page, and the launching
 * intent stays readable by the page fragments.
 */
package com.melvoro.cardafrik;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Online home: games, chats, news and competitions as tabs, with the navigation bar below.
 */
public class online extends crashRepoting {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return after finish() is needed because finish does not stop onCreate, so without it
        // the layout and pager would still be built for a closing screen.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Intent intent = new Intent(online.this, LogIn.class);
            startActivity(intent);
            finish();
            return;
        }
        // a new sign-up goes on to verify the mail
        if ("first".equals(getIntent().getStringExtra("xtraFromPage"))) {
            startActivity(new Intent(this, verifyMail.class).putExtras(getIntent()));
            finish();
            return;
        }

        setContentView(R.layout.activity_online);
        tabLayout = (TabLayout) findViewById(R.id.onlineTabLayoutId);
        viewPager = (ViewPager) findViewById(R.id.onlineViewPagerId);
        // setupWithViewPager creates one tab per page, labelled by getPageTitle, so the tab text
        // comes from titles below.
        viewPager.setAdapter(new onlinePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        // games reads the other focusOn values from this intent itself
        if ("message".equals(getIntent().getStringExtra("focusOn"))) {
            // Index 1 is the chat page in getItem's order.
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page is first needed, not on every swipe back.
     */
    public class onlinePagerAdapter extends FragmentPagerAdapter {
        String[] titles = {"GAMES", "CHATS", "NEWS", "COMPETITIONS"};

        public onlinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new games();
            } else if (position == 1) {
                return new chat_fragment();
            } else if (position == 2) {
                return new News();
            }
            // Position 3 falls through to the competitions page, and getCount keeps positions
            // within 0 to 3.
            return new Competittion();
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so a new page needs both a title and a getItem
            // branch.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
