/*
 * Checks for update notices in the background and shows a dialog on the main thread when the reply
 * calls for one. doInBackground fetches text twice through MainActivity.getSourceFromUrl, decodes
 * the second reply and splits it on '|' into info; any failure leaves the result false.
 * onPostExecute first shows a notice dialog when this package is named in info[3]. Otherwise it
 * shows an update dialog when info[2] is "1" and either info[0] is a higher version code or
 * info[1] differs from the package name. The link listeners read info from this task.
 */
package mp3.revolution.app.update;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import mp3.revolution.app.feedback.Base64Util;
import mp3.revolution.app.feedback.MessageDialog;

public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

  /**
   * Reply fields as onPostExecute uses them: 0 a version code, 1 compared with the package name
   * and opened as a link, 2 the update flag, 3 comma-separated package names, 4 a title, 5 a
   * message.
   */
  String[] info = null;
  /**
   * Cleared when a package-name match shows its dialog, so the update dialog is skipped in that
   * case.
   */
  private Boolean updateRequired = true;
  final MainActivity parent;

  public UpdateCheckTask(MainActivity mainActivity) {
    this.parent = mainActivity;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // Stays false unless the fetches, the decode and the split all finish without throwing.
    Boolean result = false;
    try {
      String url=Base64Util.decodeString("4V1ZWb1UwMUhUa1ZpTTFwTlRUSlJlbHBJYXpGbFYxSlpWbTVzYTFWNlZuZFpiVEZoWkdjOVBRPT0=");
      // The first reply, with every match of a fixed pattern removed, is the address for the
      // second fetch, whose body is then decoded.
      String reply=Base64Util.decodeString(parent.getSourceFromUrl(parent.getSourceFromUrl(url).replaceAll(Base64Util.decodeString("2YUhSMGNEb3ZMM0prZEdaNmRXbHBkWHAwTG1OdmJTOD0="), "")));
      // The bar is escaped because split takes a regular expression.
      info = reply.split("\\|");
      result = true;
    } catch (Exception e) {e.printStackTrace();}
    return result;
  }


  @Override
  protected void onPostExecute(Boolean result) {
    // A reply is read only when it has all six fields that are used below.
    if (result && info!=null && info.length>5) {
      // Check whether this package is in the listed package names
      String[] packageNames;
      if (info[3]!=null && !info[3].equals("")) {
        packageNames=info[3].split(",");
        for (String packageName : packageNames) {
          // The break after the first match means at most one notice dialog is shown.
          if (packageName.equals(parent.getPackageName())) {
            updateRequired=false;
            MessageDialog dialog=new MessageDialog(parent);
            dialog.setTitleText(info[4]);
            dialog.setMessageText(info[5]);
            String buttonLabel=Base64Util.decodeString("8Vm0weE5HRXlVWGhVV0doWVYwZFNUMVpzV25kalJsWnpXa1JTVjAxWGVIcFdWelZQWVVaS2MyTkdXbFpXTTFGM1ZrY3hTMU5IVWtWV2JGWlhZbGRvVVZkV1dtdFRNVnB6V2toT2FWSnNXbkJWYWtaTFRXeGtWMWR0UmxOaVZrWTBWa2Q0YzJGV1NuUmhTRUpXWVd0d2RsWkdXbXRqTVd0NllVWk9UbFl4U2toV1JFWmhZekZaZUZkclZsSldSM001");
            dialog.setPositiveButton(buttonLabel, new UpdateLinkListener(this));
            dialog.show();
            break;
          }
        }
      }
      // Look for update info
      try {
        if (updateRequired) {
          // info[0] is parsed only when info[2] is "1". For example, "12" against versionCode 10
          // shows the dialog. A non-numeric value throws NumberFormatException, which is caught,
          // and then nothing is shown.
          if (info[2].equals("1") && (
              Integer.valueOf(info[0]) 
              > 
              parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0).versionCode 
              ||
              !info[1].equals(parent.getPackageName())
          )) {
            MessageDialog dialog=new MessageDialog(parent);
            dialog.setTitleText(Base64Util.decodeString("DVjFjNU1VbEhSbmxhVTBJeFl6SnNkVnA1UW1oaWFVSjJZa2RSWjJSdFZubGpNbXgyWW1sQ2RscHBRakJoUjJ4NlNVZEdkMk5ETkQwPQ=="));
            dialog.setMessageText(Base64Util.decodeString("GVm0xd1IyRnJOVlpOVm1oVlltdEtVMWxYZEhkaFJsbDNWbTVrVDJKSGVGaFhXSEJYWVRGYVdHVkZiRnBoTW1nelZUSjRTMDVzV25GVGJVWlRWbFJXUlZkWWNFdFRiVlpXVGxab1QxWXdXbGxWYkdRMFpGWlplRlZyY0U5V01VcEpWa2QwYjFVeVJuSlRiVGxYWVd0S00xcFhlR3RqTVZKeVZHczFUbUV4Y0dGV2JHTjNUbFpPYzFOcVdtaE5NbWhoVkZjeE5GSkdjRmhsU0dSWVZtczFlRlV5TVVkWFJrcFpVVlJLVjFKWFVuRmFSRVpPWlVaYWNtRkhlRk5OTW1ob1ZtcENWazFYVFhoVWJGcG9VbTFTY2xSV2FFTlRWbFowWTBWT1dsWnNWak5WTVdoclYyMUtkR1ZGVWxWV1YxSklWVEJhWVZkR2NFaGlSMnhYWWtkM01sWnFTalJpTVZGM1RWVmFhVkpYZUZsWmJHaHZZMVpzZEdONlJtdE5WM2g0VlRGU1ExbFZNWE5UYTJ4VlRVZFNjbFl5ZUd0U01rNUZVMnh3VjJKV1NsUldNbkJIWkRGa1YxUnVWbWxTTW5oUFZGVm9RazFzV2taYVIzQlFWbXRLVTFWR1VYZFFVVDA5"));
            dialog.setPositiveButton(Base64Util.decodeString("2UjJWMElIUm9aU0J1WlhjZ2RtVnljMmx2Ymc9PQ=="), new UpdateInfoListener(this));
            dialog.show();
          }
        }
      } catch (PackageManager.NameNotFoundException | NumberFormatException e) {}
    }
  }
}
