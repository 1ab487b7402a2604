package mp3.revolution.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view: the pages themselves live in the ViewPager.
 */
public class TabFactory implements TabHost.TabContentFactory {
    private final Context context;

    public TabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        // TabHost needs some content for each tab, even though the ViewPager shows the pages.
        return new View(this.context);
    }
}
