/*
 * Sends one feedback submission as a URL-encoded HTTP form POST on whatever thread runs it.
 * SubmitClickListener builds it from the rating dialog's answers and starts it on a new thread.
 * run() gets the target address and every field name from Base64Util.decodeString. It pairs them
 * with the app's package name and version code, the rating, the uninstall choice, the two
 * free-text answers, the default locale and several Build values, then executes the POST. Any
 * failure, from a missing package entry to a network error, is printed and dropped, so the user
 * sees nothing and the send is not retried.
 */
package mp3.revolution.app.feedback;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The answers arrive as plain values read on the UI thread, so run() reads no widget and reaches
 * owner only for its context.
 */
class FeedbackSender implements Runnable {
        final SubmitClickListener owner;
        final Float rating;
        final Boolean uninstalled;
        final String dontLikeText;
        final String featureRequestText;

        FeedbackSender(SubmitClickListener owner, Float rating, Boolean uninstalled, String dontLikeText, String featureRequestText) {
            this.owner = owner;
            this.rating = rating;
            this.uninstalled = uninstalled;
            this.dontLikeText = dontLikeText;
            this.featureRequestText = featureRequestText;
        }

        @Override
        public void run() {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The address is decoded at run time, just before the request is built.
                HttpPost httppost = new HttpPost(Base64Util.decodeString("CYUhSMGNEb3ZMMjF3TTNKbGRtOXNkWFJwYjI1aGNIQXVZWEJ3YzNCdmRDNWpiMjB2Wm1WbFpHSmhZMnN1YW5Odw=="));

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The fields go into the body in the order they are added here.
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("6Vm14YVlXSXhSWGxWV0doV1lteEtWRmx0ZUV0aFJscFhWVmhrVUZWVU1Eaz0="), owner.context.getPackageName()));

                // getPackageInfo throws NameNotFoundException when the package is not found, and
                // the catch below absorbs it, so nothing is sent.
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("3VVZoQ2QxWnRWbmxqTW14MlltYzlQUT09"), String.valueOf(owner.context.getPackageManager().getPackageInfo(owner.context.getPackageName(), 0).versionCode)));
                // String.valueOf on the Float gives text such as "4.5".
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("IVm0xd1IxVXhUblJXYTJSVVYwZFNUMVpzWkc5V1JteHlXa2M1VmxKc2NERlpNRnBMVlVaV1ZVMUVhejA9"), String.valueOf(rating)));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("7Vm1wS01GbFhSbkpOVm1oVllUSm9WVmx0ZUdGV2JHeFlaRVYwV2xac2NIaFdSekExWWtad05rMUVhejA9"), String.valueOf(uninstalled)));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("8Vm0xd1IxVXhUblJXYTJSWVYwZDRWRmxVU205V2JGbDNXa1JTVmxac2JETldNbmhoVlVaV1ZVMUVhejA9"), dontLikeText));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("2Wm1WaGRIVnlaVkpsY1hWbGMzUno="), featureRequestText));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("7Vm1wR2EwMUhSbkpPVm1oVFltczFjRlZ0TVc5ak1WWnhWRzF3VUZWVU1Eaz0="), Locale.getDefault().toString()));

                // System.getProperty returns null for an unset property, and the concatenation
                // then gives "null(...)".
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("3WWpOTlBRPT0="), System.getProperty(Base64Util.decodeString("GVmpGa2QxUXhVblJWYkdoV1lteEtXRmx0TVRSalZsSllUVlJTVG1KSGVEQlhXSEJ6VlZaV1ZVMUVhejA9")) + "(" + Build.VERSION.INCREMENTAL + ")"));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("CWVhCcA=="), String.valueOf(Build.VERSION.SDK_INT)));
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("7Vm0xd1MwMUhSWGhYV0dST1YwWktWRmxyWkc5V2JHeHpZVWR3VUZWVU1Eaz0="), Build.DEVICE));
                // The value has the form MODEL (PRODUCT).
                nameValuePairs.add(new BasicNameValuePair(Base64Util.decodeString("6VmpGa05HRnJOVmhTV0docVVtMW9jbHBYY0VKUFVUMDk="), Build.MODEL + " (" + Build.PRODUCT + ")"));

                // The UrlEncodedFormEntity constructor declares UnsupportedEncodingException,
                // which the catch also covers.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // With expect-continue off, the client sends the body at once instead of first
                // waiting for a 100 Continue reply; the response from execute is not read.
                httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);

                // Execute HTTP Post Request
                httpclient.execute(httppost);
            } catch (Throwable ex) {
                // The catch takes Throwable, so Errors such as OutOfMemoryError are swallowed too.
                ex.printStackTrace();
            }
        }
    }
