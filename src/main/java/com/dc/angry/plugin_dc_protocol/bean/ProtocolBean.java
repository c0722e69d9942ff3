/*
 * Plain data holder for one protocol document: its language, content text, document type and
 * version, each with a getter and setter. languageAndCode starts as "zh-cn" and keeps that value
 * only with the no-argument constructor; the five-argument constructor replaces it, null included.
 */
package com.dc.angry.plugin_dc_protocol.bean;

public class ProtocolBean {
    private String language;
    private String content;
    private String docType;
    private String version;
    public boolean isUpdateFlag; //最新协议是否被更新了
    /**
     * Like isUpdateFlag, this is a public field with no accessors; the two default to false and
     * null.
     */
    public String errorInfo;
    private String languageAndCode = "zh-cn";
    public ProtocolBean() {
    }

    public ProtocolBean(String language, String content, String docType, String version, String languageAndCode) {
        this.language = language;
        this.content = content;
        this.docType = docType;
        this.version = version;
        this.languageAndCode = languageAndCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getContent() {
        return content;
    }

    public String getDocType() {
        return docType;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguageAndCode() {
        return languageAndCode;
    }

    public void setLanguageAndCode(String languageAndCode) {
        this.languageAndCode = languageAndCode;
    }
}
