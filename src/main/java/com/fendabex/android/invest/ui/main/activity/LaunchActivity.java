/*
 * Runs the splash flow. onCreate starts a check that posts the app version to a profile endpoint,
 * passes the returned mutual-authentication flag to ApiClient, and only then calls
 * loadAdvertisements. The advertisement request and a two-second countdown then run side by side.
 * If an unexpired ad has been stored in the advertisement field by the time the countdown reaches
 * zero, showAdvertisement displays it; otherwise goToMain runs. A shown ad stays up for its
 * displayTime with an optional skip button, and tapping it opens its link on top of the main
 * screen. Back is ignored, so goToMain is the only way out.
 */
package com.fendabex.android.invest.ui.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.AdvertisementsModel;
import com.fendabex.android.invest.model.SslModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.api.HomepageApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.GesturePasswordActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.util.HttpUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LaunchActivity extends BaseActivity {

  private SimpleDraweeView adImageView;
  private TextView skipButton;
  private AdvertisementsModel.Data.Advertisement advertisement;
  /**
   * Holds the profile-check subscription so onComplete can dispose it once advertisement loading
   * has started.
   */
  private Disposable adSubscription;

  @Override
  protected int getLayoutId() {
    return R.layout.launch_layout;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onLoadError();
    bindViews();
    // Makes the navigation bar translucent from KitKat and sets its colour from Lollipop. The
    // nested check is needed because setNavigationBarColor exists only from API 21.
    final Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.setNavigationBarColor(getResColor(R.color.black_16));
      }
    }
  }

  private void onLoadError() {
    Maybe.create(new MaybeOnSubscribe<Boolean>() {
      @Override public void subscribe(final MaybeEmitter<Boolean> emitter) throws Exception {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("androidCurrentVersion", Integer.valueOf(325));
        final String sslJson =
            HttpUtils.post((AppConstants.LOCAL_SERVER != null ? AppConstants.LOCAL_SERVER : "https://www.app.example") + "/api/secure/profile", jsonObject.toString());
        // An empty or null response body counts as success with true. ApiClient then gets true
        // when the endpoint returns nothing.
        if (TextUtils.isEmpty(sslJson)) {
          emitter.onSuccess(true);
        } else {
          // Otherwise the server's enabledMutualAuthentication value is emitted as is.
          final SslModel sslModel = new Gson().fromJson(sslJson, SslModel.class);
          emitter.onSuccess(sslModel.data.enabledMutualAuthentication);
        }
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MaybeObserver<Boolean>() {
          @Override public void onSubscribe(final Disposable d) {
            adSubscription = d;
          }

          // applySslSetting calls onComplete itself, so success, error and completion all end in
          // exactly one call to loadAdvertisements.
          @Override public void onSuccess(final Boolean aBoolean) {
            applySslSetting(aBoolean);
          }

          // A failed check is treated like a completed one, so advertisements still load and the
          // splash still moves on.
          @Override public void onError(final Throwable e) {
            onComplete();
          }

          @Override public void onComplete() {
            loadAdvertisements();
            // The disposed check keeps a second pass through onComplete from disposing twice.
            if (adSubscription != null && !adSubscription.isDisposed()) {
              adSubscription.dispose();
            }
          }

          private void applySslSetting(final Boolean aBoolean) {
            ApiClient.setHttpsEnabled(aBoolean);
            onComplete();
          }
        });
  }

  private void loadAdvertisements() {
    // Asks for the first page of up to 10 ads sized to the screen, but only the first entry is
    // ever used.
    final Map<String, Object> queryParams = new ArrayMap<>();
    queryParams.put("screenWidth", DensityUtils.getScreenWidth());
    queryParams.put("screenHeight", DensityUtils.getScreenHeight());
    queryParams.put("pageIndex", 0);
    queryParams.put("pageSize", 10);
    HomepageApis.getHomepageService()
        .getAdvertisements(queryParams)
        .subscribe(this, false, new SuccessCallback<AdvertisementsModel>() {
          @Override public void onSuccess(final AdvertisementsModel model) {
            // A null list, an empty list or a null first element leaves advertisement null, so the
            // countdown falls through to goToMain.
            if (model.data.advertisements == null
                || model.data.advertisements.isEmpty()
                || model.data.advertisements.get(0) == null){
            return;
        }
            // The ad's expiredOn is compared with the server's timestamp, parsed with the pattern
            // yyyyMMddHHmmss. An ad that expires at or before the server time is dropped.
            if (DateUtils.parseTime(model.data.advertisements.get(0).expiredOn)
                > DateUtils.parseTime(model.timestamp, "yyyyMMddHHmmss")) {
              advertisement = model.data.advertisements.get(0);
            }
          }
        }, new ErrorCallback<Throwable>() {
          @Override public void onError(@NonNull final Throwable error, final int errorCode) {
            // Errors only reach the base handler. The advertisement field stays null and the
            // countdown decides alone.
            super.onError(error, errorCode);
          }
        });
    // The countdown starts at once, beside the request rather than after it. An ad response that
    // arrives after zero is never shown. countdown(2) yields 2, 1, then 0.
    countdown(2)
        .as(AutoDisposeUtils.<Integer>autoDisposable(LaunchActivity.this))
        .subscribe(new Consumer<Integer>() {
          @Override public void accept(@NonNull final Integer timeLeft) throws Exception {
            // Only the final value 0 triggers the decision; 2 and 1 are ignored.
            if (timeLeft == 0) {
              if (advertisement != null) {
                showAdvertisement(advertisement);
              } else {
                  goToMain();
              }
            }
          }
        }, new Consumer<Throwable>() {
          // If the timer fails, the same decision is made immediately, so the splash never stalls.
          @Override public void accept(@NonNull final Throwable throwable) throws Exception {
            if (advertisement != null) {
              showAdvertisement(advertisement);
            } else {
                goToMain();
            }
          }
        });
  }

  private void showAdvertisement(@NonNull final AdvertisementsModel.Data.Advertisement ad) {
    ImageLoader.load(adImageView, ad.pictureUrl, false);
    // The subscription is kept so an ad tap or a skip can stop this countdown before it reaches 0
    // and calls goToMain a second time.
    final Disposable subscription =
        countdown(ad.displayTime)
            .subscribe((Consumer<Integer>) timeLeft -> {
              if (timeLeft > 0) {
                // The label is the skip string followed by the seconds left. For example, 3 gives
                // the skip text plus "3". At 0 the main screen opens.
                skipButton.setText(AmountFormatter.format(getString(R.string.skip) + timeLeft));
              } else {
                  goToMain();
              }
            },
        (Consumer<Throwable>) Throwable::printStackTrace);
    // Without canSkip the skip button keeps its layout visibility and gets no listener, so the
    // user waits out the full displayTime.
    if (ad.canSkip) {
      skipButton.setVisibility(View.VISIBLE);
      skipButton.setOnClickListener(v -> {
        if (!subscription.isDisposed()) {
          subscription.dispose();
        }
        goToMain();
      });
    }
    adImageView.setOnClickListener(v -> {
      // Ads with a blank linkUrl ignore taps.
      if (StringUtils.isNotBlank(ad.linkUrl)) {
        if (!subscription.isDisposed()) {
          subscription.dispose();
        }

          // goToMain starts the main or gesture screen first, so the link target started next sits
          // on top of it. Closing the link page then lands on the main screen.
          goToMain();

        if (StringUtils.isNotBlank(ad.linkUrl)) {
          final Intent intent;
          // Links containing "ymhd" are resolved by the router into an in-app screen. All other
          // links open in TBSWebViewActivity under the "url" extra. A null result from the router
          // means nothing extra is started.
          if (ad.linkUrl.contains("ymhd")) {
            intent = Routers.resolve(this, Uri.parse(ad.linkUrl));
          } else {
            intent = new Intent(this, TBSWebViewActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("url", ad.linkUrl);
            intent.putExtras(bundle);
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        finishWithTransition(TransitionType.FADE);
      }
    });
  }

  private void bindViews() {
    adImageView = (SimpleDraweeView) findViewById(R.id.ad_view);
    skipButton = (TextView) findViewById(R.id.btn_skip);
  }

  private void goToMain() {
    Intent intent ;
    // The gesture lock screen opens only when gestures are enabled and a password is stored. The
    // extra tells that screen it was reached from app launch.
    if (UserPrefs.isGestureEnable() && !StringUtils.isEmpty(UserPrefs.getGesturePassword())) {
      intent = new Intent(this, GesturePasswordActivity.class);
      intent.putExtra(GesturePasswordActivity.Companion.getAPP_LAUNCH_KEY(),true);
    } else {
      intent = new Intent(this, MainActivity.class);
    }
    startActivityWithTransition(TransitionType.FADE, intent);
    // Finishing keeps the splash out of the back stack.
    finish();
  }

  @Override public void onBackPressed() {
    // 启动页不允许返回
  }

  // Emits the remaining seconds, counting down from seconds to 0.
  private Observable<Integer> countdown(final int seconds) {
    // Tick n maps to seconds - n, and seconds + 1 values are taken in all. countdown(3) therefore
    // gives 3, 2, 1, 0, and the last value is always 0.
    return Observable.interval(0L, 1L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(pass -> seconds - pass.intValue())
        .take(seconds + 1);
  }

}
