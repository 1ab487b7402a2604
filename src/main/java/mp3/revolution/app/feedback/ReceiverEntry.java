/*
 * Pairs a DetachableResultReceiver with the result code it accepts; ListenerRegistry sends only
 * matching codes and skips null receivers.
 */
package mp3.revolution.app.feedback;

public class ReceiverEntry {
        public DetachableResultReceiver receiver;
        public int resultCode;

        public ReceiverEntry(DetachableResultReceiver receiver, int resultCode) {
            this.receiver = receiver;
            this.resultCode = resultCode;
        }
    }
