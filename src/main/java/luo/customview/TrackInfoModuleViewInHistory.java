/*
 * A compound view that shows a label and a value together, used here for track details in history.
 * The constructors inflate a fixed layout into this view and keep its container and two text views
 * in fields. The stacking direction and text alignment follow the device orientation, applied once
 * after inflation and again on each configuration change. Callers set the two texts and a shared
 * pixel size.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.digitaldashboardgps.R;

public class TrackInfoModuleViewInHistory extends LinearLayout {

    private LinearLayout container;
    private TextView labelView;
    private TextView dataView;
    /**
     * Kept so updateOrientation can read the current configuration from its resources.
     */
    private Context context;

    public TrackInfoModuleViewInHistory(Context context) {
        super(context);
        this.context =  context;
        initViews(context);
    }

    public TrackInfoModuleViewInHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =  context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as parent, so its children become children of this
        // view.
        View view = inflater.inflate(R.layout.view_trackinfo_module_in_history, this);

        container = view.findViewById(R.id.view_container);
        labelView = view.findViewById(R.id.label);
        dataView = view.findViewById(R.id.data);
        // This needs the container and text views found above, so it must come after findViewById.
        updateOrientation();
    }

    public void setTextSize(float textSize) {
        // The size is in pixels, not scaled units, and the label is drawn at 90% of the value
        // size; for example, 40 px gives a 36 px label.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9f);
        dataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextLabel(String text) {
        labelView.setText(text);
    }

    public void setTextData(String text) {
        dataView.setText(text);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Portrait stacks the label above the value, both centred; any other orientation puts them
     * side by side, the label right-aligned and the value left-aligned so they meet in the middle.
     */
    private void updateOrientation() {
        int orientation  = context.getResources().getConfiguration().orientation;

        if ( orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setOrientation(VERTICAL);
            labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dataView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            container.setOrientation(HORIZONTAL);
            labelView.setGravity(Gravity.RIGHT);
            dataView.setGravity(Gravity.LEFT);
        }
    }
}
