/*
 * Loads one native ad through the Google Mobile Ads library and turns it into a CampaignEx that
 * the SDK listener receives. init reads the context, placement id, ad type and image-URL flag from
 * its varargs. loadAd then checks that the library is present, registers loaded-ad listeners for
 * the requested formats and starts the request. Each loaded ad replaces the shared campaign and
 * campaigns fields, is optionally timed through a LoadReporter, and is delivered either as a plain
 * list or wrapped in a CampaignUnit, depending on listMode. registerView later binds the stored
 * native ad object to a matching library ad view.
 */
package com.mobvista.msdk.base.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mobvista.msdk.base.common.report.LoadReporter;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.CampaignUnit;
import com.mobvista.msdk.out.NativeAdSource;
import com.mobvista.msdk.out.NativeLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls are expected in the order init, then optionally setReporter, then loadAd. registerView
 * expects a CampaignEx whose sub type and native ad were set by one of the load callbacks below.
 */
public class AdMobNativeLoader implements NativeAdSource {
	/**
	 * Log tag passed to LogUtil for the exception message in loadAd and the missing-library
	 * warning in init.
	 */
	public static final String TAG = "b";
	/**
	 * Most recently built campaign; every loaded-ad callback overwrites it, and onAdOpened passes
	 * it to onAdClick, so it is null until the first ad arrives.
	 */
	private CampaignEx campaign;
	private String placementId;
	/**
	 * Set by loadAd and nulled by clearCallback; deliveries read it through getCallback at the
	 * moment they fire, so clearing it silences later results of a request already in flight.
	 */
	private NativeLoadListener callback;
	/**
	 * Selects the delivery shape: 0 calls onAdLoaded with a list, 1 calls onUnitAdLoaded with one
	 * CampaignUnit, and any other value delivers no loaded ad at all.
	 */
	private int listMode;
	private Context context;
	private AdLoader adLoader;
	private AdLoader.Builder loaderBuilder;
	/**
	 * Format selector from init: "both", "admob_type" or "admob_content"; loadAd replaces a null
	 * or empty value with "both".
	 */
	private String adType;
	private LoadReporter reporter;

	/**
	 * Passed to NativeAdOptions in loadAd; when true the library is asked for image URLs rather
	 * than downloaded images, so drawables may be missing, and the mapping copies only non-null
	 * drawables.
	 */
	private boolean returnImageUrls = false;
	/**
	 * Recorded only when a reporter exists at loadAd time; callbacks subtract it from the current
	 * time, e.g. start 1000 and arrival at 1350 reports the duration string "350".
	 */
	private long requestStartTime;
	/**
	 * Replaced on each loaded ad by a new list holding just that one campaign; in listMode 1 this
	 * same list is handed to the CampaignUnit.
	 */
	public List<CampaignEx> campaigns;
    /**
     * Probes two library classes by name and returns true only when both load; init uses it to
     * refuse setup when the library is absent.
     */
    private static boolean isGmsAvailable(){
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            Class.forName("com.google.android.gms.ads.formats.NativeCustomTemplateAd");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
	/**
	 * The anonymous listeners call this instead of capturing the argument, so they see whatever
	 * listener is current when the result arrives.
	 */
	public final NativeLoadListener getCallback() {
        return callback;
    }
	/**
	 * Must be set before loadAd for the start time to be captured; loadAd then sets source type 6,
	 * and each loaded ad sets the duration and status 1 and calls report.
	 */
	public final void setReporter(LoadReporter reporter) {
		this.reporter = reporter;
	}

    /**
     * Does nothing for this source.
     */
    @Override
    public void unregisterView(Campaign campaign, View view) {

    }

    /**
     * Does nothing for this source; the extra view list is ignored.
     */
    @Override
    public void unregisterView(Campaign campaign, View view, List<View> viewList) {

    }

    /**
     * Binds the stored native ad to the view only when sub type, ad class and view class all
     * match; any mismatch leaves the view untouched without an error. The class probe runs first
     * so a missing library is reported through the listener before any library type is touched.
     */
    @Override
    public void registerView(Campaign campaign, View view) {
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            Class.forName("com.google.android.gms.ads.formats.NativeCustomTemplateAd");
        } catch (ClassNotFoundException e) {
            if (callback != null) {
                callback.onAdLoadError("ClassNotFound:com.google.android.gms.ads.*, is google play service added to your project?");
            }
            return;
        }
        // A Campaign that is not a CampaignEx makes this cast throw ClassCastException.
        CampaignEx campaignEx = (CampaignEx) campaign;
        // "admob_type" pairs with NativeAppInstallAd and NativeAppInstallAdView; a campaign built
        // by a content listener carries "admob_content" and needs a NativeContentAdView instead.
        if ("admob_type".equals(campaignEx.getSubType())) {
            if (campaignEx.getNativead() instanceof NativeAppInstallAd) {
                NativeAppInstallAd ad = (NativeAppInstallAd) campaignEx.getNativead();
                if (view instanceof NativeAppInstallAdView) {
                    ((NativeAppInstallAdView) view).setNativeAd(ad);
                }
            }
        } else {
            if ("admob_content".equals(campaignEx.getSubType())) {
                if (campaignEx.getNativead() instanceof NativeContentAd) {
                    NativeContentAd ad = (NativeContentAd) campaignEx.getNativead();
                    if (view instanceof NativeContentAdView) {
                        ((NativeContentAdView) view).setNativeAd(ad);
                    }
                }
            }

        }
    }

