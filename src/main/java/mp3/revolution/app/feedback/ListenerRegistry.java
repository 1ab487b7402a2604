/*
 * Keeps one static, process-wide list of ReceiverEntry objects and passes a result code and Bundle
 * to every registered receiver whose code matches.
 */
package mp3.revolution.app.feedback;

import android.os.Bundle;

import java.util.ArrayList;

public class ListenerRegistry {
    private static ArrayList listeners = new ArrayList();

    public static void notifyListeners(int resultCode, Bundle data) {
        for (Object listener : listeners) {
            ReceiverEntry receiver = (ReceiverEntry) listener;
            // Entries with a null receiver are skipped, and an entry added twice receives the
            // result twice.
            if (receiver.resultCode == resultCode && receiver.receiver != null) {
                receiver.receiver.send(resultCode, data);
            }
        }
    }

    public static void addListener(ReceiverEntry receiver) {
        listeners.add(receiver);
    }

    public static void removeListener(ReceiverEntry receiver) {
        if (listeners.contains(receiver)) {
            listeners.remove(receiver);
        }
    }
}
