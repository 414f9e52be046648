/*
 * Loads interstitial ads from the Google, Amazon and Millennial networks and picks which network
 * serves each ad request. The pick comes from a schedule of letter slots, built from per-network
 * shares kept in SharedPreferences and refreshed from a server on a background thread at most once
 * a day. showInterstitial counts requests and, once the screen count is reached, draws a random
 * slot and shows that network's ad, or falls back to any loaded network. When no ad is shown, or
 * after a shown ad closes, it calls back into the host activity with the placement so the game can
 * continue. Most state is static and shared with the listeners, so initialize or getInstance must
 * run first to set the host and the network keys.
 */
package com.garnera.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.millennialmedia.InterstitialAd.InterstitialErrorStatus;
import com.millennialmedia.MMException;
import com.garnera.constants.GameConstants;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.network.JsonSender;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is itself a Google AdListener but overrides none of its callbacks; Google events go to
 * GoogleListener.
 */
public class AdManager extends AdListener {

	/**
	 * Only some constants are used, via name(), as SharedPreferences keys; ADS_PROPERTY names the
	 * preferences file itself.
	 */
	public enum Setting {
		ADS_PROPERTY, ADS_URL, INTERSTITIAL_PUBLISHER_ID, SCREEN_COUNT_TO_LOAD_AD, 
		TIME_DURATION_TO_LOAD_AD, REMAINING_SCREEN_COUNT, REMAINING_TIME_DURATION, 
		DEFAULT_NETWORK1, DEFAULT_NETWORK2, DAYS_AD_FREE, GOOGLE_AD_PERCENTAGE,
		AMAZON_AD_PERCENTAGE, FACEBOOK_AD_PERCENTAGE, MILLENNIAL_AD_PERCENTAGE,
		FIND_OUT_DATE, SCREEN_COUNT, LAST_UPDATE_TIME, AMAZON_AD, GOOGLE_AD
	}
	/**
	 * Each flag is set true by its network's listener on load and false on failure, close or
	 * expiry; showInterstitial and showFallbackAd read them to choose a network.
	 */
	public static boolean googleAdLoaded = false;
	public static boolean amazonAdLoaded = false;
	public static boolean facebookAdLoaded = false;
	public static boolean millennialAdLoaded = false;
	/**
	 * Number of showInterstitial calls since an ad was last shown, compared against the screen
	 * count.
	 */
	public static int requestCount = 0;
	/**
	 * Google and Amazon listeners retry a failed load only while their counter is below 3; the
	 * Millennial listener counts failures but reloads regardless.
	 */
	static int googleLoadFailures = 0;
	static int amazonLoadFailures = 0;
	static int facebookLoadFailures = 0;
	static int millennialLoadFailures = 0;
	
	/**
	 * These keys are assigned by initialize before the first instance is built, because the
	 * constructor starts loading ads with them, and every reload reads them again.
	 */
	private static String amazonAppKey =  "";
	private static String adUnitId = "";
	private static String extraKey = "";
	private static String millennialPublisherId = "";
	private static String serverUrl = "";
	private boolean initialized = false;
	private long lastUpdateTime = 0;
	/**
	 * These values are the fallbacks the getters pass to SharedPreferences, so with no stored
	 * shares a schedule rebuild gives ten 'G' slots and nothing else.
	 */
	private int googlePercentage = 10, amazonPercentage = 0, facebookPercentage = 0, millennialPercentage = 0;
	/**
	 * Set on every showInterstitial call and handed back to the host when an ad closes, so the
	 * game resumes at the placement that triggered the ad.
	 */
	String lastPlacement = "";
	// One slot per tenth of the traffic, holding the letter of the network that serves it.
	private static Character[] adSchedule;
	/**
	 * Kept equal to the schedule length; showInterstitial reads the array length directly instead.
	 */
	private static int slotCount;
	/**
	 * Cleared at the start of each showInterstitial call and set once a show call is made, so
	 * showFallbackAd stops after the first network that shows.
	 */
	private static Boolean adShown = false;
	private Context context;
	private StringBuilder builder;
    public SharedPreferences prefs;
	private static AdManager instance;
    /**
     * Replaced on every initialize or getInstance call; every path that does not show an ad, and
     * every close callback, calls onScreenName on it.
     */
    private static BaseGameActivity host;
	/**
	 * Cached copy of the stored screen count; getScreenCount refreshes it from preferences.
	 */
	private int screenCount = 1;
    /**
     * Each load method replaces its network's object, so show calls use the most recently created
     * one.
     */
    private InterstitialAd googleInterstitial = null;
    private com.amazon.device.ads.InterstitialAd amazonInterstitial = null;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    private com.millennialmedia.InterstitialAd millennialAd = null;
    
