/*
 * Wraps the Yandex Mobile Ads rewarded-ad SDK as a Godot Android plugin with two placements, and
 * reports every show attempt back to GDScript through one Boolean signal. SDK init starts when
 * Godot's main loop starts, or later from the public methods. Once init has succeeded and
 * configureAdUnits has run, each placement is preloaded into a per-placement cache. show_rewarded
 * presents a cached ad, or records a pending show and starts a load whose callback presents it.
 * Dismissal or a failed show starts a fresh load. Loaders, cache, pending placement and the
 * showing and reward flags are shared state that most paths reach through runOnUiThread, while
 * diagnostic fields are written at each stage and read by the getters.
 */
package com.syvora.game;

import android.app.Activity;
import android.util.ArraySet;
import android.util.Log;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.YandexAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * HeroMatch Ads Plugin — Yandex Mobile Ads rewarded ad wrapper for Godot.
 *
 * Two rewarded placements are supported:
 *   - shop_gems
 *   - post_battle_gold
 *
 * Provides placement preload, dismissal-driven reload, error→reason mapping,
 * an in-flight guard, and diagnostics (last stage, last attempted Ad Unit ID,
 * error code and description) exposed to Godot.
 */
public class HeroMatchAdsPlugin extends GodotPlugin {

    /**
     * Prefix for every log line written by the plugin.
     */
    private static final String TAG = "HeroMatchAds";

    /**
     * Placement keys used in every map. Public methods map any other string, including null, to
     * PLACEMENT_GEMS, because they test only for equality with PLACEMENT_GOLD.
     */
    private static final String PLACEMENT_GEMS = "shop_gems";
    private static final String PLACEMENT_GOLD = "post_battle_gold";

    /**
     * Declared in getPluginSignals with one Boolean argument, and every emitSignal call here
     * passes a single Boolean: true only for a dismissal after onRewarded.
     */
    private static final String SIGNAL_REWARDED_FINISHED = "rewarded_finished";

    /** Hardcoded fallback Ad Unit IDs — overridden at runtime by configureAdUnits(). */
    private String gemsUnitId = "YOUR_GEMS_AD_UNIT_ID";
    private String goldUnitId = "YOUR_GOLD_AD_UNIT_ID";

    /**
     * Set by configureAdUnits even when both IDs were blank, and never reset. The init callback
     * preloads only when this is true; otherwise the preload waits for configureAdUnits.
     */
    private boolean configuredFromGodot = false;

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    private final Map<String, RewardedAdLoader> loaders = new HashMap<>();
    /**
     * A loader is created once per placement and reused for later loads. loadedAds holds at most
     * one ready ad per placement, and show_rewarded removes the entry so a cached ad is presented
     * once.
     */
    private final Map<String, RewardedAd> loadedAds = new HashMap<>();

    /**
     * Set true only in the SDK's init-completion callback and never set back to false, so once it
     * is true initializeSdk returns early.
     */
    private boolean sdkInitialized = false;
    /**
     * A FAILED status does not block a retry, because initializeSdk stops early only while
     * IN_PROGRESS or after success.
     */
    private String sdkInitStatus = "NOT_STARTED"; // NOT_STARTED | IN_PROGRESS | SUCCESS | FAILED

    /** Pending show request — set when show_rewarded() fires while no ad is cached. */
    private String pendingShowPlacement = null;

    /** True from presentAd() until the ad is dismissed or fails to show. */
    private boolean showingNow = false;

    /** Set by onRewarded, read by onAdDismissed to decide success/failure. */
    private boolean rewardEarned = false;

    /** Latest plugin-level diagnostics — exposed to GDScript via getLastErrorXxx / getLastStage. */
    private String lastErrorReason = "";
    /**
     * A negative lastErrorCode comes from the plugin itself: -1 no activity, -2 init wait, -3 load
     * in flight, -4 failed to show, -5 already showing. Other codes come from AdRequestError.
     */
    private int lastErrorCode = 0;
    private String lastErrorDesc = "";
    private String lastStage = "NONE";
    private String lastAttemptedUnitId = "";

    public HeroMatchAdsPlugin(Godot godot) {
        super(godot);
        Log.i(TAG, "[HeroMatchAds] Plugin instantiated");
    }

