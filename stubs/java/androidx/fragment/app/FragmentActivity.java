// Stands in for AndroidX's FragmentActivity (its AAR is left out of the build): play-services-tasks only asks
// "activity instanceof FragmentActivity" when a Task listener is tied to an Activity. The app's activities are
// support-library ones, so the answer is no and the Task takes its plain-Activity path.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
