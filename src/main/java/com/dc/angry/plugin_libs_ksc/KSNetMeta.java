package com.dc.angry.plugin_libs_ksc;

import com.dc.angry.plugin_libs_ksc.net.Direction;

public class KSNetMeta {
    /*
     * state，0 代表成功，其他失败
     */
    public int state;

    public int of;

    public boolean flip;

    /*
     * ct，时间戳，
     * 加密后作为 Gw-Encrypt-Timestamp 请求头发送
     * 解密时是回包中的 gateway 给的 timestamp
     */
    public long ct;

    /*
     * dir，方向，带 timestamp 构造时为 IN，否则为 OUT
     */
    public byte dir;

    /*
     * dt，数据，加密/解密前后的二进制
     */
    public byte[] dt;

    public String pt;

    public KSNetMeta(byte[] dt, long ct) {
        // 进来默认 out，如果有 timestamp 则标记返回方向
        this.dt = dt;
        // A meta built with a timestamp is inbound, used for a response body together with the
        // timestamp the gateway returned.
        this.dir = (byte) Direction.IN.ordinal();
        this.ct = ct;
    }

    /**
     * Outbound meta starts with ct at 0. The interceptor sends whatever ct holds after flip.
     */
    public KSNetMeta(byte[] dt) {
        this.dt = dt;
        this.dir = (byte) Direction.OUT.ordinal();
    }
}
