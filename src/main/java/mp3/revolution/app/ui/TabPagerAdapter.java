/*
 * Keeps a TabHost and a ViewPager in step, with one fragment page per tab. addTab and removeTab
 * keep two parallel lists in the same order, tabs of PagerItem and tabSpecs, so a page index is
 * also a tab index. getItem builds each page's fragment from its PagerItem. On page selection,
 * onPageSelected records an analytics page view, may show a hint dialog, hands tag state to
 * PlayerController and switches the TabHost. onPageScrollStateChanged saves the current tab tag
 * when a drag starts, for that handoff.
 */
package mp3.revolution.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.util.ArrayList;
import java.util.Iterator;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.LongConstants;
import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.PlayerController;
import mp3.revolution.app.R;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    /**
     * Position n in the pager is element n here, and its TabSpec is element n of tabSpecs.
     */
    public final ArrayList tabs = new ArrayList();
    private final ArrayList tabSpecs = new ArrayList();
    /**
     * Tag of the tab shown when the last drag began. It stays null until the first drag.
     */
    private String currentTag = null;

    public TabPagerAdapter(FragmentActivity activity, TabHost tabHost,
                           ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        // The adapter registers itself as both the pager's adapter and its page listener, so
        // building it wires up the pager.
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    @Override
    public Fragment getItem(int position) {
        PagerItem info = (PagerItem) this.tabs.get(position);
        // Each call creates a new fragment from the stored class name and arguments.
        return Fragment.instantiate(this.context, info.clazz.getName(), info.args);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void addTab(TabSpec tabSpec, Class<?> clazz,
                       Bundle args) {
        try {
            final String tabTag = tabSpec.getTag();
            tabSpec.setContent(new TabFactory(this.context));

            final PagerItem info = new PagerItem(tabTag, clazz, args);
            // If the tag is already in tabs the call does nothing, so adding the same tag twice
            // keeps one tab.
            Boolean isNewTab = true;
            for (PagerItem item : (ArrayList<PagerItem>) this.tabs) {
                if (item.tag.equals(tabTag)) {
                    isNewTab = false;
                    break;
                }
            }

            if (isNewTab) {
                tabs.add(info);
                tabSpecs.add(tabSpec);
                tabHost.addTab(tabSpec);
                // Tells the pager that its count changed.
                this.notifyDataSetChanged();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes the first tab with the given tag and returns false only if an exception occurs.
     * Example: with tags a, b and c, removing b drops index 1 from both lists and rebuilds the
     * widget with a and c. With no match the index ends equal to the size and both size checks
     * skip removal, yet the host is still reset to the first tab and rebuilt.
     */
    public boolean removeTab(String tabTag) {
        boolean result = true;
        try {
            int index = 0;
            Iterator<PagerItem> i = this.tabs.iterator();
            for (PagerItem item; i.hasNext(); ) {
                item = i.next();
                if (item.tag.equals(tabTag)) {
                    break;
                }
                index++;
            }
            // Select the first tab while the pager's current page is still in tabs: the tab change
            // listener looks it up there.
            tabHost.setCurrentTab(0);
            if (this.tabSpecs.size() - 1 >= index)
                this.tabSpecs.remove(this.tabSpecs.get(index));
            if (this.tabs.size() - 1 >= index)
                this.tabs.remove(this.tabs.get(index));
            // rebuild the tab widget from the remaining specs
            tabHost.clearAllTabs();

            for (TabSpec spec : (ArrayList<TabSpec>) this.tabSpecs) {
                this.tabHost.addTab(spec);
            }
            this.notifyDataSetChanged();
        } catch (Exception exception) {
            result = false;
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Linear search of tabs by tag.
     */
    public boolean hasTab(String tabTag) {
        for (PagerItem item : (ArrayList<PagerItem>) this.tabs) {
            if (item.tag.equals(tabTag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 4 have names. Any other position is tracked with an empty title.
        String pageTitle = "";
        switch (position) {
            case 0:
                pageTitle = "Welcome";
                break;
            case 1:
                pageTitle = "Search";
                break;
            case 2:
                pageTitle = "Player";
                break;
            case 3:
                pageTitle = "Downloads";
                break;
            case 4:
                pageTitle = "Settings";
                break;
        }
        // Tracking errors are printed and ignored, so the hint and tab handling below still run.
        try {
            final EasyTracker easyTracker = EasyTracker.getTracker();
            easyTracker.trackPageView(pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hint shows only while its setting is true, which is the default. The confirm button of
        // each dialog sets it to false.
        if (position == LongConstants.one) {
            final Boolean showSearchHint = AppSettings.getInstance()
                    .getBoolean(AppSettings.searchDialogLabel, true);
            if (showSearchHint) {
                final MessageDialog searchMessage = new MessageDialog(context);
                searchMessage.setTitleText("Good to know");
                searchMessage.setMessageText(context.getString(R.string.searchHint));
                searchMessage.setPositiveButton(context.getString(android.R.string.ok), new DismissClickListener(this, searchMessage));
                // This negative button leads to the settings tab rather than only dismissing the
                // dialog.
                searchMessage.setNegativeButton(context.getString(R.string.tab_settings), new SettingsClickListener(this, searchMessage));
                searchMessage.show();
            }
        } else if (position == LongConstants.two) {
            final Boolean showPlayerHint = AppSettings.getInstance()
                    .getBoolean(AppSettings.playerDialogLabel, true);
            if (showPlayerHint) {
                final MessageDialog playerMessage = new MessageDialog(context);
                playerMessage.setTitleText("Good to know");
                playerMessage.setMessageText(context.getString(R.string.playerHint));
                playerMessage.setPositiveButton(context.getString(android.R.string.ok), new PlayerHintClickListener(this, playerMessage));
                playerMessage.setNegativeButton("Feedback form", new FeedbackClickListener(this, playerMessage));
                playerMessage.show();
            }
        }
        // Unfocus tab header
        final TabWidget tabWidget = tabHost.getTabWidget();
        // Saved so the widget's own setting, not a fixed value, is restored after the tab switch.
        final int oldFocusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Each page change flips selectedTag. If it is empty it takes the tag saved when dragging
        // began; otherwise it moves to lastTag and is cleared.
        if (PlayerController.getInstance().selectedTag == null) {
            PlayerController.getInstance().selectedTag = this.currentTag;
        } else {
            PlayerController.getInstance().lastTag = PlayerController
                    .getInstance().selectedTag;
            PlayerController.getInstance().selectedTag = null;
        }
        // Switches the TabHost to match the page. The position must be a valid tab index, since
        // both follow the same order.
        tabHost.setCurrentTab(position);
        // Get back the original focusability
        tabWidget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public int getCount() {
        // Must match tabSpecs in size, since the pager's pages and the host's tabs share indices.
        return this.tabs.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the start of a drag refreshes currentTag, which onPageSelected later hands to
        // PlayerController.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            this.currentTag = this.tabHost.getCurrentTabTag();
        }
    }

}
