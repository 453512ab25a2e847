/*
 * A TextView that, when built from layout attributes, replaces its typeface with the digital.ttf
 * font from assets.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDigitalFont extends TextView {

	public TextViewDigitalFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Typeface digitalTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
		this.setTypeface(digitalTypeface);		
	}

}
