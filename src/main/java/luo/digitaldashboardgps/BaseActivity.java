package luo.digitaldashboardgps;

import android.support.v4.app.FragmentActivity;

/** Base of the app's screens. */
public class BaseActivity extends FragmentActivity {
}
