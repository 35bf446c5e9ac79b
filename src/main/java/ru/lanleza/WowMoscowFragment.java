/*
 * Configures the HTML page fragment for section 12: its cache file comes from ApiCacheHelper's
 * WOWMOSCOW name, and its bundled copy comes from the HTML assets.
 */
package ru.lanleza;

import ru.lanleza.Network.ApiCacheHelper;

/**
 * Страница #WOW MOSCOW
 */
public class WowMoscowFragment extends HtmlPageFragment {
    public static final int POSITION = 12;

    @Override
    protected int getSection() {
        return POSITION;
    }

    @Override
    protected String getCacheFileName() {
        return ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.WOWMOSCOW);
    }

    @Override
    protected String getAssetPath() {
        return "android_asset/HTML/wowmoscow.html";
    }
}
