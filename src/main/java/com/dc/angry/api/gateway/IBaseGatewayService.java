/*
 * Declares the gateway contract member isGame and the data types exchanged through it. These are
 * request info with paths, headers, flags and a byte body, a wrapper pairing a request with a
 * requester type, and response info. Region and requester descriptions come next, followed by the
 * exception type and its factory enum. Every create overload in the factory ends in the
 * three-argument form. That form builds a GatewayEx from the constant's fixed code and message
 * plus an optional cause, sub-code and sub-message.
 */
package com.dc.angry.api.gateway;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

import java.util.HashMap;
import java.util.Map;

public interface IBaseGatewayService {
    boolean isGame();

    public static class GatewayRequestInfo {
        public String httpPath = "";
        public boolean isOneWay = false;
        public boolean isTraefikAndHttpRequest = false;
        public String servicePath = "";

        public Map<String, String> header = new HashMap<>();

        public boolean isGame = false;

        /**
         * Starts as an empty array, so getBodyByte returns a non-null value even before setBody.
         */
        private byte[] data = new byte[0];

        /**
         * Hidden from JSON in both directions so the raw bytes do not appear as a separate field.
         */
        @JSONField(deserialize = false, serialize = false)
        public byte[] getBodyByte() {
            return data;
        }

        /**
         * Incoming JSON key "body" maps to this setter. getBytes uses the platform default
         * charset, and a null body throws NullPointerException.
         */
        @JSONField(name = "body")
        public void setBody(String body) {
            data = body.getBytes();
        }
    }

    public static class GatewayRequestInfoWrapper {
        public final GatewayRequestInfo info;
        public final String requesterType;

        public GatewayRequestInfoWrapper(GatewayRequestInfo requestInfo, String requesterType) {
            this.requesterType = requesterType;
            info = requestInfo;
        }
    }

    public static class GatewayRespondInfo {
        public String body;
        public boolean isIPPriority = false;
        public Map<String, String> header = new HashMap<>();
    }

    public static class RegionInfo {
        public final int regionId;
        public final String regionName;

        /**
         * Lets fastjson build this immutable object through the constructor by matching the keys
         * regionName and regionId to the parameters.
         */
        @JSONCreator
        public RegionInfo(@JSONField(name = "regionName") String name, @JSONField(name = "regionId") int id) {
            this.regionName = name;
            this.regionId = id;
        }
    }

    public static class RequesterInfo {
        /**
         * Neither constructor sets this, so it starts at 0.
         */
        public int requestHashCode;
        public String host;
        public String port;
        public String requestType;

        public RequesterInfo(String host, String port) {
            this.requestType = "";
            this.host = host;
            this.port = port;
        }

        public RequesterInfo() {
            this.host = "";
            this.port = "";
            this.requestType = "";
        }
    }

    /**
     * Each constant carries a fixed code and message. All codes are in the 904xxx range except
     * COMMON_TRYING_TOO_OFTEN_ERROR, which uses 999003.
     */
    public enum GatewayExFactory implements IExFactory<GatewayEx> {
        GATEWAY_PARAM_ERROR(904001, "客户端调用接口时，传参存在问题"),
        GATEWAY_CONNECT_FAILED(904002, "SDK连接网关失败了"),
        GATEWAY_REQUEST_FAILED(904003, "网关请求失败了。可能是由于用户网络波动或者当前使用线路异常等原因造成的"),
        GATEWAY_RESPOND_ERROR(904004, "SDK请求网关时，网关返回了错误信息"),
        GATEWAY_SDK_ERROR(904005, "请求网关时，SDK内部代码出现了异常"),
        GATEWAY_TRAFIK_ERROR(904006, "trafik网关时，此API不可用"),
        COMMON_TRYING_TOO_OFTEN_ERROR(999003, "同一Ip请求操作过于频繁"),
        GATEWAY_UNKNOWN(904999, "SDK发生了未知异常");
        
        private final int code;
        private final String message;

        private GatewayExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public GatewayEx create(Throwable cause, Integer subCode, String subMsg) {
            return new GatewayEx(this.message, this.code, cause, subCode, subMsg);
        }

        @Override
        public GatewayEx create(Throwable cause) {
            // The sub-message is pulled from the cause through DcEx.extractSubMessage, and the
            // sub-code is left null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public GatewayEx create() {
            // The cast picks the Throwable overload; a bare create(null) would be ambiguous among
            // the Throwable, Integer and String overloads.
            return create((Throwable) null);
        }

        public GatewayEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        public GatewayEx create(String subMsg) {
            return create(null, null, subMsg);
        }
    }

    public static class GatewayEx extends DcEx {
        /**
         * Private, so instances come only from code inside IBaseGatewayService, such as
         * GatewayExFactory, which Java allows because both are nested in the same top-level type.
         */
        private GatewayEx(String message, int code, Throwable cause, Integer subCode, String subMsg) {
            super(message, code, cause, subCode, subMsg);
        }
    }
}
