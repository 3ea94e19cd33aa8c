/*
 * Shows an app upgrade prompt built from a serialized AppVersion, in either a forced layout or an
 * optional layout that offers skip and download. A download request passes through startUpdate,
 * which checks the URL and, on Android O and later, the install-unknown-apps grant. It then
 * reaches checkPermissionAndDownload, which obtains storage write permission before handing the
 * URL to UpdateAppService. The button handlers set forceUpdate, downloadUrl and forceUpdateView
 * before calling startUpdate, and the later steps read those fields. show and dismiss are
 * overridden to run their fragment transactions while allowing state loss.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.service.UpdateAppService;
import com.fendabex.android.invest.ui.common.adapter.UpdateVersionAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.lang.reflect.Field;

/**
 * @description 更新app对话框
 */
@SuppressLint("ValidFragment")
public class UpgradeDialogFragment extends AppCompatDialogFragment {

    /**
     * Read from the "appVersion" argument in onCreate. onCreateView dereferences it, so create the
     * fragment through newInstance2, which sets that argument.
     */
    private BaseModel.Meta.AppVersion appVersion;
    private String upgradeUrl;     // 升级包下载地址
    /**
     * True only after the forced button is clicked. downloadApk keeps the dialog open when this is
     * true.
     */
    private boolean forceUpdate = false;
    /**
     * Request code for the unknown-sources settings screen, checked again in onActivityResult.
     */
    private final int requestCode = 100;
    private String downloadUrl;
    /**
     * Subscription to the storage permission request, disposed inside its own result callback.
     */
    private Disposable permissionDisposable;
    private BaseActivity activity;
    /**
     * Assigned only by the forced button's handler. When it is non-null, the button is disabled
     * once the download starts.
     */
    private AppCompatTextView forceUpdateView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appVersion = (BaseModel.Meta.AppVersion) getArguments().getSerializable("appVersion");
        }
        int style = STYLE_NO_TITLE;
        setStyle(style, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    public static UpgradeDialogFragment newInstance2(BaseModel.Meta.AppVersion version) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("appVersion", version);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sets the shared AppConfig.upgradeDismissed flag on every dismissal, before the base
        // class cleanup.
        AppConfig.upgradeDismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        activity = (BaseActivity) getActivity();
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        View view = inflater.inflate(R.layout.fragment_update_version, container, false);
        ListView listView = view.findViewById(R.id.listview);
        AppCompatTextView versionNo = view.findViewById(R.id.version_no);
        // Prefixes the version with v; for example, latestVersion "2.1" is shown as "v2.1".
        versionNo.setText("v".concat(appVersion.latestVersion));
        // Each line of latestFeatures becomes one row in the list.
        String[] latestFeatures = appVersion.latestFeatures.split("\n");
        upgradeUrl = appVersion.upgradePackUrl;
        listView.setAdapter(new UpdateVersionAdapter(getActivity(), 0, latestFeatures));
        AppCompatImageView imageView = view.findViewById(R.id.image);
        // String equality between requiredVersion and latestVersion selects the forced layout. Any
        // other pair gives the optional layout.
        if (appVersion.requiredVersion.equals(appVersion.latestVersion)) {
            imageView.setImageResource(R.drawable.new_version_force);
            view.findViewById(R.id.force_update_hint).setVisibility(View.VISIBLE);
            // The forced dialog is non-cancelable, so back and outside taps cannot close it.
            setCancelable(false);
            ViewStub vs = view.findViewById(R.id.update_force);
            // Each variant inflates its own ViewStub before its buttons can be found in view.
            vs.inflate();
            final AppCompatTextView forceUpdate = view.findViewById(R.id.force_update);
            forceUpdate.setOnClickListener(v -> {
                this.forceUpdate = true;
                downloadUrl = upgradeUrl;
                forceUpdateView = forceUpdate;
                startUpdate();
            });
        } else {
            imageView.setImageResource(R.drawable.new_version);
            ViewStub vs = view.findViewById(R.id.update);
            vs.inflate();
            final AppCompatTextView skipVersion = view.findViewById(R.id.skip_version);
            final AppCompatTextView downloadApp = view.findViewById(R.id.download_app);
            skipVersion.setOnClickListener(v -> {
                // Stores innerVersion as the skipped version in UserPrefs and closes the dialog
                // without downloading.
                UserPrefs.setSkipVersionNo(appVersion.innerVersion);
                dismiss();
            });
            downloadApp.setOnClickListener(v -> {
                this.forceUpdate = false;
                downloadUrl = upgradeUrl;
                startUpdate();
            });
        }
        return view;
    }

    private void startUpdate() {
        // Rejects an empty URL or one not starting with "http" (an https URL also passes). A
        // rejection shows a toast and closes the dialog.
        if (StringUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http")) {
            ToastUtils.showShort("更新地址错误");
            dismiss();
        } else {
            // From Android O, installing an APK needs the per-app unknown-sources grant. Without
            // it, the settings dialog is shown and the download resumes in onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    showUnknownSourcesDialog();
                } else {
                    checkPermissionAndDownload();
                }
            } else {
                checkPermissionAndDownload();
            }
        }
    }

    /**
     * 检查权限 如有权限就开始下载
     */
    private void checkPermissionAndDownload() {
        // If storage permission is already granted, the download starts at once. Otherwise
        // RxPermissions asks the user, and the callback below continues.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 设置强制更新按钮不可用
            if (forceUpdateView != null) {
                forceUpdateView.setEnabled(false);
            }
            downloadApk(downloadUrl);
        } else {
            permissionDisposable = new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            onPermissionResult(aBoolean);
                        }

                        public void onPermissionResult(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                if (forceUpdateView != null) {
                                    forceUpdateView.setEnabled(false);
                                    forceUpdateView.setText("正在下载中...");
                                }
                                downloadApk(downloadUrl);
                            } else {
                                ToastUtils.showLong("您必须授予APP下载权限才能继续更新版本");
                            }
                            // Disposes the subscription after handling its single result.
                            if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
                                permissionDisposable.dispose();
                            }
                        }

                    });
        }
    }

    /**
     * 下载apk
     *
     * @param downloadUrl 下载地址
     */
    private void downloadApk(String downloadUrl) {
        // The optional dialog closes as the download starts. The forced one stays open with its
        // button disabled.
        if (!forceUpdate) {
            dismiss();
        }
        ToastUtils.showShort("开始下载新版本...");
        Intent intent = new Intent(getActivity(), UpdateAppService.class);
        // UpdateAppService receives the URL under the "fileUrl" extra.
        intent.putExtra("fileUrl", downloadUrl);
        activity.startService(intent);
    }

    /**
     * 安装未知来源的应用
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showUnknownSourcesDialog() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("为了升级示例理财APP，请允许安装未知来源应用，本功能只限用于示例理财APP版本升级")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens this app's own entry on the unknown-sources
                        // settings screen.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, requestCode);
                    }
                }).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return carrying this fragment's request code repeats the storage check
        // and download.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                Logger.d("=============", "用戶同意了安裝授權");
                checkPermissionAndDownload();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {// 再show前强制设置mDismissed, mShownByMe为false
        // The reflection acts on this DialogFragment instance; any failure is only printed and
        // showing goes ahead.
        try {
            Class<?> clazz = Class.forName("android.support.v4.app.DialogFragment");
            Field dismissField = clazz.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);
            Field shownByMeField = clazz.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes this fragment and adds it again under the tag in one transaction. The
        // transaction is put on the back stack and committed even if the state has already been
        // saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void showFragment(FragmentManager manager) {
        // The class's simple name serves as the fragment tag.
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void dismiss() {
        // Does nothing when the fragment has no activity. Otherwise it removes the fragment and
        // dismisses it, both while allowing state loss.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            super.dismissAllowingStateLoss();
        }
    }
}
