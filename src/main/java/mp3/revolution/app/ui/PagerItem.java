/*
 * Holds a page's tag, fragment class and arguments, which TabPagerAdapter.getItem uses to create
 * the page's fragment.
 */
package mp3.revolution.app.ui;

import android.os.Bundle;

public final class PagerItem {
    final Class clazz;
    final Bundle args;
    public final String tag;

    PagerItem(String tabTag, Class<?> clazz, Bundle args) {
        tag = tabTag;
        this.clazz = clazz;
        this.args = args;
    }
}
