/*
 * Keeps running call statistics for one host and port. newCall counts each attempt and stamps the
 * start time on the first one. successCall adds a success and its elapsed time, and brokenCall
 * adds a failure capped at the total. The getters derive the average success time, the success
 * ratio and the number of calls with no outcome. isExpired turns true once more than five minutes
 * have passed since the first call.
 */
package com.dc.angry.api.bean.log;

import com.alibaba.fastjson.annotation.JSONField;

public class NetworkContextLogInfo extends AbsLogInfo {
    /**
     * Five minutes in milliseconds (300000); isExpired compares the age since start_time against
     * this.
     */
    private static final long PERIOD = 1000 * 60 * 5;
    private long end_time;
    private String host;
    private int net_err_count;
    private int net_success_count;
    private int net_total_count;
    private String port;
    private long start_time;
    private long success_call_exhaust_total_time;

    public void archived() {
        this.end_time = System.currentTimeMillis();
    }

    /**
     * The error count is clamped to net_total_count, so a failure reported without a matching
     * newCall does not push errors past the total; with total 3 and errors already 3, it stays 3.
     */
    public void brokenCall() {
        int i = this.net_err_count + 1;
        this.net_err_count = i;
        int i2 = this.net_total_count;
        if (i > i2) {
            this.net_err_count = i2;
        }
    }

    /**
     * Uses integer division, and zero successes return 0 instead of dividing; 3 successes
     * totalling 1000 ms give 333.
     */
    public long getAverage_time() {
        if (this.net_success_count == 0) {
            return 0;
        }
        return this.success_call_exhaust_total_time / ((long) this.net_success_count);
    }

    public long getEnd_time() {
        return this.end_time;
    }

    public String getHost() {
        return this.host;
    }

    public int getNet_err_count() {
        return this.net_err_count;
    }

    public int getNet_success_count() {
        return this.net_success_count;
    }

    /**
     * Returns 0.0 before any newCall; 3 successes out of 4 calls give 0.75.
     */
    public double getNet_success_ratio() {
        double d = 0.0d;
        if (this.net_total_count > 0) {
            d = ((double) this.net_success_count) / (((double) this.net_total_count) * 1.0d);
        }
        return d;
    }

    public int getNet_total_count() {
        return this.net_total_count;
    }

    /**
     * Counts calls that are neither success nor error, floored at 0; total 10, errors 2 and
     * successes 5 give 3.
     */
    public int getNet_unknown_status_count() {
        int summary = this.net_err_count + this.net_success_count;
        if (this.net_total_count < summary) {
            return 0;
        }
        return this.net_total_count - summary;
    }

    public String getPort() {
        return this.port;
    }

    public long getStart_time() {
        return this.start_time;
    }

    /**
     * Excluded from JSON output so this derived check is not written as a field.
     */
    @JSONField(serialize = false)
    public boolean isExpired() {
        long time = System.currentTimeMillis();
        // A start_time of 0 means no call has been counted yet, so the record never expires before
        // its first newCall.
        if (getStart_time() <= 0 || time - getStart_time() <= PERIOD) {
            return false;
        }
        return true;
    }

    public void newCall() {
        // Only the first call sets start_time, so expiry is measured from the first attempt rather
        // than the latest one.
        if (this.start_time == 0) {
            this.start_time = System.currentTimeMillis();
        }
        this.net_total_count++;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void successCall(long time) {
        this.net_success_count++;
        this.success_call_exhaust_total_time += time;
    }
}