    @Override
    public String getPluginName() {
        // Godot registers the plugin under this name, which GDScript passes to
        // Engine.get_singleton; getDiagnosticsJson also reports it.
        return "HeroMatchAds";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // Godot needs a signal declared here before emitSignal can fire it, with argument types
        // matching the values later passed.
        Set<SignalInfo> set = new ArraySet<>();
        set.add(new SignalInfo(SIGNAL_REWARDED_FINISHED, Boolean.class));
        return set;
    }

    // ------------------------------------------------------------------
    // Init
    // ------------------------------------------------------------------

    @Override
    public void onGodotMainLoopStarted() {
        super.onGodotMainLoopStarted();
        Log.i(TAG, "[HeroMatchAds] onGodotMainLoopStarted: initializing Yandex Mobile Ads SDK");
        // Init also runs lazily from configureAdUnits, reloadAllAds and show_rewarded while the
        // SDK is not yet initialized.
        initializeSdk();
    }

    private void initializeSdk() {
        Activity activity = getActivity();
        // With no activity the status becomes FAILED and nothing is scheduled. A later call can
        // retry, because the checks below do not treat FAILED as done.
        if (activity == null) {
            sdkInitStatus = "FAILED";
            lastErrorDesc = "Activity is null on init";
            Log.e(TAG, "[HeroMatchAds] initializeSdk: activity is null");
            return;
        }

        if (sdkInitialized) {
            return;
        }

        // Stops a second init while the first is still posted or waiting on the SDK callback.
        if ("IN_PROGRESS".equals(sdkInitStatus)) {
            return;
        }

        // Set before posting to the UI thread so that a call made before the runnable runs already
        // sees IN_PROGRESS and returns.
        sdkInitStatus = "IN_PROGRESS";
        lastStage = "INIT";
        // Start time for initDurationMs in getDiagnosticsJson.
        initStartTimeMs = System.currentTimeMillis();

        runOnUiThread(() -> {
            try {
                // A failure to enable SDK logging is logged and does not stop initialization.
                YandexAds.enableLogging(true);
            } catch (Throwable t) {
                Log.w(TAG, "[HeroMatchAds] enableLogging failed", t);
            }

            Log.i(TAG, "[HeroMatchAds] Calling YandexAds.initialize()...");
            try {
                // The completion callback is where sdkInitialized and SUCCESS are set; nothing
                // else marks init as done.
                YandexAds.initialize(activity.getApplicationContext(), () -> {
                    sdkInitialized = true;
                    sdkInitStatus = "SUCCESS";
                    // Example: start 1000 ms and finish 1450 ms logs and reports 450 ms.
                    initFinishTimeMs = System.currentTimeMillis();
                    Log.i(TAG, "[HeroMatchAds] Yandex Mobile Ads SDK initialized successfully in "
                            + (initFinishTimeMs - initStartTimeMs) + " ms");

                    // Loaders and the cache are worked on the UI thread, so the preload is posted
                    // there from the completion callback.
                    runOnUiThread(() -> {
                        Activity current = getActivity();
                        // The activity is fetched again because it may have been replaced or be
                        // finishing by the time init completes.
                        if (current == null || current.isFinishing()) {
                            return;
                        }
                        if (configuredFromGodot) {
                            preloadPlacements(current);
                        } else {
                            Log.i(TAG, "[HeroMatchAds] SDK initialized; awaiting configureAdUnits from Godot");
                        }
                    });
                });
            } catch (Throwable t) {
                // Only a synchronous exception from YandexAds.initialize lands here. The status
                // then becomes FAILED, so a later call can start init again.
                sdkInitStatus = "FAILED";
                lastErrorDesc = "Init exception: " + t.getMessage();
                Log.e(TAG, "[HeroMatchAds] YandexAds.initialize exception", t);
            }
        });
    }

