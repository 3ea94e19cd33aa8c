/*
 * Loading dialog that leaves key handling and cancelability at the dialog's defaults. Like
 * LoadingDialog, it keeps its view across showings and resets the fragment flags by reflection
 * before each show. It dismisses with state loss allowed, and only while attached to an activity.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

import java.lang.reflect.Field;

public class LoadingDialogAir extends AppCompatDialogFragment {
    private View rootView;
    private SimpleDraweeView gifView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view is detached from its previous parent before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.loading_dialog_layout, container, false);

            bindViews();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void bindViews() {
        gifView = (SimpleDraweeView) rootView.findViewById(R.id.loading_gif_view);
        ImageLoader.loadAsset(gifView, "/loading.gif");
    }

    public void showLoading(FragmentManager fragmentManager) {
        show(fragmentManager, "LOADING_DIALOG_AIR");
    }

    /**
     * Convenience overload that always uses the LOADING_DIALOG_AIR tag.
     */
    public void show(FragmentManager fragmentManager) {
        showLoading(fragmentManager);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // The support DialogFragment's private mDismissed and mShownByMe flags are cleared by
            // reflection because this override does not call super.show. Any failure is printed
            // and the show goes on.
            Class<?> DialogFragmentClass = Class.forName("android.support.v4.app.DialogFragment");
            Field cl = DialogFragmentClass.getDeclaredField("mDismissed");
            cl.setAccessible(true);
            cl.set(this, false);

            cl = DialogFragmentClass.getDeclaredField("mShownByMe");
            cl.setAccessible(true);
            cl.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The given tag names both the added fragment and its back stack entry.
        ft.add(this, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Without an attached activity, the call is ignored.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
