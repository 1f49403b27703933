package com.seltaro.yundongker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The resource apk is built and loaded: a layout inflates by its committed R id with the views the code looks up. */
public class ResourcePipelineTest extends AppTest {

    @Test
    public void aboutUsLayoutHoldsTheViewsItsScreenLooksUp() {
        // Inflated with a null parent, so the root is the layout's own top view. An id the layout
        // lacks makes findViewById return null, and the checks fail.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.nx_activity_about_us, null);
        // instanceof is false for null as well as for another view class, so the first two checks
        // test both presence and type.
        assertTrue(root.findViewById(R.id.text_app_version) instanceof TextView);
        assertTrue(root.findViewById(R.id.text_layout_common_top_title) instanceof TextView);
        assertNotNull(root.findViewById(R.id.img_common_nav_back));
        assertNotNull(root.findViewById(R.id.img_layout_common_top_left));
        assertNotNull(root.findViewById(R.id.img_layout_common_top_right));
    }
}