    @UsedByGodot
    public void configureAdUnits(String gemsId, String goldId) {
        boolean changed = false;

        // Input is trimmed before comparing: "  abc  " becomes "abc", and it changes nothing if
        // "abc" is already the ID. Null or blank input keeps the current ID.
        if (gemsId != null && !gemsId.trim().isEmpty() && !gemsId.trim().equals(gemsUnitId)) {
            gemsUnitId = gemsId.trim();
            changed = true;
        }

        if (goldId != null && !goldId.trim().isEmpty() && !goldId.trim().equals(goldUnitId)) {
            goldUnitId = goldId.trim();
            changed = true;
        }

        // Marked even when no ID changed, so the init callback and later calls know preloading may
        // proceed.
        configuredFromGodot = true;
        Log.i(TAG, "[HeroMatchAds] configureAdUnits: gems=" + gemsUnitId + ", gold=" + goldUnitId + " (changed=" + changed + ")");

        // Loaders and the cache are worked on the UI thread, as in show_rewarded and the reload
        // methods, while Godot calls this method from its own thread.
        final boolean unitsChanged = changed;
        runOnUiThread(() -> {
            // Cached ads and running loads belong to the old unit IDs, so they are cancelled and
            // dropped. A pending show is kept, and preloadPlacements below starts a fresh load for
            // it because its loader is gone.
            if (unitsChanged) {
                for (RewardedAdLoader loader : loaders.values()) {
                    try {
                        if (loader != null) {
                            loader.cancelLoading();
                        }
                    } catch (Throwable ignored) {
                        // Best effort.
                    }
                }
                loaders.clear();
                loadedAds.clear();
            }

            // Before init succeeds, init is started instead; its callback preloads because
            // configuredFromGodot is now true.
            if (sdkInitialized) {
                Activity current = getActivity();
                if (current != null && !current.isFinishing()) {
                    preloadPlacements(current);
                }
            } else {
                initializeSdk();
            }
        });
    }

    private void preloadPlacements(Activity activity) {
        // Example: with gems cached and a gold show pending on a loader still in the map, neither
        // placement is requested; after reloadAllAds has cleared both maps, both are.
        lastStage = "PRELOAD";
        // Skips placements that already have a cached ad or a show waiting on a load that its loader
        // still runs, so preload does not issue a second request on that loader. A waiting show whose
        // loader was cancelled and dropped gets a fresh load here, which onAdLoaded presents.
        if (!loadedAds.containsKey(PLACEMENT_GEMS)
                && !(PLACEMENT_GEMS.equals(pendingShowPlacement) && loaders.containsKey(PLACEMENT_GEMS))) {
            loadAdForPlacement(activity, PLACEMENT_GEMS);
        }
        if (!loadedAds.containsKey(PLACEMENT_GOLD)
                && !(PLACEMENT_GOLD.equals(pendingShowPlacement) && loaders.containsKey(PLACEMENT_GOLD))) {
            loadAdForPlacement(activity, PLACEMENT_GOLD);
        }
    }

    // ------------------------------------------------------------------
    // Public JNI methods (called from GDScript via Engine.get_singleton)
    // ------------------------------------------------------------------

    /** Returns the bundled Yandex SDK version string. */
    @UsedByGodot
    public String getSdkVersion() {
        // A fixed string, not read from the SDK at runtime; getDiagnosticsJson reports it as
        // sdkVersion.
        return "8.7.0";
    }

    @UsedByGodot
    public String getConfiguredGemsUnitId() {
        // Holds the initial value until configureAdUnits receives a non-blank, different ID.
        return gemsUnitId;
    }

    @UsedByGodot
    public String getConfiguredGoldUnitId() {
        return goldUnitId;
    }

    @UsedByGodot
    public String getLastErrorReason() {
        // onAdFailedToLoad and onAdFailedToShow store the SDK description as given, so the
        // description and other text fields are null-guarded for GDScript.
        return lastErrorReason == null ? "" : lastErrorReason;
    }

    @UsedByGodot
    public int getLastErrorCode() {
        return lastErrorCode;
    }

    @UsedByGodot
    public String getLastErrorDesc() {
        return lastErrorDesc == null ? "" : lastErrorDesc;
    }

    @UsedByGodot
    public String getLastStage() {
        return lastStage == null ? "NONE" : lastStage;
    }

    @UsedByGodot
    public String getSdkInitStatus() {
        // One of NOT_STARTED, IN_PROGRESS, SUCCESS or FAILED.
        return sdkInitStatus;
    }

    @UsedByGodot
    public String getLastAttemptedUnitId() {
        return lastAttemptedUnitId == null ? "" : lastAttemptedUnitId;
    }

