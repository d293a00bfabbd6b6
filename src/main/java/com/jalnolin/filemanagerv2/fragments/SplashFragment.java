/*
 * Shows a splash screen that waits for storage read and write permission and preloads ads before
 * handing over to the next screen. Without both permissions only the grant panel is shown. The
 * grant button, the permission result, the after-grant hook and a return from app settings each
 * lead to showContent once both permissions are held. showContent starts one interstitial load and
 * a batch of native ads in parallel, and each load or failure calls showNextScreen. That method
 * moves on only when the interstitial has settled and the native count has reached its target;
 * loaded native ads are kept in NativeAdCache.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bsoft.core.AdHelper;
import com.bsoft.core.NativeAdCache;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashFragment extends BaseMediaFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final String TAG = "SplashFragment";
    /**
     * Number of native ads requested in one batch, and the count showNextScreen waits for.
     */
    private static final int NATIVE_AD_COUNT = 3;
    private ImageView defaultView;
    private View permissionView;
    private InterstitialAd interstitialAd;
    /**
     * Counts native ads delivered so far. A load failure jumps it straight to NATIVE_AD_COUNT, so
     * two ads then a failure gives 3 and ends the wait.
     */
    private int nativeAdsLoaded = 0;
    private boolean destroyed = false;
    /**
     * Set when the interstitial either loads or fails, so a failed interstitial does not hold up
     * navigation.
     */
    private boolean interstitialDone = false;

    public static SplashFragment newInstance() {
        Bundle args = new Bundle();
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void initViews() {
        AdHelper.init(requireContext(), getString(R.string.admob_full_id));
       defaultView=(ImageView) findViewFromRoot(R.id.view_default);
       permissionView=findViewFromRoot(R.id.view_permission);
        // Both views are set from the same permission check, so exactly one of the default image
        // and the grant panel is visible.
        defaultView.setVisibility(hasStoragePermissions()? View.VISIBLE : View.GONE);
        permissionView.setVisibility(!hasStoragePermissions()?View.VISIBLE : View.GONE);
        findViewFromRoot(R.id.btn_grant_permission).setOnClickListener(v -> requestStoragePermission(v));
        if (hasStoragePermissions()) {
            showContent();
        }
    }

    private void requestStoragePermission(View v) {
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_request_permission),
                23,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Switches to the default view and starts both ad loads; showNextScreen is reached only
     * through their callbacks.
     */
    private void showContent() {
        defaultView.setVisibility(View.VISIBLE);
        permissionView.setVisibility(View.GONE);
        loadInterstitialAd();
        loadNativeAd();
    }
    private void loadNativeAd() {
        // A single AdLoader request asks for NATIVE_AD_COUNT ads at once, and each ad that arrives
        // goes through onNativeAdLoaded.
        AdLoader.Builder builder = new AdLoader.Builder(requireContext(), getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(unifiedNativeAd -> onNativeAdLoaded(unifiedNativeAd)).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.logError("xxx native loaded failed: "+nativeAdsLoaded);
                // Forces the count to the target so that a failed batch is treated as finished
                // rather than waited on.
                nativeAdsLoaded = NATIVE_AD_COUNT;
                showNextScreen();
            }
        }).build() .loadAds(new AdRequest.Builder().build(), NATIVE_AD_COUNT);
    }

    /**
     * Stores the ad in the shared NativeAdCache before counting it, so the next screen can take it
     * from there.
     */
    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        LogUtils.logError("xxx native loaded: "+nativeAdsLoaded);
        NativeAdCache.getInstance().addAd(unifiedNativeAd);
        nativeAdsLoaded++;
        showNextScreen();
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(requireContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Both outcomes only mark the interstitial as settled; showing it is left to
        // showNextScreen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialDone = true;
                showNextScreen();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialDone = true;
                showNextScreen();
            }
        });
    }


    /**
     * Reached on return from the app settings screen opened by AppSettingsDialog. The request code
     * is ignored, and the permissions are read again to decide whether to continue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(TAG,"resultttttttttttttttttttttt "+requestCode);
        if(hasStoragePermissions()){
            showContent();
        }
    }
    /**
     * EasyPermissions calls this once request code 23 is fully granted. If it runs without the
     * permissions, it asks for them again.
     */
    @AfterPermissionGranted(23)
    public void requestPermission(){
        LogUtils.logError(TAG,"request permission");
        if (hasStoragePermissions()) {
            showContent();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.msg_request_permission),
                    23, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
    /**
     * Both read and write storage permissions must be granted; either one alone counts as not
     * granted.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Each ad callback calls this, and it acts only once the interstitial has settled and at least
     * NATIVE_AD_COUNT natives are counted. The next fragment replaces this one before the
     * interstitial is shown over it. The show is skipped if the ad did not load or the inherited
     * paused flag is set.
     */
    private void showNextScreen() {
        if (interstitialDone&&nativeAdsLoaded>=NATIVE_AD_COUNT){
            replaceFragmentSafely(FragmentFactory.newInstance(),R.id.view_container,TRANSITION_NONE);
            if (interstitialAd!=null&&interstitialAd.isLoaded()&&!paused)interstitialAd.show();
        }
    }
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logError(TAG,"onRequestPermissionsResult");
        // Hands the raw result to EasyPermissions, which dispatches it to the granted and denied
        // callbacks and to the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.logError(TAG," onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.logError(TAG," onPermissionsDenied");
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtils.logError(TAG," onRationaleDenied");

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtils.logError(TAG," onRationaleAccepted");

    }
}
