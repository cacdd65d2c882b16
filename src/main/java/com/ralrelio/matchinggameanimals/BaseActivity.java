/*
 * Base activity for the game's screens that applies the stored language before resources load,
 * reads ad and talk flags from the launching intent, and runs the bottom banner, native and
 * interstitial ads. Banner loading follows a fallback chain of adaptive, smart, fitted and then
 * native banners; failure flags shared between the loaders, the connectivity receiver and the
 * interstitial retry timer decide what is requested again once the network returns. It also
 * handles toasts, error and download dialogs that hide the banner while open, volume keys,
 * immersive mode, and per-language pronunciation status kept in one preferences file. onCreate
 * must run before createAds, because the display metrics, context and ad flags are set there; the
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.ralrelio.matchinggameanimals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.LanguagesBase;
import com.medio.myutilities.Utilities;

import java.util.Locale;
import java.util.Random;

public class BaseActivity extends Activity {
    protected static final int REQUEST_LEADERBOARD = 9002;
    protected static final int RC_SIGN_IN = 9001;
    
    /**
     * One preferences file holds the non-personalised ads flag, the "talkSet" mode and one
     * pronunciation status per language, keyed by the language code.
     */
    public static final String PREFERENCES_NAME = "MA2preferences";
    private static String nonPersonalizedAdsKey = "nonPersonalizedAds";
    /**
     * ARGB value: an alpha of 0x44 (68 of 255, about 27%) over black gives the translucent strip
     * behind a shown ad.
     */
    private static final int adBackgroundColor = Color.parseColor("#44000000");

    /**
     * Talk modes held in mTalkSet and saved under "talkSet"; showTalkOptionDialog switches between
     * exactly these two.
     */
    public final static int SPEAK_NAME_NONE = 0;
    public final static int SPEAK_NAME_FIRST = 1;

    /**
     * talkMode values passed through downloadFile, the error dialog's retry button and
     * FileDownloadTask.
     */
    public static final int DO_NOTHING = 0;
    public static final int SHOW_TALK_OPTIONS_DLG = 1;

    /**
     * Stored pronunciation status: -1 is the getInt default when nothing was saved, 0xFF (255)
     * marks a declined download, and any other value is compared with a language's pronunVer.
     */
    public static final int PRONUNCIATION_NONE = -1;
    public static final int PRONUNCIATION_DISCARDED = 0xFF;

    /**
     * 3 * 1024 * 1024 = 3145728 bytes; downloadFile refuses to start when the files directory has
     * less free space than this.
     */
    public static final long MIN_SPACE_VALUE = 3145728;//3 MB

    /**
     * Filled in onCreate and refreshed in onConfigurationChanged; the adaptive and fitted banners
     * read it, so no banner may be loaded before onCreate.
     */
    protected DisplayMetrics metrics = null;
    protected Context mContext = null;
    protected SharedPreferences preferences;
    /**
     * True when the intent extra "paid" is set; then createAds hides the ad box and no
     * interstitial is shown.
     */
    protected boolean mRemoveAds = false;
    protected boolean mShowTransitionInterstitial;
    protected boolean mShowBannerAds;
    protected boolean mChangeSmartBannerToBanner;
    protected boolean mChangeSmartBannerToNativeBanner;
    protected boolean mShowAdaptiveBanner;
    /**
     * Cached copy of the stored flag; switchAdsPersonalization compares the two to decide whether
     * ads must be rebuilt.
     */
    private boolean nonPersonalizedAds;

    protected InterstitialAd mInterstitial = null;
    /**
     * Set when an interstitial load fails or is skipped offline; the connectivity receiver calls
     * loadInterstitial again while it is true.
     */
    protected boolean interstitAdLoadFailed = false;
    /**
     * One Runnable instance is reused so removeCallbacks can cancel a pending 60-second retry
     * before a new load or on stop.
     */
    private final Handler reloadHandler = new Handler();
    private final Runnable loadInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            loadInterstitial();
        }
    };
    private final int adLayoutId = R.id.adViewLowerBox;
    /**
     * The banner currently in the ad box, or null; every loadXBanner replaces it after clearAds
     * has destroyed the old one.
     */
    private AdView bannerAdView = null;
    /**
     * Besides marking a failed load for the connectivity retry, this flag stops the adaptive and
     * smart fallbacks from repeating themselves.
     */
    private boolean bannerLoadFailed = false;
    /**
     * Lets showAdView attach only one ad view; clearAds resets it when it empties the layout.
     */
    private boolean adShown = false;
    /**
     * Set in attachBaseContext, which runs before onCreate, so they are ready for every later
     * locale call.
     */
    protected String mLang = "";
    protected String mCountry = "";

    private Toast toast = null;
    protected VolumeControl mVolumeControl = null;
    /**
     * The dialog on screen, or null; its dismiss listener clears it and onConfigurationChanged
     * dismisses it.
     */
    protected Dialog mModelessDialog = null;
    protected int mTalkSet = SPEAK_NAME_NONE;
    protected Languages mLanguages = new Languages();
    protected boolean mIsSpeaker = false;
    protected boolean mIsExternalPronunciationDownloaded = false;
    protected boolean mIsExternalPronunciation = false;
    protected MemoryView mMemView = null;

    //Play game services
    protected boolean mResolvingConnectionFailure = false;
    protected boolean mSignInClicked = false;
    protected GoogleApiClient mGoogleApiClient = null;

    /**
     * Tells a dialog's dismiss listener whether to show the banner again; the download question's
     * Yes button clears it so the banner stays hidden while the download starts.
     */
    protected boolean mRestoreBanner = true;

    @Override
    protected void attachBaseContext(Context newBase) {
    	// The language is read from the incoming context and applied to it before the base context
    	// is attached, so every resource lookup in this activity uses that language.
    	this.mLang = LocaleManager.getLanguage(newBase);
    	this.mCountry = LocaleManager.getCountry(newBase);
        super.attachBaseContext(LocaleManager.updateConfig(newBase,this.mLang));
    }

    public static boolean getNonPersonalizationAdsStatus(Context context) {
        // Defaults to false, meaning personalised requests until the user has stored a choice.
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        return sharedPref.getBoolean(nonPersonalizedAdsKey, false);
    }

    public static void storeNonPersonalizationAdsStatus(Context context, boolean nonPersonalizedAds) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(nonPersonalizedAdsKey, nonPersonalizedAds);
        // commit writes synchronously, so a read straight after this call sees the new value.
        editor.commit();
    }

    /**
     * Resets interstitial state and cancels any pending retry, then picks one banner type by
     * priority: native, then fitted, then adaptive, then smart. Example: with both
     * mChangeSmartBannerToBanner and mShowAdaptiveBanner true, the fitted banner is loaded. The
     * interstitial is only requested when ads are not removed and showInterstitial is true.
     */
    protected void createAds(boolean showInterstitial) {
        RelativeLayout adViewLowerBox = (RelativeLayout) findViewById(adLayoutId);
        mInterstitial = null;
        interstitAdLoadFailed = false;
        reloadHandler.removeCallbacks(loadInterstitialRunnable);
        if (mRemoveAds) {
            if (adViewLowerBox != null)
                adViewLowerBox.setVisibility(View.GONE);
        } else {
            // The inner if/else-if chain is one statement, so the else below pairs with this outer
            // test: the box is hidden when banners are off.
            if (mShowBannerAds && adViewLowerBox != null)
                if (mChangeSmartBannerToNativeBanner) {
                    loadNativeBanner(adViewLowerBox);
                } else if (mChangeSmartBannerToBanner) {
                    loadFittedBanner(adViewLowerBox);
                } else if (mShowAdaptiveBanner) {
                    loadAdaptiveBanner(adViewLowerBox);
                } else {
                    loadSmartBanner(adViewLowerBox);
                }
            else if (adViewLowerBox != null)
                adViewLowerBox.setVisibility(View.GONE);

            if (showInterstitial) {
                loadInterstitial();
            }
        }
    }

    /**
     * Destroys the current banner and native ad and empties the layout. adShown is only reset when
     * a layout is given, so with a null layout the next showAdView is still blocked.
     */
    private void clearAds(final RelativeLayout layout) {
        try {
            if (bannerAdView != null) {
                // Views are removed, then the banner paused and destroyed; if any step throws, the
                // reference is still dropped so a new banner can replace it.
                bannerAdView.removeAllViews();
                bannerAdView.pause();
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
            bannerAdView = null;
        }

        // nativeAdLoader is kept, so the connectivity receiver can still retry a failed native
        // request after a clear.
        nativeAdView = null;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (layout != null) {
            layout.removeAllViews();
            adShown = false;
        }
    }

    /**
     * The width is passed in dp: for example 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdaptiveBannerSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, (int) (metrics.widthPixels / metrics.density));
    }

    private int getRandomButtonBackground() {
        // nextInt(5) yields 0 to 4, selecting one of five drawables named bg_ad_bottom_banner_bt0
        // to bt4; getIdentifier returns 0 when a name is not found.
        int btId = new Random().nextInt(5);
        return getResources().getIdentifier(String.format(Locale.ENGLISH, "bg_ad_bottom_banner_bt%d", btId), "drawable", getPackageName());
    }

    private void loadAdaptiveBanner(final RelativeLayout layout) {
        if (layout != null) {
            clearAds(layout);

            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(getAdaptiveBannerSize());
            bannerAdView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Fallback trace: adaptive fails with the flag false, so the smart banner is
                    // tried and the flag becomes true. When smart then fails, mShowAdaptiveBanner
                    // sends it on to the fitted banner, and a fitted failure ends at the native
                    // banner.
                    if (!bannerLoadFailed) {
                        loadSmartBanner(layout);
                    }
                    bannerLoadFailed = true;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLoadFailed = false;
                    showAdView(layout, bannerAdView);
                }
            });

            // When offline no request is made; the flag lets the connectivity receiver call loadAd
            // on this same AdView once the network is back.
            try {
                if (Utilities.checkNetworkConnection(mContext))
                    bannerAdView.loadAd(createAdRequest());
                else
                    bannerLoadFailed = true;
            } catch (Exception e) {
                bannerLoadFailed = true;
            }
        }
    }

    private void loadFittedBanner(final RelativeLayout layout) {
        if (layout != null) {
            clearAds(layout);
            // A short landscape screen, for example 800x480 with a height of 480 px, skips the
            // banner and goes straight to the native layout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && metrics.heightPixels <= 500) {
                loadNativeBanner(layout);
            } else {
                bannerAdView = new AdView(this);
                com.ralrelio.matchinggameanimals.util.Utilities.fitBannerAds(this, bannerAdView);
                bannerAdView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // No guard here: any fitted failure moves to the native banner, which ends
                        // the chain because its own failure loads nothing else.
                        loadNativeBanner(layout);
                        bannerLoadFailed = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerLoadFailed = false;
                        showAdView(layout, bannerAdView);
                    }
                });

                try {
                    if (Utilities.checkNetworkConnection(mContext))
                        bannerAdView.loadAd(createAdRequest());
                    else
                        bannerLoadFailed = true;
                } catch (Exception e) {
                    bannerLoadFailed = true;
                }
            }
        }
    }

    private void loadSmartBanner(final RelativeLayout layout) {
        if (layout != null) {
            clearAds(layout);

            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // When smart was the first choice, the bannerLoadFailed guard allows one move
                    // to the fitted banner. If the flag was already true, for example after an
                    // offline attempt or a retry from the receiver, the chain stops here.
                    if (mShowAdaptiveBanner) {
                        loadFittedBanner(layout);
                    } else {
                        if (!bannerLoadFailed) {
                            loadFittedBanner(layout);
                        }
                    }
                    bannerLoadFailed = true;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLoadFailed = false;
                    showAdView(layout, bannerAdView);
                }
            });

            try {
                if (Utilities.checkNetworkConnection(mContext))
                    bannerAdView.loadAd(createAdRequest());
                else
                    bannerLoadFailed = true;
            } catch (Exception e) {
                bannerLoadFailed = true;
            }
        }
    }

    /**
     * The loader is kept after a load so the connectivity receiver can request again with it;
     * nativeAd is the ad on screen, destroyed when replaced or cleared.
     */
    private AdLoader nativeAdLoader = null;
    private boolean nativeAdLoadFailed = false;
    private NativeAdView nativeAdView = null;
    private NativeAd nativeAd = null;

    private void loadNativeBanner(final RelativeLayout layout) {
        if (layout != null) {
            clearAds(layout);
            nativeAdLoader = new AdLoader.Builder(this, getString(R.string.AD_UNIT_PUBLISHER_ID_NATIVE))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Old native ads must be destroyed, otherwise they leak memory.
                            if (BaseActivity.this.nativeAd != null) {
                                BaseActivity.this.nativeAd.destroy();
                            }

                            // The activity is closing, so the newly loaded ad is destroyed instead
                            // of being attached.
                            if (isFinishing()) {
                                // The nativeAd is destroyed.
                                nativeAd.destroy();
                                return;
                            }

                            // The views are registered before populateNativeAdView runs, because
                            // it reads them back through the NativeAdView getters.
                            BaseActivity.this.nativeAd = nativeAd;
                            NativeAdView adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.unified_nativead_banner, null);
                            registerNativeAdView(adView);
                            populateNativeAdView(nativeAd, adView);
                            nativeAdView = adView;
                            showAdView(layout, adView);
                            nativeAdLoadFailed = false;
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            Log.e("BaseActivity", "The native ad failed to load");
                            nativeAdLoadFailed = true;
                        }
                    }).build();

            // No network means no request; nativeAdLoadFailed makes the connectivity receiver
            // retry with the same loader.
            if (Utilities.checkNetworkConnection(mContext))
                nativeAdLoader.loadAd(createAdRequest());
            else
                nativeAdLoadFailed = true;
        }
    }

    /**
     * Adds the AdMob extra "npa" = "1" to ask for non-personalised ads. Every banner, native and
     * interstitial request is built here, so a changed flag only affects later requests.
     */
    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private void showAdView(final RelativeLayout layout, final View adView) {
        // Only the first ad view reaches the layout until clearAds resets adShown; removeAllViews
        // makes sure the box holds just this ad.
        if (!adShown && layout != null && adView != null) {
            adShown = true;
            layout.setBackgroundColor(adBackgroundColor);
            layout.removeAllViews();
            layout.addView(adView);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The casts expect the native layout to use TextView for the headline and body, Button for the
     * call to action and ImageView for the icon. Price, stars, store and advertiser views are
     * registered but not filled here. A missing icon is set INVISIBLE, so its space is kept.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) adView.getCallToActionView()).setBackgroundResource(getRandomButtonBackground());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The banner layout does not show media content
        adView.getMediaView().setVisibility(View.GONE);
        // setNativeAd comes last, after all registered views hold their content.
        adView.setNativeAd(nativeAd);
    }

    public void registerNativeAdView(NativeAdView adView) {
        // Maps the view ids in R.layout.unified_nativead_banner to the NativeAdView slots;
        // populateNativeAdView depends on these being set first.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    /**
     * Pauses and hides the ad without removing it; INVISIBLE keeps the box's size. Called when a
     * dialog opens and in onPause.
     */
    protected void hideAdMobBanner() {
        try {
            if (bannerAdView != null) {
                bannerAdView.pause();
                bannerAdView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            CatchException.logException(e);
        }

        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counterpart of hideAdMobBanner, called in onResume and when a dialog closes with
     * mRestoreBanner set.
     */
    protected void restoreAdMobBanner() {
        try {
            if (bannerAdView != null) {
                bannerAdView.resume();
                bannerAdView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CatchException.logException(e);
        }

        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while an interstitial is already cached. A failed load schedules a retry after
     * 60 * 1000 = 60000 ms, and a success cancels it. Offline or on an exception only the flag is
     * set, leaving the retry to the connectivity receiver.
     */
    protected void loadInterstitial() {
        if (mInterstitial == null) {
            try {
                if (Utilities.checkNetworkConnection(mContext)) {
                    reloadHandler.removeCallbacks(loadInterstitialRunnable);
                    InterstitialAd.load(this, getString(R.string.AD_UNIT_PUBLISHER_ID_FULL_SCREEN_BANNER), createAdRequest(),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    mInterstitial = interstitialAd;
                                    interstitAdLoadFailed = false;
                                    reloadHandler.removeCallbacks(loadInterstitialRunnable);
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    mInterstitial = null;
                                    interstitAdLoadFailed = true;
                                    reloadHandler.postDelayed(loadInterstitialRunnable, 60 * 1000);
                                }
                            });
                } else {
                    interstitAdLoadFailed = true;
                }
            } catch (Exception e) {
                interstitAdLoadFailed = true;
            }
        }
    }

    /**
     * With a cached interstitial and transition ads on, the ad is shown first and the target
     * activity starts only after it is dismissed or fails to show; otherwise it starts at once.
     */
    protected void showInterstitialAndStartActivity(final Intent intent, final int requestCode) {
        if (!mRemoveAds && mShowTransitionInterstitial && mInterstitial != null) {
            mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    loadInterstitial();
                    // The activity's language is applied to mContext again before the next
                    // activity is launched.
                    LocaleManager.updateConfig(mContext, mLang);
                    startActivityForResult(intent, requestCode);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mInterstitial = null;
                    loadInterstitial();
                    LocaleManager.updateConfig(mContext, mLang);
                    startActivityForResult(intent, requestCode);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // The cached reference is cleared once the ad is on screen, so it is not shown
                    // a second time; the next one is requested on dismissal.
                    mInterstitial = null;
                }
            });

            mInterstitial.show(this);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    protected void toastBottom(int resId) {
        // The previous toast is cancelled so only one custom toast is visible at a time.
        if (toast != null)
            toast.cancel();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getString(resId));

        toast = new Toast(getApplicationContext());
        // BOTTOM (0x50) and CENTER_HORIZONTAL (0x01) share no bits, so adding them gives the same
        // value as OR; the toast sits 100 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setView(layout);
        toast.show();
    }

    protected void toastTop(int resId) {
        if (toast != null)
            toast.cancel();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getString(resId));

        toast = new Toast(getApplicationContext());
        // Same layout as toastBottom, placed 150 px below the top edge.
        toast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.setView(layout);
        toast.show();
    }

    protected void toastBottom(String msg) {
        if (toast != null)
            toast.cancel();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setView(layout);
        toast.show();
    }

    protected void toastTop(String msg) {
        if (toast != null)
            toast.cancel();

        // Unlike the other variants, a null or empty message shows nothing, though the previous
        // toast is still cancelled.
        if (msg != null && !msg.equals("")) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(msg);

            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Shows a non-cancellable error dialog and hides the banner while it is open. With
     * enableRetry, Try again downloads the currently selected language again with the same
     * talkMode and leaves mRestoreBanner as it was; Cancel and OK set it so the banner returns on
     * dismiss. If building or showing the dialog throws, the banner is restored right away.
     */
    public void showErrorDialog(int msg, final boolean enableRetry, final int talkMode) {
        AlertDialog.Builder alertDialogBuilder;
        try {
            alertDialogBuilder = com.ralrelio.matchinggameanimals.util.Utilities.createThemedAlertDialog(mContext);
            alertDialogBuilder.setTitle(R.string.errorMessageTitle);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);

            if (enableRetry) {
                alertDialogBuilder.setPositiveButton(R.string.buttonTryAgain,new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        downloadFile(mLanguages.langList.get(mLanguages.selectedItem), talkMode);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.buttonCancel,new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int which) {
                        mRestoreBanner = true;
                        dialog.dismiss();
                    }
                });
            } else {
                alertDialogBuilder.setPositiveButton(R.string.buttonOK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,int which) {
                                mRestoreBanner = true;
                                dialog.dismiss();
                            }
                        });
            }
            hideAdMobBanner();
            mModelessDialog = alertDialogBuilder.create();
            mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog)
                {
                    mModelessDialog = null;
                    setMuteButton();
                    if (mRestoreBanner)
                        restoreAdMobBanner();
                }
            });

            mModelessDialog.setOwnerActivity(this);
            mModelessDialog.show();
        } catch (Exception e) {
            CatchException.logException(e);
            mModelessDialog = null;
            restoreAdMobBanner();
        }
    }

    /**
     * A child activity may return its volume under "playerVolume"; -1, the default for an absent
     * key, leaves the volume unchanged. The language is reapplied, and the sound toggle and mute
     * button are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocaleManager.updateConfig(mContext, mLang);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle!=null && mVolumeControl!=null) {
                int n = bundle.getInt("playerVolume", -1);
                if(n!= -1) {mVolumeControl.setPlayerVolume(n);}
            }
        }

        mVolumeControl.updateSwitchButton();
        setMuteButton();
    }

    /**
     * Rebuilds all ads only when the stored flag differs from the cached one, so the new
     * personalisation choice reaches new requests.
     */
    public void switchAdsPersonalization() {
        boolean nonPersonalizedAdsStatus = getNonPersonalizationAdsStatus(mContext);
        if (nonPersonalizedAdsStatus != nonPersonalizedAds) {
            nonPersonalizedAds = nonPersonalizedAdsStatus;
            createAds(mShowTransitionInterstitial);
        }
    }

    /**
     * The mute toggle's checked state comes from VolumeControl.refreshMute; screens without
     * R.id.mute are skipped.
     */
    public void setMuteButton() {
        ToggleButton toggleMute = (ToggleButton)findViewById(R.id.mute);
        if (toggleMute != null)
            toggleMute.setChecked(mVolumeControl.refreshMute());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Metrics are refreshed so the next adaptive or fitted banner is sized for the new
        // orientation. Ads are cleared here and nothing in this method loads them again.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LocaleManager.updateConfig(mContext, newConfig);
        RelativeLayout adViewLowerBox = (RelativeLayout) findViewById(adLayoutId);
        clearAds(adViewLowerBox);
        if (mModelessDialog != null) {
            try {
                // Dismissing runs the dialog's dismiss listener, which also clears the field and
                // may restore the banner.
                mModelessDialog.dismiss();
                mModelessDialog = null;
            } catch (Exception e) {
                CatchException.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // mLang is already set by attachBaseContext, which runs before onCreate.
        LocaleManager.setLayoutDirection(BaseActivity.this, mLang);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // All ad and talk settings come from extras of the launching intent, each defaulting to
        // off or none when absent.
        mRemoveAds = getIntent().getBooleanExtra("paid", false);
        mTalkSet = getIntent().getIntExtra("talkSet", SPEAK_NAME_NONE);
        mShowTransitionInterstitial = getIntent().getBooleanExtra("showTransInterstitial", false);
        mShowBannerAds = getIntent().getBooleanExtra("showBannerAds", false);
        mChangeSmartBannerToBanner = getIntent().getBooleanExtra("changeSmartBannerToBanner", false);
        mChangeSmartBannerToNativeBanner = getIntent().getBooleanExtra("changeSmartBannerToNativeBanner", false);
        mShowAdaptiveBanner = getIntent().getBooleanExtra("showAdaptiveBanner", false);
        nonPersonalizedAds = getNonPersonalizationAdsStatus(getApplicationContext());

        mVolumeControl = new VolumeControl(mContext, false);
        if (savedInstanceState != null) {
            // Restores the volume saved in onSaveInstanceState, using 100 if the key is missing.
            mVolumeControl.setPlayerVolume(savedInstanceState.getInt("playerVolume", 100));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same "playerVolume" key that onCreate reads back.
        savedInstanceState.putInt("playerVolume", mVolumeControl.getPlayerVolume());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RelativeLayout adViewLowerBox = (RelativeLayout) findViewById(adLayoutId);
        // Destroys the banner and native ad so they do not outlive the activity.
        clearAds(adViewLowerBox);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() { //stopping the game
        super.onStop();

        // Cancels the pending interstitial retry and any toast when the screen is no longer
        // visible.
        reloadHandler.removeCallbacks(loadInterstitialRunnable);
        if(toast!=null) toast.cancel();
    }

    @Override
    protected void onResume() {//Resuming the game
        super.onResume();

        // Registered here and unregistered in onPause, so connectivity and headset events are only
        // handled while the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        this.registerReceiver(connectivityReceiver, filter);

        // The banner hidden in onPause is shown again here.
        hideSystemUI();
        setMuteButton();
        restoreAdMobBanner();
    }

    /**
     * When the network is available, every ad load marked as failed is retried: the banner reuses
     * its existing AdView, the native ad its stored loader, and the interstitial goes through
     * loadInterstitial. A headset plug or unplug refreshes the mute button.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Utilities.checkNetworkConnection(context)) {
                    if (bannerAdView != null) {
                        if (bannerLoadFailed) {
                            try {
                                bannerAdView.loadAd(createAdRequest());
                            } catch (Exception e) {
                                bannerLoadFailed = true;
                            }
                        }
                    }

                    if (nativeAdLoader != null) {
                        if (nativeAdLoadFailed) {
                            try {
                                nativeAdLoader.loadAd(createAdRequest());
                            } catch (Exception e) {
                                nativeAdLoadFailed = true;
                            }
                        }
                    }

                    if (interstitAdLoadFailed) {
                        loadInterstitial();
                    }
                }
            }
            if(intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                setMuteButton();
            }
        }
    };

    @Override
    protected void onPause() {//Pausing the game
        super.onPause();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and the error logged.
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            CatchException.logException(e);
        }

        hideAdMobBanner();
    }

    /**
     * Volume keys are passed to VolumeControl and consumed by returning true; every other key gets
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mVolumeControl.controlSysVolume(AudioManager.ADJUST_RAISE, true, false);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVolumeControl.controlSysVolume(AudioManager.ADJUST_LOWER, true, false);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; it is run again on each
     * resume and focus change so the full-screen layout is restored after dialogs or other
     * windows.
     */
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(11)
    protected void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        if(decorView != null) {
            decorView.setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        }

        try {
            String packageName = new String(Base64.decode("Y29tLmRyZWFtc3R1ZGlvLm1hdGNoaW5nZ2FtZWFuaW1hbHM=\n", Base64.DEFAULT), "UTF-8");

            // Crash after a random delay when running under a different package name
            if (!getPackageName().contentEquals(packageName)) {
                Handler handler = new Handler();
                // The delay is 5000 plus 0 to 4999 ms, so 5 to just under 10 seconds.
                int sec =  5000 + new Random().nextInt(5000);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        throw new NullPointerException();
                    }
                }, sec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }

    /**
     * Stores the status under the current language code; apply writes in the background.
     */
    protected void setPronunStatusSharedPreferences(int pronunStatus) {
        SharedPreferences.Editor prefsChanger = this.preferences.edit();
        prefsChanger.putInt(mLang, pronunStatus);
        prefsChanger.apply();
    }

    /**
     * Looks up the language by code and country. Pronunciation counts as downloaded only when the
     * stored status equals that language's pronunVer: a stored 2 with pronunVer 3 means a new file
     * is needed. An unknown language turns off all three flags.
     */
    protected void lectorStatusUpdate() {
        int pos = mLanguages.checkLanguagePosition(mLang, mCountry);
        if (pos != -1) {
            mIsSpeaker = mLanguages.langList.get(pos).langSound;
            int pronunStatus = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(mLang, PRONUNCIATION_NONE);

            mIsExternalPronunciation = mLanguages.langList.get(pos).mustDownload;
            mIsExternalPronunciationDownloaded =  (pronunStatus == mLanguages.langList.get(pos).pronunVer);
        } else {
            mIsSpeaker = false;
            mIsExternalPronunciation = false;
            mIsExternalPronunciationDownloaded = false;
        }
    }

    /**
     * The say button is shown only for languages with sound. It is selected when the talk mode is
     * SPEAK_NAME_FIRST and, for languages whose sound must be downloaded, that file is current.
     */
    protected void updateSayButton() {
        lectorStatusUpdate();

        ToggleButton toggleSay = (ToggleButton)findViewById(R.id.button_say);
        if (mIsSpeaker) {
            toggleSay.setVisibility(View.VISIBLE);
            toggleSay.setSelected(mIsExternalPronunciation ? (mTalkSet == SPEAK_NAME_FIRST && mIsExternalPronunciationDownloaded) : (mTalkSet == SPEAK_NAME_FIRST));
        } else {
            toggleSay.setVisibility(View.GONE);
        }
    }

    protected void downloadFile(LanguagesBase.language lang, int talkMode) {
        String downloadURL;
        String downloadPath;
        String filename;

        // Offline gives a retryable error; too little free space gives an error without retry.
        if (!Utilities.checkNetworkConnection(mContext))
            showErrorDialog(R.string.noInternetConn, true, talkMode);
        else {
            if (getFilesDir().getFreeSpace() < MIN_SPACE_VALUE) {
                showErrorDialog(R.string.insuficientMemory, false, DO_NOTHING);
            } else {
                downloadPath = getFilesDir().toString() + "/";
                // The file name comes from the downloadFileName format, the language code and the
                // version cast to byte, which is unchanged from 0 to 127 but wraps above that, for
                // example 200 becomes -56. The URL is the server prefix plus this name, and the
                // file goes into the app's files directory.
                filename = String.format(Locale.ENGLISH, getString(R.string.downloadFileName),lang.langListLocale.getLanguage(),(byte)lang.pronunVer);
                downloadURL = getString(R.string.downloadServerUrl) + filename;
                new FileDownloadTask(mContext, talkMode, (byte)lang.pronunVer).execute(downloadURL, downloadPath, filename);
            }
        }
    }

    /**
     * Asks whether to download the pronunciation file. Yes clears mRestoreBanner so the banner
     * stays hidden and starts the download; No stores PRONUNCIATION_DISCARDED for the current
     * language. Any other dismissal restores the banner, because the flag is reset to true at the
     * start.
     */
    protected void showQuestionDownloadDlg(final LanguagesBase.language lang, final int talkMode) {
        mRestoreBanner = true;
        AlertDialog.Builder alertDialogBuilder = com.ralrelio.matchinggameanimals.util.Utilities.createThemedAlertDialog(mContext);
        alertDialogBuilder.setMessage(getString(R.string.downloadQuestion));
        alertDialogBuilder
                .setPositiveButton(R.string.yesBtnTxt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mRestoreBanner = false;
                        dialog.dismiss();
                        downloadFile(lang, talkMode);
                    }
                })
                .setNegativeButton(R.string.noBtnTxt,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setPronunStatusSharedPreferences(PRONUNCIATION_DISCARDED);
                        dialog.dismiss();
                    }
                });

        hideAdMobBanner();
        mModelessDialog = alertDialogBuilder.create();
        mModelessDialog.setOwnerActivity(this);
        mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog)
            {
                mModelessDialog = null;
                setMuteButton();
                if (mRestoreBanner)
                    restoreAdMobBanner();
            }
        });

        mModelessDialog.show();
    }

    /**
     * Uses the currently selected language. If its sound must be downloaded and the stored status
     * is not its current version, for example 255 after a refusal, talk is set to none and the
     * download question is shown. Otherwise the talk mode flips between none and first, is saved
     * under "talkSet" and the say button is refreshed.
     */
    public void showTalkOptionDialog() {
        LanguagesBase.language lang = mLanguages.langList.get(mLanguages.selectedItem);
        int pronunStatus = preferences.getInt(mLang, PRONUNCIATION_NONE);
        if (lang.mustDownload && (pronunStatus == PRONUNCIATION_NONE || pronunStatus == PRONUNCIATION_DISCARDED || pronunStatus != lang.pronunVer)) {
            mTalkSet = SPEAK_NAME_NONE;
            showQuestionDownloadDlg(lang, SHOW_TALK_OPTIONS_DLG);
        } else {
            if (mTalkSet == SPEAK_NAME_NONE) {
                mTalkSet = SPEAK_NAME_FIRST;
            } else {
                mTalkSet = SPEAK_NAME_NONE;
            }
            //Save the current settings to local
            SharedPreferences.Editor prefsChanger = preferences.edit();
            prefsChanger.putInt("talkSet", mTalkSet);
            prefsChanger.apply();

            updateSayButton();
        }
    }
}
