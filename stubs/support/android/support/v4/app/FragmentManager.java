// Stand-in for the support library's android.support.v4.app.FragmentManager, written for this project.
// It wraps the activity's framework android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    /** The framework manager that does the work; FragmentPagerAdapter uses it directly. */
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }
}