	/**
	 * Loads all networks first, then either schedules a server refresh or rebuilds the schedule
	 * from the shares stored by the last refresh.
	 */
	public AdManager(Context context) 
	{
		this.context = context;
        prefs = this.context.getSharedPreferences(Setting.ADS_PROPERTY.name(),0);
        initAds();
		long time = getLastUpdateTime();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. On first run the stored time falls back
        // to 0, so a fetch always happens. The time is marked before fetching, so a failed fetch
        // is not retried until a day later; meanwhile adSchedule stays null and showInterstitial
        // only resumes the host.
        if(System.currentTimeMillis() - time >= (24 * 60 * 60 * 1000)){
            markUpdateTime();
            fetchAdConfig();
		}else{
			//rebuild the schedule from the stored values
			int google = getGooglePercentage();
			int amazon = getAmazonPercentage();
			int facebook = getFacebookPercentage();
			int millennial = getMillennialPercentage();
			
			// Example: stored shares 6, 2, 1, 1 give 10 slots: indices 0-5 'G', 6-7 'A', 8 'F', 9
			// 'M'.
			slotCount = google + amazon + facebook + millennial;
			adSchedule = new Character[slotCount];
			for(int i = 0; i < google; i++) {
				adSchedule[i]='G';
			}
			for(int i = google; i < google + amazon; i++) {
				adSchedule[i]='A';
			}
			for(int i = google + amazon; i < slotCount - millennial; i++) {
				adSchedule[i]='F';
			}
			for(int i = google + amazon + facebook; i < slotCount; i++) {
				adSchedule[i]='M';
			}
		}
	}
	/**
	 * Called only from the constructor, so ads start loading as soon as the singleton is created.
	 */
	private void initAds(){
		loadNetworks(context);
	}
    /*
     * Load the interstitials of the Google, Amazon and Millennial networks.
     */
    public void loadNetworks(Context context){
        loadGoogleAd(context);
        loadAmazonAd(context);
        loadMillennialAd(context);
    }
	/**
	 * Both bounds are inclusive: randomInt(0, 9) calls nextInt(10) and returns 0 to 9. A new
	 * Random is created on each call.
	 */
	public static int randomInt(int min, int max) {
		    return new Random().nextInt(max - min + 1) + min;
	}
	
	/**
	 * Builds a fresh interstitial each time; GoogleListener calls back into this method to reload
	 * after a close or a failed load.
	 */
	private void loadGoogleAd(final Context context) {
		googleInterstitial = new InterstitialAd(context);
		googleInterstitial.setAdUnitId(adUnitId);
		googleInterstitial.setAdListener(new GoogleListener(context));
		googleInterstitial.loadAd(new AdRequest.Builder().build());
	}
	
	private void loadAmazonAd(Context context) {
		// The stored context, not the parameter, is cast to Activity, so the manager must be
		// created from an Activity. The object is assigned before the key is set, so if the key is
		// rejected it stays without a listener and is never loaded.
		amazonInterstitial = new com.amazon.device.ads.InterstitialAd((Activity) this.context);
		try {
			AdRegistration.setAppKey(amazonAppKey);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}
		// Test mode is switched on for Amazon on every load.
		AdRegistration.enableTesting(true);
		amazonInterstitial.setListener(new AmazonListener(context));
		amazonInterstitial.loadAd();
        
	}

	private void loadMillennialAd(Context context) {
			try {
				// If creation throws, the exception is swallowed and millennialAd keeps its
				// previous value, with its loaded flag unchanged.
				millennialAd = com.millennialmedia.InterstitialAd.createInstance(millennialPublisherId);
				millennialAd.setListener(new MillennialListener(context));
				millennialAd.load(context, null);
			} catch (MMException exception) {
			}
	}
	
