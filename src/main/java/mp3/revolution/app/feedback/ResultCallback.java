/*
 * A callback taking a result code and a Bundle, the same pair ListenerRegistry forwards.
 */
package mp3.revolution.app.feedback;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(int resultCode, Bundle resultData);
}
