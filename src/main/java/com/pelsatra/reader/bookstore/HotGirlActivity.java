package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;

import com.pelsatra.reader.util.PathUtil;

/**
 * 女生精选: the girls' twin of HotBoyActivity, the store page with page_id 3. Page 1 is cached for
 * half an hour like the boys' page, in its own file under its own keys.
 */
public class HotGirlActivity extends HotBoyActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, HotGirlActivity.class);
        // NEW_TASK allows a start from a non-activity context. CLEAR_TOP reuses an existing
        // instance and removes activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected int pageId() {
        return 3;
    }

    @Override
    protected String pageTitle() {
        return "\u5973\u751f\u7cbe\u9009";
    }

    @Override
    protected String cachePath() {
        return PathUtil.getCachePath("cache_girl_rec");
    }

    @Override
    protected String cacheName() {
        return "girl";
    }
}
