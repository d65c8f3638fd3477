/*
 * Checks under Robolectric that the running application is a TWApplication. It also checks that
 * resource ids reached through different package names are the same values and resolve to the
 * expected string and color.
 */
package com.eltator.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void forwardedIdsAndNamedStringResolveInTheAppPackage() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TWApplication);
        // Equal ids under two package names mean both names refer to one resource.
        assertEquals(com.calvalio.pub.R.string.gs_confirm, com.calvalio.announcement.R.string.gs_confirm);
        assertEquals(com.calvalio.pub.R.color.cs_blue, com.base.gsc_agreement_library.R.color.cs_blue);
        assertEquals("confirm", app.getString(com.calvalio.announcement.R.string.gs_confirm));
        assertEquals(0xFF2196F3, app.getColor(com.base.gsc_agreement_library.R.color.cs_blue));
        // getIdentifier searches the app's own package, so a match shows the named string is
        // reachable there.
        int id = app.getResources().getIdentifier("eltator_serverentering", "string", app.getPackageName());
        assertEquals(com.calvalio.pub.R.string.eltator_serverentering, id);
    }
}
