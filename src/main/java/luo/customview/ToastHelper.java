/*
 * Posts each toast to a Handler on the context's main looper, so a worker thread can ask for one.
 * The resource overload resolves the text first and then delegates.
 */
package luo.customview;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast on the main thread, whichever thread asks. */
public class ToastHelper {

	public static void show(final Context context, final CharSequence text, final int duration) {
		new android.os.Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getText(resId), duration);
	}
}
