/*
 * Holds one protocol's gateway endpoint settings as fastjson parses them, matching the Host, Port
 * and Protocol keys in either letter case. getHosts and getLocalHosts each return a fresh list
 * after stripping the URL schema from every host. Stripping happens only when the protocol string
 * equals the name HTTPS or DCDN. Remote hosts are rewritten once into a new list, and setHosts
 * resets the flag that guards this. Local host beans are rewritten in place on every getLocalHosts
 * and resetLocalHosts call.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GatewayProtocolWiringData {

  private boolean localConfig = false;
  @JSONField(name = "Host", alternateNames = "host")
  private List<String> hosts;
  private List<NetConfig.HostAndPortBean> localHosts;
  @JSONField(name = "Port", alternateNames = "port")
  private String port;
  @JSONField(name = "Protocol", alternateNames = "protocol")
  private String protocol;
  /**
   * True once hosts holds stripped values; setHosts clears it so that a newly set list gets
   * stripped on the next getHosts.
   */
  private boolean stripHostSchema;

  public List<String> getHosts() {
    stripUrlSchema();
    return new ArrayList<>(hosts == null ? Collections.emptyList() : hosts);
  }

  public List<NetConfig.HostAndPortBean> getLocalHosts() {
    stripLocalUrlSchema();
    // Only the list is new: the HostAndPortBean objects are shared, so stripping edits them in
    // every list that holds them.
    return new ArrayList<>(localHosts == null ? Collections.emptyList() : localHosts);
  }

  public String getPort() {
    return port;
  }

  public String getProtocol() {
    return protocol;
  }

  public boolean isLocalConfig() {
    return localConfig;
  }

  public void resetLocalHosts(List<NetConfig.HostAndPortBean> hostsByTeam) {
    if (hostsByTeam == null) {
      localHosts = new ArrayList<>();
    } else {
      localHosts = new ArrayList<>(hostsByTeam);
      stripLocalUrlSchema();
    }
  }

  public void setHosts(List<String> hosts) {
    this.stripHostSchema = false;
    this.hosts = hosts;
  }

  public void setLocalConfig(boolean localConfig) {
    this.localConfig = localConfig;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void stripLocalUrlSchema() {
    if ((localHosts == null)
        || ((!ProtocolType.HTTPS.name().equals(getProtocol()))
        && (!ProtocolType.DCDN.name().equals(getProtocol())))) {
      return;
    }
    synchronized (this) {
      for (NetConfig.HostAndPortBean hp : localHosts) {
        hp.host = GatewayAuxiliaryFunction.INSTANCE.stripHostSchema(hp.host);
      }
    }
  }

  public void stripUrlSchema() {
    if (stripHostSchema) {
      return;
    }
    if ((hosts == null)
        || ((!ProtocolType.HTTPS.name().equals(getProtocol()))
        && (!ProtocolType.DCDN.name().equals(getProtocol())))) {
      return;
    }
    synchronized (this) {
      List<String> hostsTemp = new ArrayList<>();
      for (String host : hosts) {
        hostsTemp.add(GatewayAuxiliaryFunction.INSTANCE.stripHostSchema(host));
      }
      // Assigning a new list leaves the list passed to setHosts unmodified.
      hosts = hostsTemp;
      stripHostSchema = true;
    }
  }
}
