/*
 * Keeps three region records: the current region, the game region and the region found by IP. Each
 * is cached in a public field and persisted as JSON in the default preferences under its own key.
 * Each getter reads preferences when the cache does not apply. An absent stored value yields a
 * fresh placeholder, an empty name with id -1, and that placeholder is not cached. Stored JSON
 * that fails to parse is replaced by the placeholder, both in the field and in preferences. Save
 * methods store the same placeholder for null input or an empty name. Only the current-region
 * getter, save and remove are synchronized.
 */
package com.dc.angry.gateway.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.gateway.manager.IGatewayRegionInfoManager;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.utils.sp.PreferManager;

public class RegionInfoManagerImpl implements IGatewayRegionInfoManager {

	/**
	 * Single eagerly created instance of this manager.
	 */
	public static RegionInfoManagerImpl instance = new RegionInfoManagerImpl();

	public IBaseGatewayService.RegionInfo regionInfo;

	public IBaseGatewayService.RegionInfo gameRegionInfo;

	public IBaseGatewayService.RegionInfo regionInfoByIp;

	public IBaseGatewayService.RegionInfo getGameRegionInfo() {
		if (gameRegionInfo != null && TextUtils.isEmpty(gameRegionInfo.regionName)) {
			return gameRegionInfo;
		}
		// The key holds the whole serialized `RegionInfo`, not just a name.
		final String storedJson = (String) PreferManager.useDefault().get("dcGameRegionName", "");
		if (TextUtils.isEmpty(storedJson)) {
			// The placeholder is returned without being cached, so the next call reads preferences
			// again.
			return new IBaseGatewayService.RegionInfo("", -1);
		}
		try {
			gameRegionInfo = JSON.parseObject(storedJson, IBaseGatewayService.RegionInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			gameRegionInfo = new IBaseGatewayService.RegionInfo("", -1);
			PreferManager.useDefault().set("dcGameRegionName", JSON.toJSONString(gameRegionInfo));
		}
		return gameRegionInfo;
	}

	public IBaseGatewayService.RegionInfo getRegionInfoByIp() {
		if (regionInfoByIp != null && TextUtils.isEmpty(regionInfoByIp.regionName)) {
			return regionInfoByIp;
		}
		final String storedJson = (String) PreferManager.useDefault().get("dcRegionInfoByIp", "");
		if (TextUtils.isEmpty(storedJson)) {
			return new IBaseGatewayService.RegionInfo("", -1);
		}
		try {
			regionInfoByIp = JSON.parseObject(storedJson, IBaseGatewayService.RegionInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			regionInfoByIp = new IBaseGatewayService.RegionInfo("", -1);
			PreferManager.useDefault().set("dcRegionInfoByIp", JSON.toJSONString(regionInfoByIp));
		}
		return regionInfoByIp;
	}

	@Override
	public int getCurrentRegionId() {
		// The region id comes from `getRegionInfo`, so it may trigger a preference read and parse.
		// -1 is returned when no record results.
		final IBaseGatewayService.RegionInfo regionInfo = getRegionInfo();
		if (regionInfo == null) {
			return -1;
		}
		return regionInfo.regionId;
	}

	@Override
	public String getCurrentRegionName() {
		final IBaseGatewayService.RegionInfo regionInfo = getRegionInfo();
		if (regionInfo == null) {
			return "";
		}
		return regionInfo.regionName;
	}

	@Override
	public synchronized IBaseGatewayService.RegionInfo getRegionInfo() {
		if (regionInfo != null && TextUtils.isEmpty(regionInfo.regionName)) {
			return regionInfo;
		}
		final String storedJson = (String) PreferManager.useDefault().get("dcRegionName", "");
		if (TextUtils.isEmpty(storedJson)) {
			return new IBaseGatewayService.RegionInfo("", -1);
		}
		try {
			regionInfo = JSON.parseObject(storedJson, IBaseGatewayService.RegionInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			regionInfo = new IBaseGatewayService.RegionInfo("", -1);
			PreferManager.useDefault().set("dcRegionName", JSON.toJSONString(regionInfo));
		}
		return regionInfo;
	}

	@Override
	public synchronized void removeRegionInfo() {
		// Clearing the field makes the next `getRegionInfo` fall through to preferences.
		regionInfo = null;
		PreferManager.useDefault().remove("dcRegionName", "");
	}

	@Override
	public synchronized void saveRegionInfo(IBaseGatewayService.RegionInfo regionInfo) {
		// An empty name discards the whole record. For example, a record with an empty name and id
		// 5 is saved as an empty name with id -1.
		if (regionInfo == null || TextUtils.isEmpty(regionInfo.regionName)) {
			this.regionInfo = new IBaseGatewayService.RegionInfo("", -1);
		} else {
			this.regionInfo = regionInfo;
		}
		PreferManager.useDefault().set("dcRegionName", JSON.toJSONString(this.regionInfo));
	}

	/**
	 * Follows the same placeholder rule as `saveRegionInfo`, but for the by-IP key and field.
	 */
	public void saveRegionInfoByIp(IBaseGatewayService.RegionInfo source) {
		if (source == null || TextUtils.isEmpty(source.regionName)) {
			regionInfoByIp = new IBaseGatewayService.RegionInfo("", -1);
		} else {
			regionInfoByIp = source;
		}
		PreferManager.useDefault().set("dcRegionInfoByIp", JSON.toJSONString(regionInfoByIp));
	}

}
