/*
 * Checks what the app does at start: the Reader application, the side view loading the wrapper
 * index, a notification permission request, and the drawer opening only on the first start. It
 * also checks that the ids in the id-holder classes name resources of the expected type, and how a
 * notification intent or a deep link at start is handled.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appComesUpWithSidePageToolbarAndDrawerOpenOnce() {
        AppDriver app = new AppDriver();
        List<String> report = app.report();

        assertTrue(RuntimeEnvironment.getApplication() instanceof Reader);
        assertTrue(report.contains("side: load file:///android_asset/content/wrapper/index.html"));
        assertTrue(report.stream().anyMatch(line -> line.startsWith("intent: ") && line.contains("POST_NOTIFICATIONS")));
        // The drawer is open only on the first start, so after the restart the last line lacks
        // drawer=open.
        assertEquals("toolbar: title=Android Reader controls=[] drawer=open", report.get(report.size() - 1));

        app.controller.pause().stop().destroy();
        List<String> again = new AppDriver().report();
        assertEquals("toolbar: title=Android Reader controls=[]", again.get(again.size() - 1));
    }

    @Test
    public void idsTheCodeHoldsAsNumbersNameTheirResources() throws Exception {
        // Parallel arrays: every field of holders[i] must be a resource of type types[i], and both
        // of the first two holders hold strings. A failure names the field.
        Class<?>[] holders = {StringIds.class, ResourceIds.class, ViewIds.class, LayoutIds.class, ColorIds.class, StyleIds.class, DrawableIds.class};
        String[] types = {"string", "string", "id", "layout", "color", "style", "drawable"};
        for (int i = 0; i < holders.length; i++) {
            for (java.lang.reflect.Field field : holders[i].getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), types[i], RuntimeEnvironment.getApplication().getResources().getResourceTypeName(id));
            }
        }
        assertEquals("Android Reader", RuntimeEnvironment.getApplication().getString(StringIds.stringLabelA));
    }

    @Test
    public void notificationIntentAtStartAsksThePageForItsData() {
        // An editionId extra, as a notification's tap carries, makes the side view ask the page
        // urgently for its data.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("editionId", "12");
        AppDriver app = new AppDriver(intent);

        assertTrue(app.report().contains("side: AppApi.editions.urgentRequestData()"));
    }

    @Test
    public void deepLinkAtStartOpensTheTab() {
        AppDriver app = new AppDriver(new Intent(Intent.ACTION_VIEW, Uri.parse("androidreader://downloads")));

        assertTrue(app.report().contains("side: load file:///android_asset/content/wrapper/index.html?goToTab=downloads"));
        assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
    }
}
