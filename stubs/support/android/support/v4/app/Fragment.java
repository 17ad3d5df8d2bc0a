// Stand-in for the support library's android.support.v4.app.Fragment, written for this project.
// The fragment work is the framework's: this class only gives the app's fragments the support name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
