package mp3.revolution.app.feedback;

/**
 * Pairs a receiver with the result code ListenerRegistry matches against.
 */
public class ReceiverEntry {
        public DRR receiver;
        public int resultCode;

        public ReceiverEntry(DRR receiver, int resultCode) {
            this.receiver = receiver;
            this.resultCode = resultCode;
        }
    }
