package mp3.revolution.app.images;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Copies in 8192-byte chunks until end of stream; errors are printed and thrown on, so a
     * caller never takes a partial copy for a whole one. Neither stream is closed here.
     */
    public static void copyStream(final InputStream is, final OutputStream os) throws IOException {
        try {
            byte[] bytes = new byte[8192];

            while (true) {
                int count = is.read(bytes, 0, 8192);

                if (count == -1)
                    return;

                os.write(bytes, 0, count);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
