/*
 * Checks CMSSourceManager against Robolectric's SharedPreferences. The app_settings cms_url seeds
 * source 0, adds stop at five, and updating source 0 moves cms_url while updating another source
 * does not. Deleting one source frees a slot, so a sixth add then succeeds.
 */
package com.garvolix.app.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CMS 源：最多 5 个；编辑当前源时 cms_url 跟着改 */
@RunWith(RobolectricTestRunner.class)
public class CMSSourceManagerTest {

    @Test
    public void atMostFiveSourcesAndEditingTheCurrentOneMovesCmsUrl() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("cms_url", "http://a.example").commit();
        CMSSourceManager manager = new CMSSourceManager(context);
        assertEquals("http://a.example", manager.getSources().get(0).url);
        // Indices 2 to 5 add four sources on top of the seeded one, which reaches the limit of
        // five.
        for (int i = 2; i <= 5; i++) assertTrue(manager.addSource("源" + i, "http://s" + i + ".example"));
        assertFalse(manager.addSource("源6", "http://s6.example"));
        assertEquals(5, manager.getSources().size());

        // 编辑别的源不动 cms_url；编辑当前源则 cms_url 改为新地址
        manager.updateSource(1, "源2", "http://s2b.example");
        assertEquals("http://a.example", manager.getCurrentUrl());
        manager.updateSource(0, "默认源", "http://b.example");
        assertEquals("http://b.example", manager.getSources().get(0).url);
        assertEquals("http://b.example", manager.getCurrentUrl());

        // Index 4 is the last of the five sources.
        manager.deleteSource(4);
        assertTrue(manager.addSource("源6", "http://s6.example"));
    }
}
