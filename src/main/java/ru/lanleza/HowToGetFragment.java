package ru.lanleza;

import ru.lanleza.Network.ApiCacheHelper;
import ru.lanleza.Util.Consts;

/**
 * Как добраться: страница города
 */
public class HowToGetFragment extends HtmlPageFragment {
    public static final int POSITION = 11;

    @Override
    protected int getSection() {
        return POSITION;
    }

    @Override
    protected String getCacheFileName() {
        return ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.HOWTO, cityId());
    }

    @Override
    protected String getAssetPath() {
        return Consts.Cities.MOSCOW.equals(cityId())
                ? "android_asset/HTML/howto_msk.html"
                : "android_asset/HTML/howto_spb.html";
    }

    private String cityId() {
        return GPApplication.getInstance().getCurrentCity().getCityId();
    }
}
