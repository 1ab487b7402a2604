/*
 * Builds each TextView the ongoing events switcher shows, with the tab text style, a background
 * and 5-pixel padding; it uses the controller's activity, so setupTabs must have set that first.
 */
package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import mp3.revolution.app.R;

class TabLabelFactory implements ViewSwitcher.ViewFactory {
	final PlayerController controller;
	TabLabelFactory(PlayerController ctrl)
	{
		this.controller = ctrl;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(controller.activity);
		t.setTextAppearance(controller.activity, R.style.TabStyle);
		t.setBackgroundResource(R.drawable.b_i);
		t.setPadding(5, 5, 5, 5);
		return t;
	}
}