	/**
	 * The request runs on its own thread, so the constructor returns before any response arrives.
	 */
	private void fetchAdConfig() {
		new Thread() {
			public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("action", "adsdisplay");
                    json.put("app", context.getPackageName());
                    json.put("dev", "AP");
                    try {
                        // If the package lookup fails, "ver" is simply left out of the request.
                        json.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
					}
					JSONArray vendors = new JSONArray();
                    vendors.put("AMAZONAD");
                    vendors.put("ADMOB");
                    vendors.put("FB");
                    vendors.put("MIL");
                    json.put("vendors", vendors);
                    // The request JSON is also appended, unencoded, to the server URL as the json
                    // query parameter.
                    String urlAddress = serverUrl + "?json=" + json;
                    JsonSender.create().postJson(urlAddress, host, json, new JsonSender.ResponseCallback() {
                        @Override
                        public void onResult(boolean status, final JSONObject response) {
                        	// The response is parsed on yet another new thread, so the schedule
                        	// swap can race with showInterstitial on the UI thread.
                        	new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// optString gives an empty string for a missing "check",
										// so such a response is ignored without throwing.
										if(response != null && response.optString("check").equalsIgnoreCase("Success")){
		                                    int screenCount = response.getJSONObject("format").getInt("screen_count");
		                                    JSONObject vendors = response.getJSONObject("vendors");
		                                    // Each share is a fraction scaled to slots and
		                                    // truncated: 0.5 gives 5 slots and 0.25 gives 2. A
		                                    // missing vendor key throws, which keeps the old
		                                    // schedule and sets the screen count to 5.
		                                    int google = (int)(vendors.getDouble("ADMOB")*10);
		                                    int amazon = (int)(vendors.getDouble("AMAZONAD")*10);
		                                    int facebook = (int)(vendors.getDouble("FB")*10);
		                                    int millennial = (int)(vendors.getDouble("MIL")*10);
		                                    // The new schedule is filled before it replaces the
		                                    // one that showInterstitial may be drawing from.
		                                    Character[] schedule = new Character[google+amazon+facebook+millennial];
		                                    
		                					for(int i = 0; i < google; i++) {
		                						schedule[i]='G';
		                					}
		                					for(int i = google; i < google + amazon; i++) {
		                						schedule[i]='A';
		                					}
		                					for(int i = google + amazon; i < schedule.length - millennial; i++) {
		                						schedule[i]='F';
		                					}
		                					for(int i = google + amazon + facebook; i < schedule.length; i++) {
		                						schedule[i]='M';
		                					}
		                					adSchedule = schedule;
		                                    slotCount = schedule.length;
		                                    // The slot counts are stored so a restart within a day
		                                    // rebuilds the same schedule in the constructor.
		                                    setGooglePercentage(google);
		                                    setAmazonPercentage(amazon);
		                                    setFacebookPercentage(facebook);
		                                    setMillennialPercentage(millennial);
		                                    setScreenCount(screenCount);
		                                    
		                                }
									} catch (Exception e) {
										// Any parse failure, including a missing field, falls back
										// to showing an ad every fifth request.
										setScreenCount(5); // 5 is default.
									}
								}
							}).start();
                        }
                    });
                } catch (JSONException e) {
					// Reached if building the request JSON throws; the request is then not sent.
					setScreenCount(5); // 5 is default.
				}
            }
		}.start();
	}
	
    /**
     * set percentage of google ad
     */
    public void setGooglePercentage(int percentage) {
        // commit writes synchronously, so the value is on disk before the setter returns.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(Setting.GOOGLE_AD_PERCENTAGE.name(),percentage);
        edit.commit();
    }

    /**
     * get percentage of google ad
     */
    public int getGooglePercentage() {
    	// The cached field is the fallback for a missing key, and it is overwritten with whatever
    	// preferences return.
    	googlePercentage = prefs.getInt(Setting.GOOGLE_AD_PERCENTAGE.name(),googlePercentage);
    	return googlePercentage;
    }
    
    
    /**
     * set percentage of amazon ad
     */
    public void setAmazonPercentage(int percentage) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(Setting.AMAZON_AD_PERCENTAGE.name(),percentage);
        edit.commit();
    }

    /**
     * get percentage of amazon ad
     */
    public int getAmazonPercentage() {
    	amazonPercentage = prefs.getInt(Setting.AMAZON_AD_PERCENTAGE.name(),amazonPercentage);
    	return amazonPercentage;
    }
    
    
    /**
     * set percentage of facebook ad
     */
    public void setFacebookPercentage(int percentage) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(Setting.FACEBOOK_AD_PERCENTAGE.name(),percentage);
        edit.commit();
    }

    /**
     * get percentage of facebook ad
     */
    public int getFacebookPercentage() {
    	facebookPercentage = prefs.getInt(Setting.FACEBOOK_AD_PERCENTAGE.name(),facebookPercentage);
    	return facebookPercentage;
    }
    
    
    /**
     * set percentage of millennial ad
     */
    public void setMillennialPercentage(int percentage) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(Setting.MILLENNIAL_AD_PERCENTAGE.name(),percentage);
        edit.commit();
    }

    /**
     * get percentage of millennial ad
     */
    public int getMillennialPercentage() {
    	millennialPercentage = prefs.getInt(Setting.MILLENNIAL_AD_PERCENTAGE.name(),millennialPercentage);
    	return millennialPercentage;
    }
    
    
    
    
	/**
	 * Setter for number of Screens to wait before showing an ad
	 */
	public void setScreenCount(int screenCount){
		// The field is updated before saving, so the count takes effect even if the commit fails.
		this.screenCount = screenCount;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(Setting.SCREEN_COUNT.name(),this.screenCount);
        edit.commit();  
    }
	
	/**
	 * Getter for number of Screens to wait before showing an ad
	 */
	public int getScreenCount(){
        screenCount = prefs.getInt(Setting.SCREEN_COUNT.name(),screenCount);
        return screenCount;
    }
	
	
	/**
	 * Called before each fetch, which limits server refreshes to one per day.
	 */
	public void markUpdateTime(){
		lastUpdateTime = System.currentTimeMillis();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(Setting.LAST_UPDATE_TIME.name(),lastUpdateTime);
        edit.commit();
	}
	
	public long getLastUpdateTime(){
		// Falls back to the cached field; for a fresh install that is 0, which forces the first
		// fetch.
		lastUpdateTime = prefs.getLong(Setting.LAST_UPDATE_TIME.name(),lastUpdateTime);
		return lastUpdateTime;
	}
    /*
     * Callbacks of the Millennial interstitial.
     */
    private class MillennialListener implements com.millennialmedia.InterstitialAd.InterstitialListener {
    	Context context = null;
    	
    	public MillennialListener(Context context) {
    		this.context = context;
    	}
    	
        @Override
        public void onLoaded(com.millennialmedia.InterstitialAd ad) 
        {
            millennialAdLoaded = true;
        }

        @Override
        public void onLoadFailed(com.millennialmedia.InterstitialAd ad, InterstitialErrorStatus errorCode) 
        {
        	// Unlike the Google and Amazon listeners, this reloads after every failure with no
        	// cap.
        	millennialLoadFailures++;
            millennialAdLoaded = false;
            loadMillennialAd(context);
        }

        @Override
        public void onShowFailed(com.millennialmedia.InterstitialAd ad, InterstitialErrorStatus errorCode) 
        {
            // A failed show reloads and resumes the host, since no ad will close later to do it.
            millennialAdLoaded = false;
            loadMillennialAd(context);
            host.onScreenName(lastPlacement);
            
        }
        
        @Override
        public void onShown(com.millennialmedia.InterstitialAd ad) 
        {
        }

        @Override
        public void onClosed(com.millennialmedia.InterstitialAd ad) 
        {
            // After the ad closes, a new one is loaded and the game continues at the placement
            // that requested it.
            millennialAdLoaded = false;
            loadMillennialAd(context);
            host.onScreenName(lastPlacement);
        }

        @Override
        public void onClicked(com.millennialmedia.InterstitialAd ad) 
        {
        }
        
        @Override
        public void onAdLeftApplication(com.millennialmedia.InterstitialAd ad) 
        {
        }
        
        @Override
        public void onExpired(com.millennialmedia.InterstitialAd ad) 
        {
            // An expired ad cannot be shown, so it is replaced and the host continues.
            millennialAdLoaded = false;
            loadMillennialAd(context);
            host.onScreenName(lastPlacement);
            
        }
    }

    private class AmazonListener implements com.amazon.device.ads.AdListener {
    	Context context = null;
    	
    	public AmazonListener(Context context) {
    		this.context = context;
    	}
    	
		@Override
		public void onAdLoaded(Ad ad, AdProperties properties) {
            amazonAdLoaded = true;
		}
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
            // Once three failures are counted, no further reload is attempted here.
            if (amazonLoadFailures < 3)
            {
    			amazonLoadFailures++;
                amazonAdLoaded = false;
                loadAmazonAd(context);
            }
				
		}
		@Override
		public void onAdExpanded(Ad ad) {
		}
		@Override
		public void onAdCollapsed(Ad ad) {
		}
		@Override
		public void onAdDismissed(Ad ad) {
            amazonAdLoaded = false;
            // loadAmazonAd builds its ad from the outer context either way, so the argument only
            // reaches the new listener.
            loadAmazonAd(AdManager.this.context);
            host.onScreenName(lastPlacement);
		}
    }
    
    private class GoogleListener extends AdListener {
    	Context context = null;
    	
    	public GoogleListener(Context context) {
    		this.context = context;
    	}
    	
    	@Override
    	public void onAdLoaded() {
            googleAdLoaded = true;
    		super.onAdLoaded();
    	}
    	
    	@Override
    	public void onAdFailedToLoad(int errorCode) {
            // Same cap of three counted failures as the Amazon listener.
            if (googleLoadFailures < 3 )
            {googleLoadFailures++;
            googleAdLoaded = false;
            loadGoogleAd(context);
            }
		}
    	
    	@Override
    	public void onAdClosed() {
    		super.onAdClosed();
    		// The flag is cleared before reloading, so the closed ad is not chosen again while the
    		// new one loads.
    		googleAdLoaded = false;
    		loadGoogleAd(AdManager.this.context);
    		host.onScreenName(lastPlacement);
			
    	}
    	@Override
    	public void onAdLeftApplication() {
    		super.onAdLeftApplication();
    	}
    	@Override
    	public void onAdOpened() {
    		super.onAdOpened();
    	}
    }

	public void showInterstitial(String placement)
	{
        // With ads disabled, the host continues immediately and no request is counted.
        if (!GameConstants.adsDisabled) {
        	lastPlacement= placement;
        	requestCount++;
        	adShown = false;
        	// requestCount counts calls since the last ad was shown. An ad is attempted only once
        	// it reaches the screen count, and it resets to 0 only when an ad is actually shown.
        	// Otherwise, or while the schedule has no slots, the host is told to carry on with the
        	// placement.
        	// The draw reads one schedule, since a fetch may replace it on another thread.
        	Character[] schedule = adSchedule;
        	// Example with a screen count of 5: calls 1-4 resume the host; the fifth draws a slot.
        	// If nothing is shown, the count keeps growing, so every later call tries again.
        	if (requestCount >= getScreenCount() && schedule != null && schedule.length > 0) {
                // A random slot picks each network in proportion to its slot count: with 7 'G' and
                // 3 'A' slots, Google is chosen 70% of the time.
                int slot = randomInt(0, schedule.length-1);
                if (slot >= 0 && slot < schedule.length)
                {
                	switch (schedule[slot]) {
                	case 'G':
                		// A loaded flag with a null object resumes the host; an unloaded network
                		// hands the request to the fallback chain instead.
                		if (googleAdLoaded)
                    	{
        	                System.out.println("SOPgoogle Show");
        	                if (googleInterstitial != null)
        	                {
        	            		requestCount = 0;
        	                    googleInterstitial.show();
        	                    adShown = true;
                            } else {
                            	host.onScreenName(placement);
                            }
                        } else {
                        	showFallbackAd(placement);
                        }
                		break;
                	case 'A':
                		if (amazonAdLoaded)
                    	{
        	                System.out.println("SOPamazon Show");
        	                if (amazonInterstitial != null)
        	                {
        	                	requestCount = 0;
        	                    amazonInterstitial.showAd();
        	                    adShown = true;
                            } else {
                            	host.onScreenName(placement);
                            }
                        } else {
                        	showFallbackAd(placement);
						}
                		break;
                	case 'F':
                		if (facebookAdLoaded)
                    	{
        	                if (facebookInterstitial != null)
        	                {
        	                	requestCount = 0;
        	            		facebookInterstitial.show();
        	                    adShown = true;
                            } else {
                            	host.onScreenName(placement);
                            }
                        } else {
                        	showFallbackAd(placement);
                        }
                		break;
                	case 'M':
                		if (millennialAdLoaded)
    		        	{
    		         		System.out.println("SOPmilli Show");
   	                		// Millennial is checked with isReady rather than for null;
   	                		// requestCount resets only if show returns without throwing.
   	                		if (millennialAd.isReady())
   	                		{
   	                			try {
   	                				millennialAd.show(host);
   	                				requestCount = 0;
   	                			} catch (MMException excep) {
   								}
   	                		} else {
   	                			host.onScreenName(placement);
   	                		}
    		        	} else {
    		        		showFallbackAd(placement);
    		        	}
                		break;
                	// Only the four letters above are written to the schedule, so other values do
                	// nothing.
                	default:
                		break;
                	}
                }
        	} else {
        		// Below the screen count, or with no schedule yet, the host continues without an
        		// ad.
        		host.onScreenName(placement);
        	}
        } else {
        	host.onScreenName(placement);
        }
	}
	
	// Shows the first loaded network's ad when the scheduled network has none ready.
	private void showFallbackAd(String placement) {
        // Networks are tried in a fixed order, Google, Amazon, Facebook, Millennial; adShown makes
        // later blocks skip once one shows.
        if (googleAdLoaded && !adShown) {
            if (googleInterstitial != null)
            {
        		requestCount = 0;
                googleInterstitial.show();
                adShown = true;
            } else {
            	host.onScreenName(placement);
            }
        }

        if (amazonAdLoaded && !adShown) {
            if (amazonInterstitial != null)
            {
        		requestCount = 0;
                amazonInterstitial.showAd();
                adShown = true;
            } else {
            	host.onScreenName(placement);
            }
        }

        if (facebookAdLoaded && !adShown) {
            if (facebookInterstitial != null)
            {
            	requestCount = 0;
        		facebookInterstitial.show();
                adShown = true;
            } else {
            	host.onScreenName(placement);
            }
        }

        if (millennialAdLoaded && !adShown) {
            if (millennialAd.isReady())
    		{
				try {
					millennialAd.show(host);
					requestCount = 0;
					adShown = true;
				} catch (MMException e) {
				}
    		} else {
    			host.onScreenName(placement);
    		}
        } else if (!adShown) {
        	host.onScreenName(placement);
        }
	}
    /**
     * Call this method to initialize the AdManager instance.
     * @param context
     *            : The host game activity.
     */
    public static synchronized AdManager initialize(Context context, String url, String adID, String amazonID, String key, String millennialID) {
    	// Keys and URL are stored before the instance is built, because the constructor loads ads
    	// and may fetch with them.
    	amazonAppKey = amazonID;
    	adUnitId = adID;
    	extraKey = key;
    	millennialPublisherId = millennialID;
    	serverUrl = url;
        host = (BaseGameActivity)context;
    	// Later calls keep the existing instance; the new keys only affect subsequent reloads,
    	// which read the static fields again.
    	if (instance == null) {
    		instance = new AdManager(context);
    	}
    	
        return instance;
    }

   /**
    * @param context
    *            : The host game activity.
    */
   public static synchronized AdManager getInstance(Context context) {
       // Each call rebinds the host, so callbacks go to the most recent activity passed in.
       host = (BaseGameActivity)context;
       if (instance == null) {
           instance = new AdManager(context);
       }
       return instance;
   }
}
