package com.dalvetix.esignpdf;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The icons the screens set from code show a shape, and the icons of a control's two states (flash,
 * device, consent player, KYC step) differ in colour. The logo behind a signature's text is light.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void iconsShow() throws Exception {
        for (String folder : new String[]{"src/main/res/drawable", "src/main/res/drawable-nodpi"}) {
            String[] files = new File(folder).list((dir, name) -> name.endsWith(".png"));
            assertNotNull("run from the project root", files);
            for (String file : files) {
                int id = R.drawable.class.getField(file.substring(0, file.indexOf('.'))).getInt(null);
                assertTrue(file + " shows nothing", Color.alpha(centre(id)) == 255);
            }
        }
        assertNotEquals(centre(R.drawable.em_ic_flash_on), centre(R.drawable.em_ic_flash_off));
        assertNotEquals(centre(R.drawable.ic_device_connected), centre(R.drawable.ic_device_not_connected));
        assertNotEquals(centre(R.drawable.ic_play_consent), centre(R.drawable.ic_stop_consent));
        assertNotEquals(centre(R.drawable.ic_tick___kyc_information), centre(R.drawable.ic_three_dots___kyc_information));
        int logo = centre(R.drawable.ic_esign_background_logo);
        assertTrue("the logo under the text is light", Color.red(logo) + Color.green(logo) + Color.blue(logo) > 600);
    }

    /** The colour at the centre of the drawable as a screen draws it. */
    private int centre(int id) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
        assertNotNull(drawable);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
