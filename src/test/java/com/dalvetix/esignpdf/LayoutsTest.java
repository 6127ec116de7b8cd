package com.dalvetix.esignpdf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates each of the app's layouts the way its screens do (an AppCompat activity with the app
 * theme), so a layout that names a missing class or attribute fails.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() throws IllegalAccessException {
        // R.layout also holds every library's layouts; only the app's own files are checked.
        String[] files = new File("src/main/res/layout").list();
        assertNotNull("run from the project root", files);
        Set<String> own = new HashSet<>();
        for (String file : files) {
            own.add(file.substring(0, file.indexOf('.')));
        }
        List<Object[]> layouts = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (own.remove(field.getName())) {
                layouts.add(new Object[]{field.getName(), field.getInt(null)});
            }
        }
        // Every file under res/layout must have come through to R.layout.
        assertTrue("not in R.layout: " + own, own.isEmpty());
        assertFalse(layouts.isEmpty());
        return layouts;
    }

    private final int layoutId;

    public LayoutsTest(String name, int layoutId) {
        this.layoutId = layoutId;
    }

    @Test
    public void inflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        View view = inflater.inflate(layoutId, parent, isMerge(activity.getResources().getLayout(layoutId)));
        assertNotNull(view);
    }

    /** A merge layout can only be inflated into its parent. */
    private static boolean isMerge(XmlResourceParser parser) throws Exception {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        return type == XmlPullParser.START_TAG && "merge".equals(parser.getName());
    }
}
