/*
 * Builds a white vertical box holding two text views: a bold black title and a dark gray content
 * line. The title is added first, so it sits on top. Callers fill both through the setters and can
 * hide the content line.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Map info bubble: a bold title above an optional content line.
 */
public class InfoBubbleView extends LinearLayout {

	private final TextView titleView;
	private final TextView contentView;

	public InfoBubbleView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Six density-independent pixels converted to pixels; on a screen of density 2 this is 12.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		contentView = new TextView(context);
		contentView.setTextColor(Color.DKGRAY);
		addView(titleView);
		addView(contentView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	/**
	 * Takes a View visibility constant; View.GONE also frees the line's space.
	 */
	public void setContentVisibility(int visibility) {
		contentView.setVisibility(visibility);
	}
}
