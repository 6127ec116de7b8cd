/*
 * Stand-in for android.support.v7.app.AppCompatActivity of the Android support library, which no
 * registry serves: uCrop 2.2.0 (the newest uCrop served) was built against it, and UCrop.start names
 * UCropActivity, a subclass of it. This is the AndroidX AppCompatActivity under the old name.
 */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
