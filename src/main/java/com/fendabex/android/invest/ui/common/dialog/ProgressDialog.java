/*
 * Non-cancelable dialog fragment with a circular progress indicator and optional hint text. The
 * hint and progress can be pushed from outside at any time. The hint is remembered and applied
 * when the view is created, while progress updates that arrive before then are dropped.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.StringUtils;

public class ProgressDialog extends AppCompatDialogFragment {
    private View rootView;
    private CircularProgressView progressView;
    private TextView hintText;

    private String hint;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and reused; a reused view is first detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.progress_dialog_layout, container, false);

            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            hintText = (TextView) rootView.findViewById(R.id.hint_text);

            getDialog().setOnKeyListener(new BackKeyExitListener(getActivity()));
            setCancelable(false);

            if (StringUtils.isNotBlank(hint)) {
                hintText.setText(hint);
            }
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public void setHint(String hint) {
        // Kept so that a hint set before the view exists is shown when onCreateView runs.
        this.hint = hint;

        if (hintText != null) {
            hintText.setText(hint);
        }
    }

    public void setProgress(float progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "PROGRESS_DIALOG");
    }

    @Override
    public void dismiss() {
        // Skipped when no activity is attached. Unlike the loading dialogs, this uses the plain
        // dismiss.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            super.dismiss();
        }
    }
}
