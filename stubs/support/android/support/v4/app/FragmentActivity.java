// Stand-in for the support library's android.support.v4.app.FragmentActivity, written for this project.
// A plain Activity whose "support" fragment manager passes everything on to the framework's one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportManager == null) {
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }
}
