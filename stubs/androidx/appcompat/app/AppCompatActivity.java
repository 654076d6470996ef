// Stand-in for AndroidX AppCompat's AppCompatActivity: the app uses nothing beyond the platform
// Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
