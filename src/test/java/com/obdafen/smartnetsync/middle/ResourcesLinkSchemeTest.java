/*
 * Builds a browsable VIEW intent from each of four scheme string resources and asks the package
 * manager which activity would handle it. Every one must resolve to SplashActivityEx.
 */
package com.obdafen.smartnetsync.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link tapped in a browser reaches the splash screen for each scheme the app's strings name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLinkSchemeTest {

    @Test
    public void eachSchemeStringOpensTheSplashScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Adding a scheme resource here puts it under the same check, so each new scheme also
        // needs a matching intent filter.
        for (int id : new int[] {R.string.schemedownload, R.string.schemedownloads, R.string.schemeplay, R.string.schemerefund}) {
            // The text after the scheme only makes the string a full URI. Matching depends on the
            // scheme read from the resource.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(id) + "://info=abc"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // resolveActivity returns null when no activity's filter accepts the intent.
            ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
            // The message is the scheme itself, so a failure names the string that has no filter.
            assertNotNull(app.getString(id), info);
            assertEquals(SplashActivityEx.class.getName(), info.activityInfo.name);
        }
    }
}
