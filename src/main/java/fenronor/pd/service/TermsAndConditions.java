package fenronor.pd.service;

import fenronor.pd.internal.PairCipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TermsAndConditions extends Activity {
	private final String decodedLabel = decodeString("").intern() ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		AlertDialog dialog = (new AlertDialog.Builder(this)).create() ;
		dialog.setTitle(decodeString("").intern()) ;
		dialog.setMessage(decodeString("").intern()) ;
		final Activity activity = this ;
		dialog.setButton(decodeString("").intern(),
				new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						SharedPreferences preferences = activity.getSharedPreferences(decodeString("").intern(), 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(decodeString("").intern(), false) ;
						editor.commit() ;
			
						MobilityService.k_3 = false ; 
			
						activity.finish() ;					
					}

					private  long decodeKey = -3194098258243642475L ;

					// Each char is XORed with its position times the first char and with the key.
					private String decodeString(String s) {
						char[] x = s.toCharArray();
						char c = x[0];
						char[] r = new char[x.length - 1];

						for (int i = 1; i < x.length; i++) {
							r[i - 1] = (char) (x[i] ^ (i * c) ^ decodeKey);
						}

						return new String(r);
					}
				}
		);
		dialog.setButton2(decodeString("").intern(),
				new AlertDialog.OnClickListener() {
					@Override
					public final void onClick(DialogInterface arg0, int arg1) {
						activity.finish() ;					
					}
					
				}			
		);
		dialog.show() ;
	}
		
	
	// Deciphers two chars at a time; the first decoded char holds the text length.
	private static String decodeString(String s) {
		char[] result = s.toCharArray() ;
		char[] ret = new char[result.length] ;
		char[] array = new char[2] ;
        for(int i = 0; i < result.length; i += 2) {

            array[0] = result[i] ;
            array[1] = result[i + 1] ;

            PairCipher.decrypt(array, cipherKey1, cipherKey2, cipherKey3, cipherKey4) ;

            ret[i] = array[0] ;
            ret[i + 1] = array[1] ;
        }
        
        return new String(ret, 1, (int) ret[0]) ;
	}
	

    static private char cipherKey1 = 0xba37 ;
    static private char cipherKey2 = 0xf417 ;
    static private char cipherKey3 = 0x5ba2 ;
    static private char cipherKey4 = 0xe956 ;

}