    /**
     * The view list is ignored; binding depends only on the main view's type.
     */
    @Override
    public void registerView(Campaign campaign, View view, List<View> viewList) {
        registerView(campaign, view);
    }


    /**
     * Returns true once the request is issued, not when an ad arrives; results come later through
     * the listener. Returns false when the library is missing or any setup step throws, after
     * telling the listener if one is set.
     */
    @Override
	public boolean loadAd(NativeLoadListener callback) {
		// Stored before the class probe so even that early failure reaches the new listener.
		this.callback = callback;
        try {
            try {
                Class.forName("com.google.android.gms.ads.AdLoader");
                Class.forName("com.google.android.gms.ads.formats.NativeCustomTemplateAd");
            } catch (ClassNotFoundException e) {
                if (this.callback != null) {
                    this.callback.onAdLoadError("ClassNotFound:com.google.android.gms.ads.*, is google play service added to your project?");
                }
                return false;
            }
            // Uses the context and placement id stored by init, so init must have succeeded before
            // this call.
            this.loaderBuilder = new AdLoader.Builder(context,
                    placementId);

            // A null or empty type falls back to "both", requesting either format.
            if (TextUtils.isEmpty(adType)) {
                adType = "both";
            }

            // Starts timing only with a reporter present; without one, no duration is recorded or
            // reported.
            if (reporter != null) {
                requestStartTime = System.currentTimeMillis();
                reporter.setSourceType(6);
            }
            // "both" registers both format listeners on one builder, so whichever format the
            // server returns gets mapped. A value other than the three known ones registers
            // neither format listener, though the ad listener and request below still run.
            if ("both".equals(adType)) {
                this.loaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // A null ad with a listener set is reported as a data error and nothing is
                        // mapped.
                        if (ad == null && getCallback() != null) {
                            getCallback().onAdLoadError("admob data error.");
                            return;
                        }

                        // Reports success with the elapsed milliseconds as a string before the ad
                        // is mapped.
                        if (reporter != null) {
                            String timeStr = ((System.currentTimeMillis() - requestStartTime)) + "";
                            reporter.setDuration(timeStr);
                            reporter.setStatus(1);
                            reporter.report();
                        }

                        // Two one-element lists: the local one goes to onAdLoaded, the field one
                        // backs the CampaignUnit.
                        ArrayList campaigns = new ArrayList();
                        AdMobNativeLoader.this.campaigns = new ArrayList<>();
                        AdMobNativeLoader.this.campaign = new CampaignEx();
                        // Only the first image is used; a null list, an empty list or a null first
                        // entry gives a null image URL.
                        AdMobNativeLoader.this.campaign.setImageUrl(ad.getImages() == null || ad.getImages().size() == 0 ||
                                ad.getImages().get(0) == null
                                ? null : ad.getImages().get(0).getUri().toString());
                        AdMobNativeLoader.this.campaign.setAdCall(ad.getCallToAction() == null
                                ? null : ad.getCallToAction().toString());

                        // Icon URL is null when there is no icon or the icon has no URI.
                        AdMobNativeLoader.this.campaign.setIconUrl(ad.getIcon() == null ||
                                ad.getIcon().getUri() == null ? null : ad.getIcon().getUri().toString());

                        // Drawables are copied only when the library supplied them, which may not
                        // happen when image URLs were requested.
                        if (ad.getIcon() != null && ad.getIcon().getDrawable() != null) {
                            AdMobNativeLoader.this.campaign.setIconDrawable(ad.getIcon().getDrawable());
                        }

                        if (ad.getImages() != null && ad.getImages().size() > 0 &&
                                ad.getImages().get(0) != null &&
                                ad.getImages().get(0).getDrawable() != null) {
                            AdMobNativeLoader.this.campaign.setBigDrawable(ad.getImages().get(0).getDrawable());
                        }

                        AdMobNativeLoader.this.campaign.setAppName(ad.getHeadline() == null ? null : ad.getHeadline().toString());
                        AdMobNativeLoader.this.campaign.setAppDesc(ad.getBody() == null ? null : ad.getBody().toString());
                        // Type 6 and template 2 are fixed values stamped on every campaign this
                        // loader builds.
                        AdMobNativeLoader.this.campaign.setType(6);
                        AdMobNativeLoader.this.campaign.setNativead(ad);
                        AdMobNativeLoader.this.campaign.setRating(ad.getStarRating());
                        AdMobNativeLoader.this.campaign.setTemplate(2);
                        campaigns.add(campaign);
                        AdMobNativeLoader.this.campaigns.add(campaign);
                        // The sub type is what registerView later checks to pick
                        // NativeAppInstallAdView.
                        AdMobNativeLoader.this.campaign.setSubType("admob_type");
                        // Mode 0 hands over the plain list; mode 1 wraps the shared list in one
                        // CampaignUnit with template 2.
                        if (getCallback() != null && listMode == 0) {
                            getCallback().onAdLoaded(campaigns);
                        } else if (getCallback() != null && listMode == 1) {
                            CampaignUnit unitCampaign = new CampaignUnit();
                            unitCampaign.setCampaigns(AdMobNativeLoader.this.campaigns);
                            unitCampaign.setTemplate(2);
                            List<CampaignUnit> adCampaignList = new ArrayList();
                            adCampaignList.add(unitCampaign);
                            getCallback().onUnitAdLoaded(adCampaignList);
                        }
                    }
                });
                // Content ads expose a logo rather than an icon, so the logo fills the icon URL
                // and icon drawable.
                this.loaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    public final void onContentAdLoaded(NativeContentAd ad) {
                        if (ad == null && getCallback() != null) {
                            getCallback().onAdLoadError("admob data error.");
                            return;
                        }

                        if (reporter != null) {
                            String timeStr = ((System.currentTimeMillis() - requestStartTime)) + "";
                            reporter.setDuration(timeStr);
                            reporter.setStatus(1);
                            reporter.report();
                        }


                        List<Campaign> campaigns = new ArrayList();
                        AdMobNativeLoader.this.campaigns = new ArrayList<>();
                        AdMobNativeLoader.this.campaign = new CampaignEx();
                            // If any of these getters throws, the stack trace is printed and the
                            // partly filled campaign is still delivered.
                            try{
                            AdMobNativeLoader.this.campaign.setAdCall(ad.getCallToAction() == null
                                    ? null : ad.getCallToAction().toString());
                                AdMobNativeLoader.this.campaign.setIconUrl(ad.getLogo() == null ||
                                        ad.getLogo().getUri() == null ? null : ad.getLogo().getUri().toString());

                        AdMobNativeLoader.this.campaign.setAppName(ad.getHeadline() == null ? null : ad.getHeadline().toString());
                        AdMobNativeLoader.this.campaign.setAppDesc(ad.getBody() == null ? null : ad.getBody().toString());
                        AdMobNativeLoader.this.campaign.setImageUrl(ad.getImages() == null || ad.getImages().size() == 0 ||
                                ad.getImages().get(0) == null ||
                                ad.getImages().get(0).getUri() == null
                                ? null : ad.getImages().get(0).getUri().toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        // The logo drawable is copied only when both the logo and its drawable
                        // exist.
                        if (ad.getLogo() != null) {
                            if (ad.getLogo().getDrawable() != null) {
                                AdMobNativeLoader.this.campaign.setIconDrawable(ad.getLogo().getDrawable());
                            }
                        }
                        if (ad.getImages() != null && ad.getImages().size() > 0 &&
                                ad.getImages().get(0).getDrawable() != null) {
                            AdMobNativeLoader.this.campaign.setBigDrawable(ad.getImages().get(0).getDrawable());
                        }
                        AdMobNativeLoader.this.campaign.setType(6);
                        AdMobNativeLoader.this.campaign.setTemplate(2);
                        AdMobNativeLoader.this.campaign.setNativead(ad);
                        campaigns.add(AdMobNativeLoader.this.campaign);
                        AdMobNativeLoader.this.campaigns.add(AdMobNativeLoader.this.campaign);
                        // Marks the campaign so registerView binds it to a NativeContentAdView.
                        AdMobNativeLoader.this.campaign.setSubType("admob_content");
                        if (getCallback() != null && listMode == 0) {
                            getCallback().onAdLoaded(campaigns);
                        } else if (getCallback() != null && listMode == 1) {
                            // Mode 1 wraps the shared single-entry list in one CampaignUnit for
                            // onUnitAdLoaded.
                            CampaignUnit unitCampaign = new CampaignUnit();
                            unitCampaign.setCampaigns(AdMobNativeLoader.this.campaigns);
                            List<CampaignUnit> adCampaignList = new ArrayList<>();
                            adCampaignList.add(unitCampaign);
                            getCallback().onUnitAdLoaded(adCampaignList);
                        }
                    }
                });
            } else if ("admob_type".equals(this.adType)) {
                // App-install only: content ads are not requested, and the mapping matches the
                // app-install branch of "both".
                this.loaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        if (ad == null && getCallback() != null) {
                            getCallback().onAdLoadError("admob data error.");
                            return;
                        }

                        if (reporter != null) {
                            String timeStr = ((System.currentTimeMillis() - requestStartTime)) + "";
                            reporter.setDuration(timeStr);
                            reporter.setStatus(1);
                            reporter.report();
                        }

                        ArrayList campaigns = new ArrayList();
                        AdMobNativeLoader.this.campaigns = new ArrayList<>();
                        AdMobNativeLoader.this.campaign = new CampaignEx();
                        // Unlike the "both" branch, a first image with a null URI also yields a
                        // null image URL here.
                        AdMobNativeLoader.this.campaign.setImageUrl(ad.getImages() == null || ad.getImages().size() == 0 ||
                                ad.getImages().get(0) == null ||
                                ad.getImages().get(0).getUri() == null
                                ? null : ad.getImages().get(0).getUri().toString());
                        AdMobNativeLoader.this.campaign.setAdCall(ad.getCallToAction() == null
                                ? null : ad.getCallToAction().toString());
                        AdMobNativeLoader.this.campaign.setIconUrl(ad.getIcon() == null ||
                                ad.getIcon().getUri() == null ? null : ad.getIcon().getUri().toString());
                        AdMobNativeLoader.this.campaign.setAppName(ad.getHeadline() == null ? null : ad.getHeadline().toString());
                        AdMobNativeLoader.this.campaign.setAppDesc(ad.getBody() == null ? null : ad.getBody().toString());
                        if (ad.getIcon() != null && ad.getIcon().getDrawable() != null)
                            AdMobNativeLoader.this.campaign.setIconDrawable(ad.getIcon().getDrawable());
                        if (ad.getImages() != null && ad.getImages().size() > 0 &&
                                ad.getImages().get(0) != null &&
                                ad.getImages().get(0).getDrawable() != null) {
                            AdMobNativeLoader.this.campaign.setBigDrawable(ad.getImages().get(0).getDrawable());
                        }
                        AdMobNativeLoader.this.campaign.setRating(ad.getStarRating());
                        AdMobNativeLoader.this.campaign.setType(6);
                        AdMobNativeLoader.this.campaign.setNativead(ad);
                        AdMobNativeLoader.this.campaign.setRating(ad.getStarRating());
                        AdMobNativeLoader.this.campaign.setTemplate(2);
                        campaigns.add(campaign);

                        AdMobNativeLoader.this.campaigns.add(campaign);
                        // Sub type set after the campaign is in both lists; the lists hold the
                        // same object, so they see the change.
                        AdMobNativeLoader.this.campaign.setSubType("admob_type");
                        if (getCallback() != null && listMode == 0) {
                            getCallback().onAdLoaded(campaigns);
                        } else if (getCallback() != null && listMode == 1) {
                            CampaignUnit unitCampaign = new CampaignUnit();
                            unitCampaign.setCampaigns(AdMobNativeLoader.this.campaigns);
                            List<CampaignUnit> adCampaignList = new ArrayList<>();
                            adCampaignList.add(unitCampaign);
                            getCallback().onUnitAdLoaded(adCampaignList);
                        }
                    }
                });
            } else if ("admob_content".equals(this.adType)) {
                // Content only: app-install ads are not requested, and the logo stands in for the
                // icon.
                this.loaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    public final void onContentAdLoaded(NativeContentAd ad) {
                        if (ad == null && getCallback() != null) {
                            getCallback().onAdLoadError("admob data error.");
                            return;
                        }

                        if (reporter != null) {
                            String timeStr = ((System.currentTimeMillis() - requestStartTime)) + "";
                            reporter.setDuration(timeStr);
                            reporter.setStatus(1);
                            reporter.report();
                        }

                        List campaigns = new ArrayList();
                        AdMobNativeLoader.this.campaigns = new ArrayList<>();
                        AdMobNativeLoader.this.campaign = new CampaignEx();
                        AdMobNativeLoader.this.campaign.setImageUrl(ad.getImages() == null || ad.getImages().size() == 0 ||
                                ad.getImages().get(0) == null ||
                                ad.getImages().get(0).getUri() == null
                                ? null : ad.getImages().get(0).getUri().toString());
                        AdMobNativeLoader.this.campaign.setAdCall(ad.getCallToAction() == null
                                ? null : ad.getCallToAction().toString());
                        AdMobNativeLoader.this.campaign.setIconUrl(ad.getLogo() == null ||
                                ad.getLogo().getUri() == null ? null : ad.getLogo().getUri().toString());
                        AdMobNativeLoader.this.campaign.setAppName(ad.getHeadline() == null ? null : ad.getHeadline().toString());
                        AdMobNativeLoader.this.campaign.setAppDesc(ad.getBody() == null ? null : ad.getBody().toString());
                        AdMobNativeLoader.this.campaign.setType(6);
                        AdMobNativeLoader.this.campaign.setNativead(ad);
                        // Content ads are mapped with a fixed rating of 0.0.
                        AdMobNativeLoader.this.campaign.setRating(0.0);
                        if (ad.getLogo() != null && ad.getLogo().getDrawable() != null)
                            AdMobNativeLoader.this.campaign.setIconDrawable(ad.getLogo().getDrawable());
                        if (ad.getImages() != null && ad.getImages().size() > 0 &&
                                ad.getImages().get(0) != null &&
                                ad.getImages().get(0).getDrawable() != null) {
                            AdMobNativeLoader.this.campaign.setBigDrawable(ad.getImages().get(0).getDrawable());
                        }
                        AdMobNativeLoader.this.campaign.setTemplate(2);
                        AdMobNativeLoader.this.campaign.setSubType("admob_content");
                        campaigns.add(campaign);
                        AdMobNativeLoader.this.campaigns.add(campaign);
                        // Same delivery rule as the other listeners: 0 for a list, 1 for a single
                        // CampaignUnit.
                        if (getCallback() != null && listMode == 0) {
                            getCallback().onAdLoaded(campaigns);
                        } else if (getCallback() != null && listMode == 1) {
                            CampaignUnit unitCampaign = new CampaignUnit();
                            unitCampaign.setCampaigns(AdMobNativeLoader.this.campaigns);
                            List<CampaignUnit> adCampaignList = new ArrayList<>();
                            adCampaignList.add(unitCampaign);
                            getCallback().onUnitAdLoaded(adCampaignList);
                        }
                    }
                });
            }

            // Shared by all formats: an opened ad is reported as a click on the most recent
            // campaign, and a failed load passes the library's error code in the message, e.g.
            // code 3 gives "admob load error 3".
            this.loaderBuilder.withAdListener(new AdListener() {
                public final void onAdOpened() {
                    super.onAdOpened();
                    if (getCallback() != null) {
                        getCallback().onAdClick(campaign);
                    }
                }

                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (getCallback() != null) {
                        getCallback().onAdLoadError("admob load error " + errorCode);
                    }
                }
            });

            // Carries the image-URL flag from init into the request.
            NativeAdOptions vo = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(returnImageUrls).build();
            this.loaderBuilder.withNativeAdOptions(vo);
            // Building and loading happen last, after every listener and option is attached to the
            // builder.
            this.adLoader = this.loaderBuilder.build();
            // Sends a default request with no targeting or extras.
            this.adLoader.loadAd(new PublisherAdRequest.Builder().build());
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            if(callback != null){
                callback.onAdLoadError("admob crash nothing reason");
            }
            return false;
        }
		return true;
	}

	/**
	 * Expects the varargs in the order Context, placement id String, ad type String, Boolean
	 * image-URL flag.
	 */
	@Override
	public boolean init(Object... objects) {
        try {
            // Refuses setup with a warning when the library classes cannot be found.
            if(!isGmsAvailable()){
                LogUtil.warn(TAG, "Try to load ad from \"google play service\" but google play service not found.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
			// Fields are assigned in order, so a bad later element leaves earlier fields already
			// set when false is returned.
			context = (Context) objects[0];
			placementId = (String) objects[1];
			adType = (String) objects[2];
            // Fewer than four elements, a wrong type or a null Boolean throws here and is turned
            // into false by the catch.
            returnImageUrls = (Boolean) objects[3];
            // Succeeds only with a non-empty placement id; a null or empty id returns false even
            // though the other fields are stored.
            return !TextUtils.isEmpty(placementId);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Later results and click events are dropped until loadAd stores a new listener.
	 */
	public final void clearCallback() {
		callback = null;
	}
}
