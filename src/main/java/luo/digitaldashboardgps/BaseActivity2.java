package luo.digitaldashboardgps;

import android.support.v4.app.FragmentActivity;

/** Base of the map screens, which hold support-library map fragments. */
public class BaseActivity2 extends FragmentActivity {
}
