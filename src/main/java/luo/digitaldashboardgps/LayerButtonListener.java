/*
 * Opens a list dialog of the activity's layerNames when the layer button is clicked, then passes
 * the chosen name back to the activity's setMapLayer.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Offers the map layers of {@link GoogleMapActivity} and applies the one chosen.
 */
class LayerButtonListener implements View.OnClickListener {
	private final GoogleMapActivity activity;

	LayerButtonListener(GoogleMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
				.setItems(activity.layerNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped row, and the rows were built from
						// layerNames in the same order.
						activity.setMapLayer(activity.layerNames[which]);
					}
				}).show();
	}
}