    /**
     * Single-line diagnostics string for the given placement:
     * stage, attempted unit, SDK init status, error code and description.
     */
    @UsedByGodot
    public String getAdDiagnostics(String placement) {
        // Null or any unknown placement name is reported as shop_gems.
        String p = PLACEMENT_GOLD.equals(placement) ? PLACEMENT_GOLD : PLACEMENT_GEMS;
        String configuredUnit = resolveUnitId(p);
        // Unit fallback chain: the unit last recorded for this placement, then the global last
        // attempted unit, then the configured unit for the placement.
        String unit = placementLastUnit.get(p);
        if (unit == null || unit.isEmpty()) {
            unit = (lastAttemptedUnitId == null || lastAttemptedUnitId.isEmpty())
                    ? configuredUnit
                    : lastAttemptedUnitId;
        }
        // A placement with no entry shows the global stage and code, which may come from the other
        // placement.
        String stage = placementLastStage.getOrDefault(p, lastStage);
        int code = placementLastCode.getOrDefault(p, lastErrorCode);
        String desc = placementLastDesc.get(p);
        // Example: with no per-placement description and a global lastErrorDesc of "  " the text
        // is "none"; otherwise the trimmed global description is used.
        if (desc == null || desc.trim().isEmpty()) {
            desc = (lastErrorDesc == null || lastErrorDesc.trim().isEmpty()) ? "none" : lastErrorDesc.trim();
        }

        // Example: "Stage: LOADED | Unit: <gems id> | Init: SUCCESS | Code: 0 | Desc: OK".
        return String.format("Stage: %s | Unit: %s | Init: %s | Code: %d | Desc: %s",
                stage, unit, sdkInitStatus, code, desc);
    }

    @UsedByGodot
    public String getDiagnosticsJson() {
        // Any exception while building the object gives a one-key object carrying the exception
        // message instead.
        try {
            org.json.JSONObject root = new org.json.JSONObject();
            root.put("pluginName", getPluginName());
            root.put("sdkVersion", getSdkVersion());
            root.put("sdkInitStatus", sdkInitStatus);
            root.put("sdkInitialized", sdkInitialized);
            // Uptime counts from plugin construction, when appStartTimeMs is set.
            root.put("uptimeSec", (System.currentTimeMillis() - appStartTimeMs) / 1000);
            // A finished init reports finish minus start. A started but unfinished init, including
            // one that failed after starting, reports the time elapsed since the start. Init that
            // never started reports 0.
            root.put("initDurationMs", initFinishTimeMs > 0
                    ? (initFinishTimeMs - initStartTimeMs)
                    : (initStartTimeMs > 0 ? System.currentTimeMillis() - initStartTimeMs : 0));

            root.put("gemsConfiguredUnit", gemsUnitId);
            root.put("goldConfiguredUnit", goldUnitId);

            org.json.JSONObject gems = new org.json.JSONObject();
            gems.put("stage", placementLastStage.getOrDefault(PLACEMENT_GEMS, "NONE"));
            // Only the cache counts: a load in progress or a pending show reports false.
            gems.put("loaded", loadedAds.containsKey(PLACEMENT_GEMS));
            gems.put("attemptedUnit", placementLastUnit.getOrDefault(PLACEMENT_GEMS, gemsUnitId));
            gems.put("code", placementLastCode.getOrDefault(PLACEMENT_GEMS, 0));
            gems.put("desc", placementLastDesc.getOrDefault(PLACEMENT_GEMS, "none"));
            Long ts = placementAttemptTimeMs.get(PLACEMENT_GEMS);
            // ageSec is -1 for a placement never requested. The timestamp is refreshed by each
            // show request and each load start.
            gems.put("ageSec", (ts != null && ts > 0) ? ((System.currentTimeMillis() - ts) / 1000) : -1);
            root.put("shopGems", gems);

            org.json.JSONObject gold = new org.json.JSONObject();
            gold.put("stage", placementLastStage.getOrDefault(PLACEMENT_GOLD, "NONE"));
            gold.put("loaded", loadedAds.containsKey(PLACEMENT_GOLD));
            gold.put("attemptedUnit", placementLastUnit.getOrDefault(PLACEMENT_GOLD, goldUnitId));
            gold.put("code", placementLastCode.getOrDefault(PLACEMENT_GOLD, 0));
            gold.put("desc", placementLastDesc.getOrDefault(PLACEMENT_GOLD, "none"));
            Long tsG = placementAttemptTimeMs.get(PLACEMENT_GOLD);
            gold.put("ageSec", (tsG != null && tsG > 0) ? ((System.currentTimeMillis() - tsG) / 1000) : -1);
            root.put("postBattleGold", gold);

            return root.toString();
        } catch (Throwable t) {
            return "{\"error\":\"" + t.getMessage() + "\"}";
        }
    }

