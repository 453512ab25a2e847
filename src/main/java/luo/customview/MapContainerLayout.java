package luo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around a map view that tells its listener when the user touches the map. The touch still
 * goes on to the map.
 */
public class MapContainerLayout extends FrameLayout {

	public interface OnUserInteractionListener {
		void onUserInteraction();
	}

	private OnUserInteractionListener listener;

	public MapContainerLayout(Context context) {
		super(context);
	}

	public MapContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUpdateMapAfterUserInterectionListener(OnUserInteractionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onUserInteraction();
		}
		return super.dispatchTouchEvent(event);
	}
}
