/*
 * Shows a loading animation as a dialog fragment that can be shown and dismissed repeatedly on the
 * same instance. The inflated view is kept between showings. show resets the fragment's internal
 * flags and adds it through a transaction that tolerates state loss. dismiss runs only while a
 * host activity with a fragment manager exists.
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

public class LoadingDialog extends AppCompatDialogFragment {
    private View rootView;
    private SimpleDraweeView gifView;

    private boolean cancelable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once. On later showings it is first detached from its old parent,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.loading_dialog_layout, container, false);

            bindViews();

            getDialog().setOnKeyListener(new BackKeyExitListener(getActivity()));
            // cancelable stays false here, so the dialog's default outside-touch and back
            // cancellation are turned off.
            setCancelable(cancelable);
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
        show(fragmentManager, "LOADING_DIALOG");
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The reflection works on this DialogFragment instance, and any failure is only printed
        // before showing continues.
        try {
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

        // The transaction adds the fragment without a tag, puts it on the back stack and commits
        // even after the activity has saved its state.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, null);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
