package ru.lanleza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.lanleza.Network.ApiCacheHelper;

/**
 * Раздел с HTML-страницей: из кэша, а если её там нет, то из assets
 */
public abstract class HtmlPageFragment extends Fragment {

    protected abstract int getSection();

    protected abstract String getCacheFileName();

    protected abstract String getAssetPath();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(getSection());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String file = ApiCacheHelper.getHtmlPath(getActivity(), getCacheFileName(), getAssetPath());
        ((WebView) view.findViewById(R.id.web_view)).loadUrl("file:///" + file);
    }
}
