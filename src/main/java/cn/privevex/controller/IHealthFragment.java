package cn.privevex.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.ActivityUtil;

/**
 * Base of the main screen's tab fragments. It has no view of its own: onCreateView returns null,
 * so the generated subclasses inflate their layouts.
 */
public class IHealthFragment extends Fragment {

    protected ImageLoaderService mImageLoaderService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so getActivity is set here.
        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();
    }

    /**
     * These calls work only while the fragment sits in an IHealthActivity; any other host fails
     * the cast.
     */
    public void setTitle(String title) {
        ((IHealthActivity) getActivity()).setTitleText(title);
    }

    public void setBottomBarFocus(int tab) {
        ((IHealthActivity) getActivity()).setBottomBarFocus(tab);
    }
}
