/*
 * Describes one routing region: its id, its name and its per-protocol sources, which fastjson
 * reads under several alternate key spellings. getSourceItem picks the source whose Protocol
 * string equals a ProtocolType name and caches each hit in mSourceItemMap.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GatewayRouteRegionData {

  @JSONField(alternateNames = {"LogicalRegionId", "logical_region_id"})
  private int regionId;
  @JSONField(alternateNames = {"Region", "region"})
  private String regionName;
  @JSONField(alternateNames = {"sources", "Sources"})
  private List<GatewayProtocolWiringData> sources;
  private final Map<ProtocolType, GatewayProtocolWiringData> mSourceItemMap = new HashMap<>();

  public int getRegionId() {
    return this.regionId;
  }

  public String getRegionName() {
    return this.regionName;
  }

  /**
   * Scans sources in order and caches the first match, so a later duplicate for the same protocol
   * is never returned. Returns null when sources is null, empty or has no match. Misses are not
   * cached, so each such call scans again.
   */
  public GatewayProtocolWiringData getSourceItem(ProtocolType type) {
    GatewayProtocolWiringData value = this.mSourceItemMap.get(type);
    if (value != null) {
      return value;
    }
    List<GatewayProtocolWiringData> list = this.sources;
    if (list == null || list.isEmpty()) {
      return value;
    }
    Iterator<GatewayProtocolWiringData> it = this.sources.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      GatewayProtocolWiringData item = it.next();
      if (type.name().equals(item.getProtocol())) {
        this.mSourceItemMap.put(type, item);
        return item;
      }
    }
    return value;
  }

  public List<GatewayProtocolWiringData> getSources() {
    return this.sources;
  }

  public void setRegionId(int regionId) {
    this.regionId = regionId;
  }

  public void setRegionName(String regionName) {
    this.regionName = regionName;
  }

  public void setSources(List<GatewayProtocolWiringData> sources) {
    this.sources = sources;
  }
}
