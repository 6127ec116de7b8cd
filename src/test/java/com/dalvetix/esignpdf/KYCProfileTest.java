/*
 * Starts KYCProfile with no Intent through Robolectric's whole start-up lifecycle and checks that
 * it put a view into the window's content frame.
 */
package com.dalvetix.esignpdf;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.dalvetix.esignpdf.postlogin.views.KYCProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KYCProfileTest {

    @Test
    public void opensWithItsLayout() {
        KYCProfile screen = Robolectric.buildActivity(KYCProfile.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // setContentView adds the layout as the frame's first child, so null here means the screen
        // set no layout.
        assertNotNull(content.getChildAt(0));
    }
}
