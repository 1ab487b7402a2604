/*
 * Downloads a URL's body as text. fetchText sets five request headers, decoded at run time through
 * Base64Util, applies 10-second connect and read timeouts, then reads the body only for HTTP
 * connections. It undoes gzip or deflate content encoding and decodes with the charset from
 * Content-Type, or the platform default when there is none. Lines are joined without separators.
 * Failures are printed and absorbed, so the caller gets whatever text was read before the error,
 * possibly an empty string, and never null.
 */
package mp3.revolution.app.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import mp3.revolution.app.feedback.Base64Util;

public class WebFetcher {
	/**
	 * Replaced at the start of each call. Because it is an instance field, concurrent calls on one
	 * instance share it.
	 */
	private StringBuffer content;

	public String fetchText(String url) {
		InputStreamReader in = null;
		BufferedReader br = null;
		HttpURLConnection urlc = null;
		String encoding;    
		content = new StringBuffer();
		String contentMime;
		String charset;

		try {
			// Each name and value is decoded before the connection opens and set with
			// setRequestProperty, which must happen before connect.
			String header1Name = Base64Util.decodeString("7Vm0wd2VFNUhTWGhWV0d4VVlUSm9WbGx0ZEV0VU1WcHpWbTVrYUZKc1NsbGFWV1JIVkd4YWRWRnJaRlppUmtwNlZsWmFWMVpWTVVWaGVqQTk=");
			String header1Value = Base64Util.decodeString("CVFc5NmFXeHNZUzgxTGpBZ0tGZHBibVJ2ZDNNZ1RsUWdOaTR4T3lCWFQxYzJORHNnY25ZNk5TNHdLU0JIWldOcmJ5OHlNREV3TURFd01TQkdhWEpsWm05NEx6VXVNQT09");
			String header2Name = Base64Util.decodeString("FVmxaYWExUXlSbk5qUm14U1lXdEZPUT09");
			String header2Value = Base64Util.decodeString("CZEdWNGRDOW9kRzFzTEdGd2NHeHBZMkYwYVc5dUwzaG9kRzFzSzNodGJDeGhjSEJzYVdOaGRHbHZiaTk0Yld3N2NUMHdMamtzS2k4cU8zRTlNQzQ0");
			String header3Name = Base64Util.decodeString("5VmxaYWExUXlSbk5qUm14U1lXdEtUbFpzV21GTlZtUlZVMVJXYUUxcldsbFViR013VUZFOVBRPT0=");
			String header3Value = Base64Util.decodeString("FVmpKd1QyUXlUa2hVYTFKc1VqTlNhRlpxUm5kbGJHUlhZVVpPYVZGVU1Eaz0=");
			String header4Name = Base64Util.decodeString("IVm0weE5GbFdiRmhTV0doV1YwZDRWRmx0Y3pGalZsWjBUVlJTVmsxWGVGbGFSVll3VmxkS1IyTkljRnBXVjAweFdWWlZlRmRIVmtWUmJGWlhZbFpHTTFaclpEUlpWMUpJVm10a2FWSnRhRzlVVjNoSFRteGFWbGRyV2xCV2EwcFRWVVpSZDFCUlBUMD0=");
			String header4Value = Base64Util.decodeString("2Wlc0dFZWTT0=");
			String header5Name = Base64Util.decodeString("CUVdOalpYQjBMVU5vWVhKelpYUT0=");
			String header5Value = Base64Util.decodeString("5VmxSR1lWUXhWa1psUmxaaFpXeEtVRlpyWkRCTlJsSlhWR3BTVGxZeFNrbFdNV2hUVlVaS1NWVnFVbFpTYkVwRFdrWlZNVTVYVVhwU2JFSk9UVVpWTVZaR1ZrNU5SVEV6VUZRd1BRPT0=");

			URL sUrl = new URL(url);
			URLConnection urlConnection = sUrl.openConnection();

			urlConnection.setRequestProperty(header1Name, header1Value);
			urlConnection.setRequestProperty(header2Name, header2Value);
			urlConnection.setRequestProperty(header3Name, header3Value);
			urlConnection.setRequestProperty(header4Name, header4Value);
			urlConnection.setRequestProperty(header5Name, header5Value);

			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);

			urlConnection.connect();

			// A non-HTTP URL is connected but never read, so it yields an empty string.
			if (urlConnection instanceof HttpURLConnection) {
				urlc = (HttpURLConnection) urlConnection;

				// A 400 response returns the still-empty buffer at once. Other error statuses make
				// getInputStream throw, and the inner catch absorbs that.
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
					urlc.disconnect();
					return content.toString();
				}

				encoding = urlc.getContentEncoding();
				// The raw Content-Type header is preferred, with getContentType as the fallback.
				contentMime = urlc.getHeaderField("Content-Type");

				if (null == contentMime)
					contentMime = urlc.getContentType();

				charset = null;
				// For example, "text/html; charset=UTF-8" becomes "text/html;charset=UTF-8", and
				// the part "charset=UTF-8" yields UTF-8. The prefix test is case-sensitive, so
				// "Charset=" is not matched.
				String mimeWithoutSpaces = contentMime.replace(" ", "");

				for (String param: mimeWithoutSpaces.split(";")) {
					if (param.startsWith("charset=")) {
						charset = param.split("=", 2)[1];
						break;
					}
				}

				try {
					if ((urlc.getInputStream()) != null) {
						// The Content-Encoding comparison ignores case; any encoding other than
						// gzip or deflate is read raw.
						if (charset != null) {
							if (encoding != null && encoding.equalsIgnoreCase("gzip"))
								in = new InputStreamReader(new GZIPInputStream(urlc.getInputStream()), charset);
							else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
								in = new InputStreamReader(new InflaterInputStream(urlc.getInputStream(), new Inflater()), charset);
							else
								in = new InputStreamReader(urlc.getInputStream(), charset);
						}
						else {
							if (encoding != null && encoding.equalsIgnoreCase("gzip"))
								in = new InputStreamReader (new GZIPInputStream(urlc.getInputStream()));
							else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
								in = new InputStreamReader (new InflaterInputStream(urlc.getInputStream(), new Inflater()));
							else
								in = new InputStreamReader (urlc.getInputStream());
						}

						br = new BufferedReader(in, 4096);

						String line;
						// readLine drops line terminators and nothing is put back, so a body of
						// "a\nb" becomes "ab".
						while ((line = br.readLine()) != null)
							content.append(line);
					}
				} 
				catch (Exception ex) {
					if (ex != null)
						ex.printStackTrace();
				} 
				finally {
					// A close failure here propagates to the outer catch, which disconnects again
					// and still returns the buffer.
					if (br != null)
						br.close();

					if (in != null)
						in.close();

					if ((urlc != null))
						urlc.disconnect();
				}
			}
		} 
		catch (Exception e) {
			if (e != null)
				e.printStackTrace();
			if (urlc != null)
				urlc.disconnect();
		}

		return content.toString();
	}
}
