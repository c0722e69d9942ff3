/*
 * Typed reply for the anti-addiction check. The base class's type parameter is bound to
 * DataEntity, which holds the play-time figures, the identity type and the flag saying whether
 * play may go on. DianchuLoginService.onCreate2 reads the identity type and that flag when an
 * activity is created. It uses them to decide whether to schedule another check.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class AddicationBean extends BaseResponseBean<AddicationBean.DataEntity> {

    public static class DataEntity {
        /*
        away_time	long	否	离线时间
        online_time	long	否	在线时间
        left_time	long	否	剩余时间
        identity_type	int	要	身份类型：1：未成年 2：成年 3：游客
        realtime	int	否	当日累计时间
        can_still_play	boolean	要	是否可以继续游戏: false 无法再玩 true 能够继续玩
        */
        private int away_time;
        private int online_time;
        private int left_time;
        /**
         * Read in DianchuLoginService.onCreate2, which schedules a repeat addiction check only
         * while this is true and the identity type is not 3.
         */
        private boolean can_still_play;
        private int realtime;

        public int getAway_time() {
            return away_time;
        }

        public int getOnline_time() {
            return online_time;
        }

        public int getLeft_time() {
            return left_time;
        }

        public boolean isCan_still_play() {
            return can_still_play;
        }

        public int getRealtime() {
            return realtime;
        }

        public void setAway_time(int away_time) {
            this.away_time = away_time;
        }

        public void setOnline_time(int online_time) {
            this.online_time = online_time;
        }

        public void setLeft_time(int left_time) {
            this.left_time = left_time;
        }

        public void setCan_still_play(boolean can_still_play) {
            this.can_still_play = can_still_play;
        }

        public void setRealtime(int realtime) {
            this.realtime = realtime;
        }

        public int getIdentity_type() {
            return identity_type;
        }

        public void setIdentity_type(int identity_type) {
            this.identity_type = identity_type;
        }

        /**
         * The block comment above lists 1, 2 and 3 as the values; 3 is the value the login service
         * excludes when it schedules a repeat check.
         */
        private int identity_type;
        private long server_time;

        public long getServer_time() {
            return server_time;
        }

        public void setServer_time(long server_time) {
            this.server_time = server_time;
        }

        /**
         * This field is public and has no accessors, unlike the other fields, so it is read and
         * written directly.
         */
        public int code;
    }
}