    /**
     * Declared after use but set at construction, like all instance fields; the per-placement maps
     * are keyed by placement and read only by the diagnostics methods.
     */
    private final long appStartTimeMs = System.currentTimeMillis();
    private long initStartTimeMs = 0;
    private long initFinishTimeMs = 0;
    private final Map<String, Long> placementAttemptTimeMs = new HashMap<>();
    private final Map<String, Integer> placementLastCode = new HashMap<>();
    private final Map<String, String> placementLastDesc = new HashMap<>();
    private final Map<String, String> placementLastStage = new HashMap<>();
    private final Map<String, String> placementLastUnit = new HashMap<>();

    @UsedByGodot
    public void reloadAllAds() {
        Activity activity = getActivity();
        // The activity is checked on the calling thread and the same instance is captured for the
        // posted work.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.i(TAG, "[HeroMatchAds] reloadAllAds requested");
        runOnUiThread(() -> {
            // Same cancel-and-clear as configureAdUnits. pendingShowPlacement survives, and
            // preloadPlacements reloads that placement because its loader was removed, so
            // onAdLoaded still presents it.
            for (RewardedAdLoader loader : loaders.values()) {
                try {
                    if (loader != null) {
                        loader.cancelLoading();
                    }
                } catch (Throwable ignored) {
                    // Best effort.
                }
            }
            loaders.clear();
            loadedAds.clear();
            // If init has not succeeded, the init callback preloads only when configureAdUnits has
            // already run.
            if (sdkInitialized) {
                preloadPlacements(activity);
            } else {
                initializeSdk();
            }
        });
    }

    @UsedByGodot
    public void reloadAd(String placement) {
        String p = PLACEMENT_GOLD.equals(placement) ? PLACEMENT_GOLD : PLACEMENT_GEMS;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.i(TAG, "[HeroMatchAds] reloadAd requested for " + p);
        runOnUiThread(() -> {
            // The loader is cancelled but kept in the map, so loadAdForPlacement reuses the same
            // instance for the new request.
            RewardedAdLoader loader = loaders.get(p);
            if (loader != null) {
                try {
                    loader.cancelLoading();
                } catch (Throwable ignored) {
                }
            }
            // The cache entry is dropped so the new load's result replaces it. A pending show for
            // this placement is still presented when the load finishes.
            loadedAds.remove(p);
            loadAdForPlacement(activity, p);
        });
    }

    /** Returns true if a rewarded ad is currently cached and ready for the given placement. */
    @UsedByGodot
    public boolean isAdLoaded(String placement) {
        String p = PLACEMENT_GOLD.equals(placement) ? PLACEMENT_GOLD : PLACEMENT_GEMS;
        return loadedAds.containsKey(p);
    }

