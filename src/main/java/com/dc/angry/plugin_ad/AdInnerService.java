/*
 * Keeps per-platform rewarded ad caches for one named ad group and shows ads from them. The
 * constructor registers each injected platform manager that is not null and sorts configured slots
 * into a "dianchu" list and a third-party list. load or startPreload sets the wanted count and
 * starts preloading; failed loads retry on the UI handler, and each success lands in cachedAds and
 * triggers callbackStatus. show picks a cached ad, third-party first, and its callbacks release
 * the slot and preload again. currentThirdAds, failedThirdCount and count together cap how many
 * third-party loads run or stay cached.
 */
package com.dc.angry.plugin_ad;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.InjectSer;
import com.dc.angry.abstraction.InjectUtil;
import com.dc.angry.abstraction.impl.log.operator.AdEventDelegate;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AdInnerService {

  /**
   * Passed as the delay when the expiry checker is scheduled after the first successful
   * third-party load.
   */
  public static final int CHECK_INTERVAL_MS = 60 * 1000;
  /**
   * Wait before every retry of a failed dianchu or third-party load.
   */
  public final static int RETRY_DELAY_MS = 20 * 1000;

  public static final String DIANCHU_PLATFORM = "dianchu";
  public static final String GOOGLE_PLATFORM = "google";
  public static final String FACEBOOK_PLATFORM = "facebook";
  public static final String TOPON_PLATFORM = "topon";
  public static final String TRADPLUS_PLATFORM = "tradplus";
  public static final String HUAWEI_PLATFORM = "huawei";
  public static final String VIVO_PLATFORM = "vivo";
  public static final String OPPO_PLATFORM = "oppo";
  public static final String XIAOMI_PLATFORM = "xiaomi";
  public static final String MOYU_PLATFORM = "moyu";
  public static final String PLATFORM_4399 = "4399";
  public static final String TAPTAP_PLATFORM = "taptap";

  /**
   * Each manager is filled by InjectUtil using its extra key and is only registered in
   * supportManagers when it is not null.
   */
  @InjectSer(extra = "233")
  public IAdManagerService manager233;
  @InjectSer(extra = TAPTAP_PLATFORM)
  public IAdManagerService taptapManager;
  @InjectSer(extra = DIANCHU_PLATFORM)
  public IAdManagerService dianchuManager;
  @InjectSer(extra = GOOGLE_PLATFORM)
  public IAdManagerService googleManager;
  @InjectSer(extra = FACEBOOK_PLATFORM)
  public IAdManagerService facebookManager;
  @InjectSer(extra = TOPON_PLATFORM)
  public IAdManagerService toponManager;
  @InjectSer(extra = TRADPLUS_PLATFORM)
  public IAdManagerService tradplusManager;
  @InjectSer(extra = HUAWEI_PLATFORM)
  public IAdManagerService huaweiManager;
  @InjectSer(extra = VIVO_PLATFORM)
  public IAdManagerService vivoManager;
  @InjectSer(extra = OPPO_PLATFORM)
  public IAdManagerService oppoManager;
  @InjectSer(extra = XIAOMI_PLATFORM)
  public IAdManagerService xiaomiManager;
  @InjectSer(extra = MOYU_PLATFORM)
  public IAdManagerService moyuManager;
  @InjectSer(extra = PLATFORM_4399)
  public IAdManagerService manager4399;

  /**
   * Single listener slot; registering another replaces it, and callbackStatus pushes per-platform
   * cached counts to it.
   */
  public Action1<Map<String, Integer>> statusListener = null;
  /**
   * Ad being shown now, as (slot, ref id, time); show refuses a second ad while its ref id is not
   * blank.
   */
  public Tuple3<AdSlot, String, Long> playingAd = null;

  public final List<AdSlot> dcAdElements = new ArrayList<>();
  public final List<AdSlot> thirdAdElements = new ArrayList<>();
  /**
   * Copy-on-write list, so the expiry checker can remove entries while iterating and show can scan
   * while callbacks change it.
   */
  public final List<Tuple3<AdSlot, String, Long>> cachedAds = new CopyOnWriteArrayList<>();
  public final Map<String, IAdManagerService> supportManagers = new HashMap<>();

  public String name;

  /**
   * Number of ads the caller wants; set by load or startPreload and lowered by one on each
   * successful show.
   */
  public int count = 0;

  /**
   * Grows each time a third-party load runs out of retries and shrinks the load ceiling
   * maxThirdAds - failedThirdCount.
   */
  public int failedThirdCount = 0;

  public int currentDcAds = 0;
  /**
   * Third-party loads in flight plus third-party ads still cached; lowered on give-up, expiry or
   * removal after a show.
   */
  public int currentThirdAds = 0;

  /**
   * Handed to manager.load as its second argument for every load in this instance.
   */
  public int delay = 30;
  public int maxThirdAds = 2;
  public int retryCount = 10;

  public AdInnerService(String name, List<IAdService.AdElement> cfg) {
    // Injection must run first, since the registry below reads the injected manager fields.
    InjectUtil.Companion.inject(this);
    this.name = name;
    if (null == cfg) {
      // With no config, the instance has no managers and no slots, so every preload returns at
      // once.
      return;
    }
    Action2<String, IAdManagerService> registry = (platform, manager) -> {
      if (null != manager) {
        this.supportManagers.put(platform, manager);
      }
    };
    registry.call(DIANCHU_PLATFORM, dianchuManager);
    registry.call(GOOGLE_PLATFORM, googleManager);
    registry.call(FACEBOOK_PLATFORM, facebookManager);
    registry.call(TOPON_PLATFORM, toponManager);
    registry.call(TRADPLUS_PLATFORM, tradplusManager);
    registry.call(HUAWEI_PLATFORM, huaweiManager);
    registry.call(VIVO_PLATFORM, vivoManager);
    registry.call(OPPO_PLATFORM, oppoManager);
    registry.call(XIAOMI_PLATFORM, xiaomiManager);
    registry.call(MOYU_PLATFORM, moyuManager);
    registry.call(PLATFORM_4399, manager4399);
    registry.call("233", manager233);
    registry.call(TAPTAP_PLATFORM, taptapManager);
    for (IAdService.AdElement e : cfg) {
      // Slots whose platform has no injected manager are dropped, so later lookups in
      // supportManagers find a manager for every kept slot.
      if (!supportManagers.containsKey(e.platform)) {
        continue;
      }
      if (DIANCHU_PLATFORM.equals(e.platform)) {
        this.dcAdElements.add(new AdSlot(e));
      } else {
        // 华为增加超时等待时间, 增加缓存上限为 1, 减少重试次数
        if (HUAWEI_PLATFORM.equals(e.platform)) {
          // These limits are instance-wide: one Huawei slot anywhere in the config changes them
          // for all third-party slots.
          this.delay = 60;
          this.maxThirdAds = 1;
          this.retryCount = 2;
        }
        // OPPO 增加缓存上限为 1
        if (OPPO_PLATFORM.equals(e.platform)) {
          this.maxThirdAds = 1;
        }
        this.thirdAdElements.add(new AdSlot(e));
      }
    }
  }

  public void onShowTimeout() {
    if (null == playingAd) {
      return;
    }
    AdSlot adSlot = playingAd.getItem1();
    String ref = playingAd.getItem2();
    // Only logs the cancel; the playing ad stays set and nothing is removed from the cache.
    AdEventDelegate.logAdShowTimeoutDialog(name, count, adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, ref, "展示广告超时，用户点击了取消按钮");
  }

  public final void preloadDcAd() {
    Agl.d("AdInnerService.preloadDcAd: name = " + name + ", dcAdElements.size() = " + dcAdElements.size() + ", currentDcAds = " + currentDcAds);
    // Runs once per start: any started dianchu load blocks further dianchu preloads.
    if (dcAdElements.isEmpty() || currentDcAds > 0) {
      return;
    }
    List<AdSlot> elements;
    boolean onlyOne = false;
    if (NetworkUtils.isWifiConnected()) {
      elements = dcAdElements;
    } else {
      // Off Wi-Fi only one random slot loads, and onlyOne makes its retries move on to the next
      // slot rather than repeat the same one.
      elements = Collections.singletonList(dcAdElements.get(new Random().nextInt(dcAdElements.size())));
      onlyOne = true;
    }
    for (AdSlot element : elements) {
      long startTime = System.currentTimeMillis();
      currentDcAds++;
      loadDcAd(element, onlyOne, startTime);
    }
  }

  public final void preloadThirdAd() {
    Agl.d("AdInnerService.preloadThirdAd: name = " + name + ", count = " + count + ", currentThirdAds = " + currentThirdAds + ", thirdAdElements.size() = " + thirdAdElements.size());
    // Skips when nothing is wanted, when the ceiling lowered by failures is reached, when enough
    // are loaded for count, or when there are no slots.
    if (count <= 0 || currentThirdAds >= (maxThirdAds - failedThirdCount) || currentThirdAds >= count || thirdAdElements.isEmpty()) {
      Agl.d("AdInnerService.preloadThirdAd: name = " + name + ", 检查到不需要预加载真广告");
      return;
    }
    // Example: count 5, maxThirdAds 2, currentThirdAds 0, failedThirdCount 0 gives min(5, 2) = 2
    // new loads.
    int needLoads = Math.min(count - currentThirdAds, maxThirdAds - currentThirdAds - failedThirdCount);
    for (int i = 0; i < needLoads; i++) {
      long startTime = System.currentTimeMillis();
      currentThirdAds++;
      // Each load starts at the first slot and may try size * retryCount times while rotating
      // through slots; 3 slots with retryCount 10 allow 30 attempts, 3 Huawei-limited slots allow
      // 6.
      loadThirdAd(thirdAdElements.get(0), startTime, thirdAdElements.size() * retryCount);
    }
  }

  /**
   * Called after every successful show; when a Huawei slot is configured, it clears the failure
   * count so the full third-party ceiling returns.
   */
  public final void resetHuaweiRetry() {
    boolean has = false;
    for (AdSlot adSlot : thirdAdElements) {
      if (HUAWEI_PLATFORM.equals(adSlot.platform)) {
        has = true;
        break;
      }
    }
    if (!has) {
      return;
    }
    failedThirdCount = 0;
    preloadThirdAd();
  }

  /**
   * Here the first regulation flag follows isAdult. startPreload instead passes !personaliseAd for
   * all three.
   */
  public void load(int count, boolean isAdult, boolean personaliseAd) {
    AdEventDelegate.logAdLoad(name, count, isAdult, personaliseAd);
    Agl.d("AdInnerService.load: name = " + name + ", count = " + count + ", isAdult = " + isAdult + ", isPersonalized = " + personaliseAd);
    // Replaces the wanted count rather than adding to it.
    this.count = count;
    for (Map.Entry<String, IAdManagerService> e : supportManagers.entrySet()) {
      IAdManagerService manager = e.getValue();
      boolean loadAdsTMax = !personaliseAd;
      manager.setRegulationsStatus(!isAdult, loadAdsTMax, loadAdsTMax);
    }
    preloadDcAd();
    preloadThirdAd();
  }

  public void startPreload(int count, boolean personaliseAd) {
    AdEventDelegate.logAdStartPreload(name, count, personaliseAd);
    Agl.d("AdInnerService.startPreload: name = " + name + ", count = " + count + ", isPersonalized = " + personaliseAd);
    // Same flow as load, except that all three regulation flags follow personaliseAd.
    this.count = count;
    for (Map.Entry<String, IAdManagerService> e : supportManagers.entrySet()) {
      IAdManagerService manager = e.getValue();
      boolean loadAdsTMax = !personaliseAd;
      manager.setRegulationsStatus(loadAdsTMax, loadAdsTMax, loadAdsTMax);
    }
    preloadDcAd();
    preloadThirdAd();
  }

  /**
   * Loads one dianchu cache entry through the dianchu manager whatever the slot platform, retrying
   * after RETRY_DELAY_MS with no retry limit; startTime is carried over, so logged cache time
   * counts from the first attempt.
   */
  public final void loadDcAd(final AdSlot element, final boolean next, final long startTime) {
    Agl.d("AdInnerService.loadDcAd: name = " + name + ", element = " + element + ", next = " + next);
    if (null == element) {
      return;
    }
    Agl.d("AdInnerService.loadDcAd: name = " + name + ", element.platform = " + element.platform + ", element.placementId = " + element.placementId);
    // Dianchu slots get a type made of rewardType, the platform name and unique; other slots use
    // rewardType alone.
    String refId =
        DIANCHU_PLATFORM.equals(element.platform)
            ? dianchuManager.createWithType(element.placementId, element.rewardType + DIANCHU_PLATFORM + element.unique)
            : dianchuManager.createWithType(element.placementId, element.rewardType);
    // 实时缓存
    dianchuManager
        .load(refId, delay)
        .await(new Tasker.StubAwait<IAdManagerService.AdLoadResult>() {

          @Override
          public void onSuccess(IAdManagerService.AdLoadResult adLoadResult) {
            AdEventDelegate.logAdCache(name, startTime, element.from, element.rewardType, element.platform, element.placementId, adLoadResult.flag && dianchuManager.getStatus(refId), adLoadResult.code, adLoadResult.msg);
            // 当加载成功并且确认当前广告可用的情况下才会进行缓存
            if (!adLoadResult.flag || !dianchuManager.getStatus(refId)) {
              dianchuManager.destroy(refId);
              // If nextAfter finds no following slot it returns null, and the retried loadDcAd
              // then returns without loading.
              UIHandler.INSTANCE.postDelay(() -> loadDcAd(next ? nextAfter(dcAdElements, element) : element, next, startTime), RETRY_DELAY_MS);
            } else {
              // Dianchu entries keep the first-attempt time and do not change currentThirdAds.
              cachedAds.add(new Tuple3<>(element, refId, startTime));
              callbackStatus();
            }
          }

          @Override
          public void onError(Throwable e) {
            AdEventDelegate.logAdCache(name, startTime, element.from, element.rewardType, element.platform, element.placementId, false, null, null != e ? e.getMessage() : null);
            dianchuManager.destroy(refId);
            UIHandler.INSTANCE.postDelay(() -> loadDcAd(next ? nextAfter(dcAdElements, element) : element, next, startTime), RETRY_DELAY_MS);
          }
        });
  }

  // Returns the element following prev, wrapping around to the first one
  public final <T> T nextAfter(List<T> eArr, T prev) {
    if (null == eArr || eArr.isEmpty()) {
      return null;
    }
    for (int i = 0; i < eArr.size(); i++) {
      T t = eArr.get(i);
      if (t == prev) {
        i++;
        return eArr.get(i < eArr.size() ? i : 0);
      }
    }
    return null;
  }

  /**
   * Static flag kept for existing references. Scheduling of each instance's expiryChecker is
   * tracked by expiryCheckStarted below, once per instance.
   */
  public final static AtomicBoolean expiryCheckScheduled = new AtomicBoolean(false);

  /**
   * Makes sure each instance schedules its own expiryChecker only once.
   */
  private final AtomicBoolean expiryCheckStarted = new AtomicBoolean(false);

  /**
   * Drops third-party cached ads that their manager no longer reports as ready, then refreshes
   * status and preloads replacements. Dianchu entries and entries on the playing ad's platform are
   * not checked.
   */
  public final Runnable expiryChecker = () -> {
    Agl.d("AdInnerService.checkThirdAdExpire: " + "name = " + name + ", cachedAds.size() = " + cachedAds.size());
    if (cachedAds.isEmpty()) {
      return;
    }
    AtomicBoolean flag = new AtomicBoolean(false);
    for (Tuple3<AdSlot, String, Long> e : cachedAds) {
      AdSlot adSlot = e.getItem1();
      if (DIANCHU_PLATFORM.equals(adSlot.platform)) { // 点触广告特殊处理
        continue;
      }
      // Every entry on the same platform as the playing ad is skipped, not just the playing ref.
      if (null != playingAd && playingAd.getItem1().platform.equals(adSlot.platform)) {
        continue;
      }
      IAdManagerService manager = supportManagers.get(adSlot.platform);
      if (manager == null || manager.getStatus(e.getItem2())) {
        continue;
      }
      AdEventDelegate.logAdCheckExpired(name, e.getItem3(), adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, e.getItem2());
      flag.set(true);
      currentThirdAds--;
      cachedAds.remove(e);
    }
    if (flag.get()) { // 当需要对某些广告进行回调时
      callbackStatus();
      preloadThirdAd();
    }
  };

  /**
   * retry counts the attempts left for this load chain, and each failure moves to the next slot.
   * The checks below undo this load's currentThirdAds increment whenever the chain ends without
   * caching an ad.
   */
  public final void loadThirdAd(final AdSlot element, final long startTime, int retry) {
    Agl.d("AdInnerService.loadThirdAd: name = " + name + ", count = " + count + ", currentThirdAds = " + currentThirdAds + ", element = " + element + ", leftRetries = " + retry);
    if (retry <= 0) {
      // Giving up lowers the ceiling in preloadThirdAd, so the call below only starts a
      // replacement while the reduced ceiling still allows one.
      failedThirdCount++; // 累积失败次数
      currentThirdAds--;
      preloadThirdAd(); // 继续加载
      return;
    }
    // Stops when the wanted count has dropped below the loads already in flight, for example after
    // shows lowered count.
    if (null == element || count < currentThirdAds) {
      currentThirdAds--;
      return;
    }
    Agl.d("AdInnerService.loadThirdAd: name = " + name + ", element.platform = " + element.platform + ", element.placementId = " + element.placementId);
    final IAdManagerService manager = supportManagers.get(element.platform);
    if (null == manager) {
      currentThirdAds--;
      return;
    }
    final String refId = manager.createWithType(element.placementId, element.rewardType);
    manager.load(refId, delay).await(new Tasker.StubAwait<IAdManagerService.AdLoadResult>() {

      @Override
      public void onSuccess(IAdManagerService.AdLoadResult adLoadResult) {
        AdEventDelegate.logAdCache(name, startTime, element.from, element.rewardType, element.platform, element.placementId, adLoadResult.flag, adLoadResult.code, adLoadResult.msg);
        if (adLoadResult.flag) {
          Agl.d("AdInnerService.loadThirdAd: name = " + name + ", 加载成功 ref:%s", refId);
          // Third-party entries record the success time, not the first-attempt startTime.
          cachedAds.add(new Tuple3<>(element, refId, System.currentTimeMillis()));
          callbackStatus();
          // compareAndSet lets only the first success on this instance schedule the checker; the
          // static flag is also set to true.
          if (expiryCheckStarted.compareAndSet(false, true)) {
            expiryCheckScheduled.set(true);
            UIHandler.INSTANCE.scheduledWithFixDelay(expiryChecker, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
          }
        } else {
          Agl.d("AdInnerService.loadThirdAd: name = " + name + ", 加载失败 ref:%s", refId);
          manager.destroy(refId);
          // A failed result uses the same rotate-and-retry path as onError below.
          UIHandler.INSTANCE.postDelay(() -> loadThirdAd(nextAfter(thirdAdElements, element), startTime, retry - 1), RETRY_DELAY_MS);
        }
      }

      @Override
      public void onError(Throwable e) {
        Agl.d("AdInnerService.loadThirdAd: name = " + name + ", 加载失败 ref:%s; errMsg: %s", refId, (null != e ? e.getMessage() : null));
        AdEventDelegate.logAdCache(name, startTime, element.from, element.rewardType, element.platform, element.placementId, false, null, null != e ? e.getMessage() : null);
        manager.destroy(refId);
        // 加载失败, 固定延迟后, 换一个广告继续下载
        UIHandler.INSTANCE.postDelay(() -> loadThirdAd(nextAfter(thirdAdElements, element), startTime, retry - 1), RETRY_DELAY_MS);
      }
    });
  }

  /**
   * Pushes the current status to the new listener at once. The returned action clears the field
   * even if a different listener has been registered since.
   */
  public Action0 registerStatusListener(Action1<Map<String, Integer>> listener) {
    Agl.d("AdInnerService.registerStatusListener: name = " + name + ", ");
    this.statusListener = listener;
    callbackStatus();
    return () -> AdInnerService.this.statusListener = null;
  }

  public Action1<Boolean> show(IAwait<String> await) {
    Agl.d("AdInnerService.show: name = " + name + ", cachedAds.size() = " + cachedAds.size() + ", count = " + count);
    if (cachedAds.isEmpty()) {
      AdEventDelegate.logAdNoCached(name, count);
      await.onError(IAdManagerService.AdExFactory.AD_NOT_READY.create(null, 813001, "本地不存在缓存的广告"));
      return null;
    }
    // A blank ref id on the playing ad does not block a new show.
    if (null != playingAd && !playingAd.getItem2().trim().isEmpty()) {
      await.onError(IAdManagerService.AdExFactory.AD_PLAYBACK_FAILED.create(null, 899001, "正在播放其他广告: '" + playingAd.getItem2() + "'"));
      return null;
    }
    // 乱序所有的广告版位, 并置顶所有的真广告
    List<AdSlot> elements = new ArrayList<>(dcAdElements);
    Collections.shuffle(elements);
    elements.addAll(0, thirdAdElements); // 真广告权重大于假广告
    for (final AdSlot adSlot : elements) {
      for (final Tuple3<AdSlot, String, Long> cachedAd : cachedAds) {
        final IAdManagerService manager = supportManagers.get(adSlot.platform);
        if (null == manager) {
          continue;
        }
        // Cache entries are matched to slots by identity, so only the AdSlot objects created in
        // the constructor match.
        if (cachedAd.getItem1() != adSlot) {
          continue;
        }
        // Dianchu ads are neither destroyed nor removed after showing and stay in cachedAds;
        // third-party ads are used once.
        final boolean doDestroy = !DIANCHU_PLATFORM.equals(adSlot.platform);
        final AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
        AtomicBoolean timeoutSign = new AtomicBoolean(false);
        // Returned to the caller to fire on a show timeout. It fails the await, releases a
        // third-party ad and sets timeoutSign so a later show callback skips cleanup and does not
        // complete the await again.
        Action1<Boolean> timeoutListener = sign -> {
          timeoutSign.set(true);
          IAdManagerService.AdEx timeout = IAdManagerService.AdExFactory.AD_SHOW_TIMEOUT.create();
          playingAd = null;
          Agl.d("AdInnerService.show: name = " + name + ", 展示广告失败 errMsg: 加载广告超时");
          AdEventDelegate.logAdShowResult(name, startTime.get(), count, adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, cachedAd.getItem2(), false, Log.getStackTraceString(timeout));
          if (doDestroy) {
            manager.destroy(cachedAd.getItem2());
            // Only one of the timeout path and the show callbacks can remove the entry, so
            // currentThirdAds is lowered once.
            if (cachedAds.remove(cachedAd)) {
              currentThirdAds--;
            }
            preloadThirdAd();
            expiryChecker.run();
            callbackStatus();
          }
          await.onError(timeout);
        };
        playingAd = cachedAd;
        startTime.set(System.currentTimeMillis());
        AdEventDelegate.logAdShowStart(name, startTime.get(), count, adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, cachedAd.getItem2());
        manager
            .show(cachedAd.getItem2())
            .await(new IAwait<AngryVoid>() {

              @Override
              public void onSubscribe(IDisposable d) {}

              @Override
              public void onSuccess(AngryVoid angryVoid) {
                // Runs even after a timeout: playingAd is cleared, count drops and the Huawei
                // reset happens before the timeout check.
                playingAd = null;
                --count;
                AdEventDelegate.logAdShowResult(name, startTime.get(), count, adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, cachedAd.getItem2(), true, null);
                /* 展示广告成功的情况下，重置华为加载满超时计数 */
                resetHuaweiRetry();
                if (timeoutSign.get()) { // 如果已经超时了,就不再进行其他操作
                  return;
                }
                if (doDestroy) {
                  Agl.d("AdInnerService.show: name = " + name + ", 展示第三方广告成功 开始销毁广告");
                  manager.destroy(cachedAd.getItem2());
                  if (cachedAds.remove(cachedAd)) {
                    currentThirdAds--;
                  }
                  preloadThirdAd();
                  expiryChecker.run();
                  callbackStatus();
                }
                await.onSuccess(adSlot.platform);
              }

              @Override
              public void onError(Throwable e) {
                playingAd = null;
                Agl.d("AdInnerService.show: name = " + name + ", 展示广告失败 errMsg: %s", e.getMessage());
                AdEventDelegate.logAdShowResult(name, startTime.get(), count, adSlot.from, adSlot.rewardType, adSlot.platform, adSlot.placementId, cachedAd.getItem2(), false, Log.getStackTraceString(e));
                if (timeoutSign.get()) { // 如果已经超时了,就不再进行其他操作
                  return;
                }
                if (doDestroy) {
                  manager.destroy(cachedAd.getItem2());
                  if (cachedAds.remove(cachedAd)) {
                    currentThirdAds--;
                  }
                  preloadThirdAd();
                  expiryChecker.run();
                  callbackStatus();
                }
                await.onError(e);
              }
            });
        // Only the first matching cached ad is shown.
        return timeoutListener;
      }
    }
    AdEventDelegate.logAdNoCached(name, count);
    // Reached when cached entries exist but none matches a configured slot with a registered
    // manager.
    await.onError(IAdManagerService.AdExFactory.AD_NOT_READY.create(null, 813002, "不存在与本地缓存广告版位号相匹配的广告"));
    return null;
  }

  /**
   * Counts cached entries by platform, for example two google entries and one dianchu entry give
   * {google: 2, dianchu: 1}. It logs the counts and passes them to the listener while holding the
   * cachedAds lock.
   */
  public final void callbackStatus() {
    Agl.d("AdInnerService.callbackStatus: name = " + name + ", cachedAds.size() = " + cachedAds.size() + ", count = " + count + ", currentThirdAds = " + currentThirdAds);
    synchronized (cachedAds) {
      Map<String, Integer> adStatus = new HashMap<>();
      for (Tuple3<AdSlot, String, Long> cachedAd : cachedAds) {
        String platform = cachedAd.getItem1().platform;
        Integer counter = adStatus.get(platform);
        counter = null == counter ? 1 : counter + 1;
        adStatus.put(platform, counter);
      }
      Agl.dLazy(() -> "AdInnerService.callbackStatus: name = " + name + ", status = " + JSON.toJSONString(adStatus));
      AdEventDelegate.logAdChangeStatus(name, adStatus);
      if (null != statusListener) {
        statusListener.call(adStatus);
      }
    }
  }

  /**
   * Forwards the event and its extra data to every registered manager.
   */
  public void dispatchEvent(String event, Map<String, Object> extra) {
    for (IAdManagerService manager : supportManagers.values()) {
      manager.setEvent(event, extra);
    }
  }
}
