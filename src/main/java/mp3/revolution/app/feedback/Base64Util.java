package mp3.revolution.app.feedback;

/**
 * Stand-in for the app's string decoder: it decodes nothing. The app's hidden strings stay hidden,
 * so decodeString returns its argument unchanged; hidden texts show as they are and hidden
 * addresses reach nothing.
 */
public class Base64Util
{
	/**
	 * Returns s unchanged; null comes back as null.
	 */
	public static String decodeString(String s)
	{
		return s;
	}
}