    /**
     * Show a rewarded ad for the given placement.
     * If no ad is cached, loads one and shows it on the next onAdLoaded.
     * Emits rewarded_finished(true) only when the ad was actually shown and dismissed
     * with a granted reward; otherwise emits false.
     */
    @UsedByGodot
    public void show_rewarded(String placement) {
        String p = PLACEMENT_GOLD.equals(placement) ? PLACEMENT_GOLD : PLACEMENT_GEMS;

        final Activity activity = getActivity();

        // Global error fields are cleared so getters reflect this request. Per-placement code and
        // description keep their earlier values until a later stage writes them.
        lastErrorReason = "";
        lastErrorCode = 0;
        lastErrorDesc = "";
        lastStage = "SHOW_REQUEST";
        lastAttemptedUnitId = resolveUnitId(p);
        placementLastStage.put(p, "SHOW_REQUEST");
        placementLastUnit.put(p, lastAttemptedUnitId);
        placementAttemptTimeMs.put(p, System.currentTimeMillis());
        Log.i(TAG, "[HeroMatchAds] show_rewarded requested: placement=" + placement + " (key=" + p + ", unit=" + lastAttemptedUnitId + ")");

        // A missing activity fails on the calling thread with code -1 and the signal is emitted at
        // once.
        if (activity == null) {
            lastErrorReason = "no_activity";
            lastErrorCode = -1;
            lastErrorDesc = "Android Activity is null";
            placementLastCode.put(p, -1);
            placementLastDesc.put(p, lastErrorDesc);
            placementLastStage.put(p, "NO_ACTIVITY");
            Log.e(TAG, "[HeroMatchAds] show_rewarded failed: activity is null");
            emitSignal(SIGNAL_REWARDED_FINISHED, false);
            return;
        }

        // The remaining checks run on the UI thread in this order: already showing, pending load,
        // SDK init, then cached ad or new load.
        runOnUiThread(() -> {
            // While presentAd's ad is up, a further request fails with -5 and is not queued.
            if (showingNow) {
                lastErrorReason = "already_showing";
                lastErrorCode = -5;
                lastErrorDesc = "Another ad is already playing";
                placementLastCode.put(p, -5);
                placementLastDesc.put(p, lastErrorDesc);
                placementLastStage.put(p, "ALREADY_SHOWING");
                Log.w(TAG, "[HeroMatchAds] show_rewarded failed: already showing an ad");
                emitSignal(SIGNAL_REWARDED_FINISHED, false);
                return;
            }

            // Any pending show blocks a new one, even for the other placement. Example: with
            // shop_gems pending, a post_battle_gold request fails with -3 and "Ad request already
            // in flight for shop_gems".
            if (pendingShowPlacement != null) {
                lastErrorReason = "loading";
                lastErrorCode = -3;
                lastErrorDesc = "Ad request already in flight for " + pendingShowPlacement;
                placementLastCode.put(p, -3);
                placementLastDesc.put(p, lastErrorDesc);
                placementLastStage.put(p, "IN_FLIGHT");
                Log.w(TAG, "[HeroMatchAds] show_rewarded: ad is already loading for " + pendingShowPlacement);
                emitSignal(SIGNAL_REWARDED_FINISHED, false);
                return;
            }

            // The request is not queued; the caller gets false and must call again after init
            // finishes.
            if (!sdkInitialized) {
                // SDK not yet up — kick off init and report this request as failed.
                lastErrorReason = "loading";
                lastErrorCode = -2;
                lastErrorDesc = "Yandex SDK init in progress (" + sdkInitStatus + ")";
                placementLastCode.put(p, -2);
                placementLastDesc.put(p, lastErrorDesc);
                placementLastStage.put(p, "INIT_WAIT");
                Log.i(TAG, "[HeroMatchAds] SDK not yet initialized, triggering init...");
                initializeSdk();
                emitSignal(SIGNAL_REWARDED_FINISHED, false);
                return;
            }

            // Removing the ad ensures it is shown once. A replacement is loaded on dismissal or
            // failed show.
            RewardedAd ad = loadedAds.remove(p);
            if (ad != null) {
                Log.i(TAG, "[HeroMatchAds] Presenting cached ad for " + p);
                presentAd(activity, p, ad);
            } else {
                Log.i(TAG, "[HeroMatchAds] No cached ad for " + p + ", loading now with UnitID: " + resolveUnitId(p));
                // Set before the load starts so onAdLoaded presents the ad instead of caching it.
                pendingShowPlacement = p;
                loadAdForPlacement(activity, p);
            }
        });
    }

    // ------------------------------------------------------------------
    // Internal — unit ID + error mapping
    // ------------------------------------------------------------------

    private String resolveUnitId(String placement) {
        // Unknown placements resolve to the gems unit, matching the normalization in the public
        // methods.
        return PLACEMENT_GOLD.equals(placement) ? goldUnitId : gemsUnitId;
    }

    /** Maps the SDK error description and code to a stable reason string. */
    private String mapAdError(int code, String desc) {
        // Description keywords are checked before the code, so text wins. Example: code 1 with
        // "Connection timeout" gives network_error, code 2 with a null description gives no_fill,
        // and code 7 with "bad" gives ad_unavailable.
        if (desc != null) {
            String lower = desc.toLowerCase();
            if (lower.contains("network") || lower.contains("connect") || lower.contains("internet")
                    || lower.contains("timeout") || lower.contains("dns")) {
                return "network_error";
            }
            if (lower.contains("no fill") || lower.contains("no ad") || lower.contains("empty")
                    || lower.contains("inventory")) {
                return "no_fill";
            }
        }

        switch (code) {
            case 1:  return "invalid_request";
            case 2:  return "no_fill";
            case 3:  return "network_error";
            default: return "ad_unavailable";
        }
    }

