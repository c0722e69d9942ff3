/*
 * Plain mutable holder for a document-query reply. An outer status code and info message wrap one
 * data entry that holds the document's text, the language it was answered in and its version.
 * Nothing here parses or validates, so each field keeps its default until it is set.
 */
package com.dc.angry.plugin_dc_protocol.bean;

/**
 * Reply of dc-update sdk/document/query: {code, info, data{content, language_code, version_number}}.
 */
public class UserAgreementBean {
    /**
     * Zero until set, so an unset reply cannot be told apart from a code of zero.
     */
    private int code;
    private String info;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * One document: its HTML text, the language the server answered in and its version.
     */
    public static class DataEntity {
        private String content;
        private String language_code;
        /**
         * Held as a string; nothing here parses or orders versions.
         */
        private String version_number;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLanguage_code() {
            return language_code;
        }

        public void setLanguage_code(String language_code) {
            this.language_code = language_code;
        }

        public String getVersion_number() {
            return version_number;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }
    }
}
