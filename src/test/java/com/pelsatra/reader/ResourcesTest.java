package com.pelsatra.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own resources, linked by aapt, are what Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesResolveThroughTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof com.pelsatra.reader.common.GlobalApp);
        assertEquals("com.pelsatra.reader", app.getPackageName());
        assertEquals("小说阅读", app.getString(R.string.app_name));
        assertTrue(app.getResources().getDrawable(R.mipmap.ic_launcher, null) != null);
    }

    @Test
    public void autoRollStyleablesKeepTheOrderTheViewsReadByIndex() {
        // AutoRollViewPager reads index 7 as the ratio and 9 as the bottom-corner flag.
        assertEquals(7, R.styleable.AutoRollViewPager_arv_ratio);
        assertEquals(9, R.styleable.AutoRollViewPager_arv_showBottomCorner);
        assertEquals(5, R.styleable.AutoRollViewPager2_arv2_itemRadius);
        assertEquals(6, R.styleable.AutoRollViewPager2_arv2_ratio);
    }
}
