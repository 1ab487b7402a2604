package host;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Host stand-in for the music search site the app searches and downloads from, and for its song
 * files: a small HTTP server on this machine (127.0.0.1). The songs are the lines of
 * stubs/data/catalogue.tsv (artist, title, seconds; song n is the n-th, from 1).
 * GET /search?section=audio&q=QUERY answers an HTML page with one block, in the form
 * TrackSearchFragment.RESULT_PATTERN reads, per song whose "artist title" holds every word of the
 * query (case-insensitive). GET and HEAD /song/n.mp3 serve song n as mp3(...) with Content-Length.
 * A plain socket server, not the JDK's HttpServer: that one answers 400 to the header names
 * WebFetcher sends (its hidden texts stay undecoded, with '='); this one ignores headers but Host.
 */
public class SearchSite {
  private static final Pattern SONG = Pattern.compile("/song/(\\d{1,6})\\.mp3");
  private final List<String[]> songs = new ArrayList<>();
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private ServerSocket socket;

  /** Serves at 127.0.0.1:port; a busy port is tried again for up to 10 s. */
  public static SearchSite start(int port) throws IOException {
    SearchSite site = new SearchSite();
    for (String line : Files.readAllLines(Path.of("stubs/data/catalogue.tsv"), UTF_8)) {
      if (!line.isBlank() && !line.startsWith("#")) site.songs.add(line.split("\t"));
    }
    long deadline = System.currentTimeMillis() + 10_000;
    while (site.socket == null) {
      try {
        site.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
      } catch (BindException e) {
        if (System.currentTimeMillis() > deadline) throw e;
        try {
          Thread.sleep(200);
        } catch (InterruptedException ie) {
          throw new InterruptedIOException();
        }
      }
    }
    site.executor.execute(site::accept);
    return site;
  }

  public void stop() {
    try {
      socket.close();
    } catch (IOException ignored) {
    }
    executor.shutdownNow();
  }

  private void accept() {
    while (!socket.isClosed()) {
      try {
        Socket s = socket.accept();
        executor.execute(() -> serve(s));
      } catch (Exception closedByStop) {
      }
    }
  }

  /** One request a connection: GET or HEAD, answered with Connection: close. */
  private void serve(Socket s) {
    try (s; InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
      String[] request = line(in).split(" ");
      String host = "localhost:" + socket.getLocalPort();
      for (String h; !(h = line(in)).isEmpty(); ) {
        if (h.regionMatches(true, 0, "Host:", 0, 5)) host = h.substring(5).trim();
      }
      if (request.length < 2) return;
      boolean head = request[0].equals("HEAD");
      String[] target = request[1].split("\\?", 2);
      Matcher m = SONG.matcher(target[0]);
      int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
      if (target[0].equals("/search")) {
        respond(out, "200 OK", "text/html; charset=UTF-8", search(target.length > 1 ? target[1] : "", host), head);
      } else if (n >= 1 && n <= songs.size()) {
        String[] song = songs.get(n - 1);
        respond(out, "200 OK", "audio/mpeg", mp3(song[0], song[1], Integer.parseInt(song[2])), head);
      } else {
        respond(out, "404 Not Found", "text/plain", "Not found".getBytes(UTF_8), head);
      }
    } catch (Exception clientGone) {
    }
  }

  private static String line(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c; (c = in.read()) != -1 && c != '\n'; ) {
      if (c != '\r') b.append((char) c);
    }
    return b.toString();
  }

  private static void respond(OutputStream out, String status, String type, byte[] body, boolean head)
      throws IOException {
    out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
        + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
    if (!head) out.write(body);
  }

  private byte[] search(String rawQuery, String host) {
    String query = "";
    for (String p : rawQuery.split("&")) {
      if (p.startsWith("q=")) query = URLDecoder.decode(p.substring(2), UTF_8);
    }
    String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
    StringBuilder page = new StringBuilder("<html><head><title>Audio search</title></head><body>\n");
    for (int n = 1; n <= songs.size(); n++) {
      String[] s = songs.get(n - 1);
      String text = (s[0] + " " + s[1]).toLowerCase(Locale.ROOT);
      boolean all = true;
      for (String w : words) all &= text.contains(w);
      if (!all) continue;
      // One block a line, so it matches whether or not the lines are joined. Odd n: lyrics link.
      page.append("<div class=\"audio\"><input type=\"hidden\" id=\"audio_info-").append(n)
          .append("\" value=\"http://").append(host).append("/song/").append(n).append(".mp3,").append(s[2])
          .append("\"><a href=\"/search?section=audio&c[q]=").append(URLEncoder.encode(s[0], UTF_8))
          .append("\" onclick=\"return searchArtist(this);\">").append(html(s[0])).append("</a> - <span id=\"title")
          .append(n).append(n % 2 == 1
              ? "\"><a href=\"#\" onclick=\"searchActions.showLyrics(" + n + "); return false;\">"
              : "\" class=t><a href=\"/song/" + n + ".mp3\">")
          .append(html(s[1])).append("</a></span></div>\n");
    }
    return page.append("</body></html>\n").toString().getBytes(UTF_8);
  }

  private static String html(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * An ID3v2.3 tag (TIT2 title, TPE1 artist, TALB the artist; UTF-16 text) followed by silent
   * MPEG-1 Layer III frames (32 kbps, 44.1 kHz, mono, 1152 samples each) for the given length.
   */
  public static byte[] mp3(String artist, String title, int seconds) {
    ByteArrayOutputStream frames = new ByteArrayOutputStream();
    String[][] tags = {{"TIT2", title}, {"TPE1", artist}, {"TALB", artist}};
    for (String[] t : tags) {
      byte[] text = t[1].getBytes(UTF_16); // with a byte order mark
      int size = text.length + 1;
      frames.writeBytes(t[0].getBytes(UTF_8));
      frames.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1});
      frames.writeBytes(text);
    }
    int size = frames.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0,
        (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127)});
    out.writeBytes(frames.toByteArray());
    byte[] frame = new byte[144 * 32000 / 44100]; // 104 bytes, no padding; zero side info is silence
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xFB;
    frame[2] = 0x10;
    frame[3] = (byte) 0xC0;
    for (long i = (seconds * 44100L + 1151) / 1152; i > 0; i--) out.writeBytes(frame);
    return out.toByteArray();
  }
}
