/*
 * Room entity for one agreement document per row in agreement_table, keyed by a single string
 * column. The getters and setters let AgreementDao_Impl bind each field into an insert and copy
 * each column back when reading a row.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 协议实体
 */
@Entity(tableName = "agreement_table")
public class AgreementBean {

    @ColumnInfo(name = "languagerange")
    //语言范围
    private String languagerange;
    @ColumnInfo(name = "content")
    //内容
    private String content;
    @ColumnInfo(name = "doc_type")
    //文档类型
    private String docType;
    @ColumnInfo(name = "versition")
    //版本号
    private String versition;
    /**
     * Primary key; an insert whose key matches an existing row replaces that row. An object built
     * with the no-arg constructor whose key is never set is stored under "zh-cn".
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "language_and_doc_type")
    private String languageAndCode = "zh-cn";//自定义code: 语言+docType


    /**
     * Used by the DAO, which creates an empty bean and then fills every field from the cursor.
     */
    public AgreementBean() {

    }

    public String getContent() {
        return content;
    }

    public String getDocType() {
        return docType;
    }

    public String getLanguageAndCode() {
        return languageAndCode;
    }

    public String getLanguagerange() {
        return languagerange;
    }

    public String getVersition() {
        return versition;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setLanguageAndCode(String languageAndCode) {
        this.languageAndCode = languageAndCode;
    }

    public void setLanguagerange(String languagerange) {
        this.languagerange = languagerange;
    }

    public void setVersition(String versition) {
        this.versition = versition;
    }

    public AgreementBean(String languagerange, String content, String docType, String versition, String languageAndCode) {
        this.languagerange = languagerange;
        this.content = content;
        this.docType = docType;
        this.versition = versition;
        this.languageAndCode = languageAndCode;
    }

}
