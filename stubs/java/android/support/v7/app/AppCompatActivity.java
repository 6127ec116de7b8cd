/*
 * Stand-in for android.support.v7.app.AppCompatActivity of the Android support library, which the app
 * does not use (it is on AndroidX) and whose classes are not on its class path. uCrop 2.2.0's
 * UCropActivity extends it, and UCrop.start names UCropActivity in the Intent it starts, so the class
 * must load; the cropping itself is UCropActivity's, reached by that Intent (answered by the host).
 */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