    // ------------------------------------------------------------------
    // Internal — load + present
    // ------------------------------------------------------------------

    private void loadAdForPlacement(Activity activity, String placement) {
        // One loader per placement, created lazily and kept until a reload or configureAdUnits
        // clears the map.
        RewardedAdLoader loader = loaders.get(placement);
        if (loader == null) {
            loader = new RewardedAdLoader(activity.getApplicationContext());
            loaders.put(placement, loader);
        }

        // The unit is resolved once per request and captured by the listener, so callbacks record
        // the unit actually requested even if configureAdUnits changes it later.
        String unitId = resolveUnitId(placement);
        lastAttemptedUnitId = unitId;
        lastStage = "LOAD_STARTED";
        placementAttemptTimeMs.put(placement, System.currentTimeMillis());
        placementLastUnit.put(placement, unitId);
        placementLastStage.put(placement, "LOAD_STARTED");
        Log.i(TAG, "[HeroMatchAds] Requesting ad load: placement=" + placement + ", unitId=" + unitId);

        loader.loadAd(new AdRequest.Builder(unitId).build(), new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(final RewardedAd rewardedAd) {
                // A successful load clears the global error fields even when they described the
                // other placement.
                lastStage = "LOADED";
                lastErrorReason = "";
                lastErrorCode = 0;
                lastErrorDesc = "OK";
                placementLastStage.put(placement, "LOADED");
                placementLastCode.put(placement, 0);
                placementLastDesc.put(placement, "OK");
                Log.i(TAG, "[HeroMatchAds] Ad loaded successfully: placement=" + placement + ", unitId=" + unitId);
                // A pending show for this placement is presented at once and never cached.
                // Otherwise the ad replaces any cached entry.
                if (placement.equals(pendingShowPlacement)) {
                    pendingShowPlacement = null;
                    // The activity is fetched again because the one passed to loadAdForPlacement
                    // may have finished during the load.
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        lastStage = "SHOW_FAILED";
                        lastErrorReason = "no_activity";
                        lastErrorCode = -1;
                        lastErrorDesc = "Activity unavailable when presenting loaded ad";
                        placementLastStage.put(placement, "SHOW_FAILED");
                        placementLastCode.put(placement, -1);
                        placementLastDesc.put(placement, lastErrorDesc);
                        Log.w(TAG, "[HeroMatchAds] Activity unavailable when presenting loaded ad");
                        emitSignal(SIGNAL_REWARDED_FINISHED, false);
                        return;
                    }
                    presentAd(activity, placement, rewardedAd);
                } else {
                    loadedAds.put(placement, rewardedAd);
                }
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                int code = error.getCode();
                String desc = error.getDescription();
                lastStage = "LOAD_FAILED";
                lastAttemptedUnitId = unitId;
                lastErrorCode = code;
                lastErrorDesc = desc;
                // Only the global reason is mapped; per-placement records keep the raw SDK code
                // and description.
                lastErrorReason = mapAdError(code, desc);
                placementLastStage.put(placement, "LOAD_FAILED");
                placementLastCode.put(placement, code);
                // A null description becomes "Unknown error" per placement. The global field stays
                // null and getLastErrorDesc returns "".
                placementLastDesc.put(placement, (desc != null) ? desc : "Unknown error");
                Log.w(TAG, "[HeroMatchAds] Ad load failed: placement=" + placement
                    + ", unitId=" + unitId
                    + ", code=" + code
                    + ", desc=" + desc);
                // Only a pending show is told of the failure. A failed preload updates diagnostics
                // but emits nothing and is not retried here.
                if (placement.equals(pendingShowPlacement)) {
                    pendingShowPlacement = null;
                    emitSignal(SIGNAL_REWARDED_FINISHED, false);
                }
            }
        });
    }

    private void presentAd(Activity activity, String placement, RewardedAd rewardedAd) {
        // showingNow makes further show requests fail with -5. rewardEarned is cleared so a reward
        // from an earlier ad cannot count for this one.
        showingNow = true;
        rewardEarned = false;
        lastStage = "PRESENTING";
        placementLastStage.put(placement, "PRESENTING");
        Log.i(TAG, "[HeroMatchAds] Presenting rewarded ad: placement=" + placement);

        rewardedAd.setAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdShown() {
                lastStage = "SHOWN";
                placementLastStage.put(placement, "SHOWN");
                Log.i(TAG, "[HeroMatchAds] Ad shown on screen: placement=" + placement);
            }

            @Override
            public void onAdFailedToShow(final AdError adError) {
                // The plugin's own code -4 is stored instead of any SDK code, and the reason is
                // always failed_to_show.
                String desc = adError.getDescription();
                lastStage = "SHOW_FAILED";
                lastErrorCode = -4;
                lastErrorDesc = desc;
                lastErrorReason = "failed_to_show";
                placementLastStage.put(placement, "SHOW_FAILED");
                placementLastCode.put(placement, -4);
                placementLastDesc.put(placement, (desc != null) ? desc : "Failed to show");
                Log.w(TAG, "[HeroMatchAds] Ad failed to show: placement=" + placement + ", desc=" + desc);
                // The listener is detached and the flag cleared before the signal, so GDScript
                // reacting to false can request another show at once. A replacement load for this
                // placement then starts.
                rewardedAd.setAdEventListener(null);
                showingNow = false;
                emitSignal(SIGNAL_REWARDED_FINISHED, false);
                loadAdForPlacement(activity, placement);
            }

            @Override
            public void onAdDismissed() {
                rewardedAd.setAdEventListener(null);
                // The flag is read before it is reset, since the reset would otherwise lose the
                // reward result.
                boolean earned = rewardEarned;
                showingNow = false;
                rewardEarned = false;
                lastStage = earned ? "DISMISSED_REWARDED" : "DISMISSED_NO_REWARD";
                placementLastStage.put(placement, lastStage);

                if (!earned) {
                    lastErrorReason = "dismissed_without_reward";
                    lastErrorDesc = "User closed ad before reward condition";
                    placementLastDesc.put(placement, lastErrorDesc);
                    Log.i(TAG, "[HeroMatchAds] Ad dismissed without reward: placement=" + placement);
                } else {
                    lastErrorReason = "";
                    lastErrorDesc = "Reward earned";
                    placementLastDesc.put(placement, lastErrorDesc);
                    Log.i(TAG, "[HeroMatchAds] Ad dismissed with reward granted: placement=" + placement);
                }
                // The signal carries the reward result: true only when onRewarded fired before
                // dismissal.
                emitSignal(SIGNAL_REWARDED_FINISHED, earned);
                // Every dismissal starts a new load, so the next show for this placement can
                // usually use the cache.
                loadAdForPlacement(activity, placement);
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "[HeroMatchAds] Ad clicked: placement=" + placement);
            }

            @Override
            public void onAdImpression(final ImpressionData impressionData) {
                Log.i(TAG, "[HeroMatchAds] Ad impression logged: placement=" + placement);
            }

            @Override
            public void onRewarded(final Reward reward) {
                // Only records the reward; the signal waits for onAdDismissed. Example: onRewarded
                // then dismissal emits true, while dismissal alone emits false.
                rewardEarned = true;
                Log.i(TAG, "[HeroMatchAds] onRewarded received: placement=" + placement + " (" + reward.getAmount() + " " + reward.getType() + ")");
            }
        });

        // The listener is attached before show, so no event from this ad is missed.
        rewardedAd.show(activity);
    }

    @Override
    public void onMainDestroy() {
        // Teardown cancels every running load and detaches listeners from cached ads before the
        // maps are cleared.
        for (RewardedAdLoader loader : loaders.values()) {
            try {
                if (loader != null) {
                    loader.cancelLoading();
                }
            } catch (Throwable ignored) {
                // Best effort.
            }
        }
        loaders.clear();
        for (RewardedAd ad : loadedAds.values()) {
            try {
                if (ad != null) {
                    ad.setAdEventListener(null);
                }
            } catch (Throwable ignored) {
                // Best effort.
            }
        }
        loadedAds.clear();
        // The pending show and showing flag are cleared without emitting the signal; super is
        // called last.
        pendingShowPlacement = null;
        showingNow = false;
        super.onMainDestroy();
    }
}
