/*
 * Holds the boxed Long values zero through four as static constants, so callers share the same
 * Long objects.
 */
package mp3.revolution.app.feedback;

/**
 * Contains Long object as constants.
 */
public class LongConstants
{
	public static final Long zero = 0l;
	public static final Long one = 1l;
	public static final Long two = 2l;
	public static final Long three = 3l;
	public static final Long four = 4l;
}
