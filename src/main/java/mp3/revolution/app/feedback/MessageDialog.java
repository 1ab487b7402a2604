/*
 * Shows a dialog with no window title that holds a title, a message and up to two optional
 * buttons, all found in the layout inflated by the constructor. A button stays hidden until
 * setPositiveButton or setNegativeButton reveals it along with its holder. While key interception
 * is on, which is the default, Back and Search are consumed and answered with a toast instead of
 * closing the dialog. The Back toast text depends on whether any button has been shown.
 */
package mp3.revolution.app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mp3.revolution.app.R;

/**
 * A {@link Dialog} used for displaying content on top of other
 * {@link android.app.Activity} instances.
 */
public class MessageDialog extends Dialog
{
	
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonHolder;
	private Button positiveButton;
	private Button negativeButton;
	
	private boolean buttonShown = false;
	final Context context;
	
	private boolean interceptKeys = true;
	
	public MessageDialog(Context context)
	{
		super(context);
		
		this.context = context;
		
		// Inflate contents and find sub-views
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before setContentView, because window features have
		// to be requested before content is set.
		setContentView(R.layout.l_d);
		titleView = (TextView) findViewById(R.id.txtTitle);
		messageView = (TextView) findViewById(R.id.txtMessage);
		
		buttonHolder = (LinearLayout) findViewById(R.id.buttonHolder);
		positiveButton = (Button) findViewById(R.id.btnPositive);
		negativeButton = (Button) findViewById(R.id.btnNegative);
	}
	
	/**
	 * Both public button setters route here; once any button is shown, buttonShown stays true and
	 * switches the Back toast text.
	 */
	private void showButton(boolean positive, String label, View.OnClickListener listener)
	{
		Button targetButton = (positive) ? positiveButton : negativeButton;
		targetButton.setText(label);
		targetButton.setOnClickListener(listener);
		targetButton.setVisibility(View.VISIBLE);
		buttonShown = true;
		buttonHolder.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Passing false hands Back and Search to the normal Dialog key handling.
	 */
	public void setInterceptKeys(Boolean value)
	{
		interceptKeys = value;
	}
	
	public void setMessageText(String text)
	{
		messageView.setText(text);
	}
	
	public void setPositiveButton(String label, View.OnClickListener listener)
	{
		showButton(true, label, listener);
	}
	
	public void setTitleText(String title)
	{
		titleView.setText(title);
	}
	
	public void setNegativeButton(String label, View.OnClickListener listener)
	{
		showButton(false, label, listener);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		if (interceptKeys)
		{
			// If they're trying to close us, show a toast otherwise ignore
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (this.buttonShown)
					Toast.makeText(context, "Buttons are the way to go.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "This dialog will automatically disappear.", Toast.LENGTH_SHORT).show();
			}
			else if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				Toast.makeText(context, "Noo..", Toast.LENGTH_SHORT).show();
			}
			
			// Back and Search return true so the dialog stays open; every other key falls through
			// to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
				result = true;
			else
				result = super.onKeyDown(keyCode, event);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
