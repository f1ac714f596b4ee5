/*
 * Checks that fixed numeric resource ids still resolve to the expected names in the app's resource
 * table, and that a layout using those ids inflates into views that can be found by their R ids.
 * Running with a plain Application keeps the app's own start-up code out of the test.
 */
package com.selmero.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids that the first commit fixed still name the same resources in the loaded table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceTableTest {

    @Test
    public void pinnedIdsResolveAndLayoutInflates() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // getResourceName throws Resources.NotFoundException for an id not in the table, so each
        // line fails if an id has moved or been dropped.
        assertEquals("com.selmero.reader:drawable/luanucher_logo", res.getResourceName(2131230914));
        assertEquals("com.selmero.reader:id/main_tab_item_parent", res.getResourceName(2131296731));
        assertEquals("com.selmero.reader:layout/layout_main_tab", res.getResourceName(2131492978));
        assertEquals("com.selmero.reader:style/Theme.Splash.big", res.getResourceName(2131952259));
        assertEquals("com.selmero.reader:string/icon_main_tab_shelf", res.getResourceName(2131886290));
        // The generated constant in the resources module's R is compared with the literal, so the
        // build's numbering is pinned and not only the lookup.
        assertEquals(2131886224, com.selmero.reader.resources.R.string.icon_arrow_up);

        FrameLayout parent = new FrameLayout(context);
        // With attachToRoot true the inflated views hang under parent, which is where findViewById
        // searches.
        LayoutInflater.from(context).inflate(R.layout.layout_main_tab, parent, true);
        View tabs = parent.findViewById(R.id.main_tab_item_parent);
        assertNotNull(tabs);
        assertNotNull(parent.findViewById(R.id.tab_show_text));
    }
}
