/*
 * Runnable that shows a long toast whose text is the song's file name length placed between two
 * fixed messages decoded by Base64Util. SongInfoView posts it instead of downloading when the file
 * name has 128 or more characters; e.g. a 140-character name puts 140 between the two parts. The
 * length is read when the runnable runs, from the owner's current song.
 */
package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.Toast;

class SizeLimitToast implements Runnable {
   final SongInfoView owner;
   final View view;
 	 SizeLimitToast(SongInfoView songInfoView, View v) {
 		 owner = songInfoView;
 		 view = v;
 	 }

 	 @Override
 	 public void run() {
  	   Toast.makeText(view.getContext(), Base64Util.decodeString("8Vm0wd2VFNUdXWGxTV0dSUFZsZG9WVmxVU2xOalJsWjBUVlJTVjJKSGVIcFpWV00xVmtVeFYxZHVhRlpXYkVwSVdWUktTMU5HVm5WalJtaG9UVlpWZUZkV1kzaFNiVlpZVm10YWFsSnRVbGhhVjNSR1pVWlplRmR0UmxkaVZrWTBWa2MxVjFadFNrbFJiR2hhWWtaV05GUnJXbXRXTVZwMFpFWlNUbFpZUWtsV1Z6QXhWVEZTYzFkWWJHaFNiV2hXVm10V2QyUnNjRmhsUjNSWVVsUkdTbGxWV2s5VWJVcEdZMFZzV0ZaRlNtaFdWRVpTWlVaT2MxWnNaR2hOVm5Cb1ZtMTBWMlJ0Vm5OalJWWlRZWHBzV0Zsc1ZtRlNNVkY0V2toT1ZXSlZWalZhU0hCTFZqSktWVkZZYUZkU1JWcDZWbXBHUzFkV2NFZFZiV3hwVTBWS1lWWnRNSGRsUjBsNVVtdGthVk5GY0ZoWmJYTXhWbFpXY1ZKdFJsUldia0pYVjJ0b2ExWlhSalpTYTFwV1lsUldXRll3WkVabFJtUjFVMnh3YUdFelFrbFdWRUpoVkRKU1YxSnVUbFJpUjJoVVZGY3hiMVZXV1hoWGJYQnNVakJXTlZVeU5VOVpWa3B6VjJ4V1dtSkdTbnBaYWtaWFkxWkdWVkpyTlZOaVJtOTNWa1phYjJFeVJrWk5WbHBwVWtaS1dGUlhOVU5YUmxsNVl6TmtiRll4UmpaWk1GcHJWVEF3ZUZOc1JsaGhNVnBvVmtSS1QxWXhUblZWYlhSVFlUTkNVRlpYZUc5Uk1ERnpWMWhzYTFKdFVsWlVWbFpYVFRGU1YxWnRPVlpOYTFZMVdWVmFiMVl5Um5KalJsSmFUVVp3YUZwR1pFOVRWbEp5VGxaT2FWWnJiekpXYWtadlpERkplRlZ1VGxSaVIyaHpWV3hrTkZsV2JGVlNhM1JUVW14V05WcFZWbmRpUmxsM1YydHNWVTFXY0ROV1IzTjRaRmRHUmxWc1pGZFdia0pJVmtSR1lWRXhWbk5SYkZaT1VrUkJPUT09")
					  + owner.song.getFileName().length() + Base64Util.decodeString("GVmxSR1YyRXhVWGxUV0docFVtMTRWVmxzWkc5WlZsSlZVbXQwYWsxWGREVlViRlV4WVRGV1ZVMUVhejA9"), Toast.LENGTH_LONG).show();
     }    
}
