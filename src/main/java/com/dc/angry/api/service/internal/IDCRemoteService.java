/*
 * Declares asynchronous access to remotely fetched settings: OAID signs, a sign list, the enbenc
 * flag, a regex URL and splash configuration. DCRemoteBean is the data holder for those settings.
 * Its collection getters never return null, and they store the empty collection they create, so
 * later changes to it stay in the bean.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.task.ITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IDCRemoteService {
    ITask<Map<String, String>> getOaidSigns();
    ITask<List<String>> getSigns();
    ITask<Boolean> getEnbenc();
    ITask<String> getRegexUrl();
    ITask<Map<String, Object>> getSplashConfig();
    ITask<String> getCurrentAppOaidSign();
    /**
     * Plain bean with getters and setters, so JSON mappers can fill it by property name.
     */
    class DCRemoteBean{
        private Map<String, String> oaidSigns;
        private Map<String, Object> splash_config;
        private List<String> signs;
        /**
         * Primitive, so if it is never set it reads as false; regexUrl, by contrast, stays null.
         */
        private boolean enbenc;
        private String regexUrl;

        public boolean getEnbenc() {
            return enbenc;
        }

        public Map<String, String> getOaidSigns() {
            // Creates the map on first read and keeps it, so two reads return the same instance.
            if (null == oaidSigns) {
                oaidSigns = new HashMap<>();
            }
            return oaidSigns;
        }

        public String getRegexUrl() {
            return regexUrl;
        }

        public List<String> getSigns() {
            // Same lazy rule as the maps: a null list, whether never set or set to null, becomes
            // an empty ArrayList.
            if (null == signs) {
                signs = new ArrayList<>();
            }
            return signs;
        }

        public Map<String, Object> getSplashConfig() {
            if (null == splash_config) {
                splash_config = new HashMap<>();
            }
            return splash_config;
        }

        public void setEnbenc(boolean enbenc) {
            this.enbenc = enbenc;
        }

        public void setOaidSigns(Map<String, String> oaidSigns) {
            this.oaidSigns = oaidSigns;
        }

        public void setRegexUrl(String regexUrl) {
            this.regexUrl = regexUrl;
        }

        public void setSigns(List<String> signs) {
            this.signs = signs;
        }
    }
}
