/*
 * Shows the licence text with Accept and Decline buttons. Callers set review mode and the listener
 * before calling show. Outside review mode the dialog cannot be cancelled, so the user must pick a
 * button, and that answer is stored under KEY_ACCEPTED, which isAccepted reads.
 */
package luo.eula;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import luo.digitaldashboardgps.R;

/**
 * The licence agreement. The answer is stored; in review mode (after an earlier accept) the dialog
 * can also be dismissed without answering.
 */
public class EulaDialog
{
	public interface EulaListener
	{
		void onAccept();

		void onDecline();
	}

	public static final String KEY_ACCEPTED = "eulaAccepted";
	private final Context context;
	private final SharedPreferences prefs;
	private boolean reviewMode = false;
	private EulaListener listener;

	public EulaDialog(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAccepted()
	{
		return prefs.getBoolean(KEY_ACCEPTED, false);
	}

	public void setReviewMode(boolean reviewMode)
	{
		this.reviewMode = reviewMode;
	}

	public void setListener(EulaListener listener)
	{
		this.listener = listener;
	}

	public void show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(R.string.eula_text);
		// In review mode a back press closes the dialog without storing anything or calling the
		// listener.
		builder.setCancelable(reviewMode);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				answer(true);
			}
		});
		builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				answer(false);
			}
		});
		builder.show();
	}

	private void answer(boolean accepted)
	{
		// commit writes at once, so the stored answer is in place before onAccept or onDecline
		// runs.
		prefs.edit().putBoolean(KEY_ACCEPTED, accepted).commit();
		if (listener != null)
		{
			if (accepted)
			{
				listener.onAccept();
			}
			else
			{
				listener.onDecline();
			}
		}
	}
}
