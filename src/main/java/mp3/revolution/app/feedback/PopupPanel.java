package mp3.revolution.app.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a focusable PopupWindow, full width, shown in the middle of the anchor
 * view's window. Subclasses build their content in initialize, which the constructor calls.
 */
public abstract class PopupPanel
{
	protected Activity activity;
	protected View anchorView;
	private PopupWindow window;
	
	public PopupPanel(Activity activity, View anchorView)
	{
		this.activity = activity;
		this.anchorView = anchorView;
		window = new PopupWindow(activity);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup's text fields take input; with a background a touch outside
		// dismisses it.
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// initialize runs before the subclass's field initializers and constructor body, so it can
		// rely only on activity, anchorView and the window.
		initialize();
	}
	
	protected abstract void initialize();
	
	protected void setContentView(View view)
	{
		window.setContentView(view);
	}
	
	public void show()
	{
		// The anchor only supplies the window token; it must be attached to a window.
		window.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss()
	{
		window.dismiss();
	}
}
