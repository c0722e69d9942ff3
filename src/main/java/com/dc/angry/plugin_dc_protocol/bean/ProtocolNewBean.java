/*
 * Maps one language's cached protocol state onto a row of agreement_new_table.
 * AgreementNewDao_Impl reads each persisted field through these getters when binding its twelve
 * insert and update parameters, and it rebuilds rows by calling the matching setter on a new
 * instance. A field added here therefore also needs a column, a binding and a cursor read there.
 */
package com.dc.angry.plugin_dc_protocol.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One stored row per requested language: both documents' text, version and the language the
 * server answered in, plus the agreed and pending-update flags. errorInfo is not stored.
 */
@Entity(tableName = "agreement_new_table")
public class ProtocolNewBean {
    /**
     * Primary key: inserting a bean whose language already has a row replaces that row, and
     * updates find their row by this value. It starts non-null, so a new instance never carries
     * null into the NOT NULL column.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "language")
    private String language = "";
    @ColumnInfo(name = "protocol_content")
    private String protocolContent;
    @ColumnInfo(name = "private_content")
    private String private_content;
    @ColumnInfo(name = "private_version")
    private String private_version;
    /**
     * Kept apart from the requested language key; getPrivateResponseProtocolData and the combined
     * query select rows by this column.
     */
    @ColumnInfo(name = "private_response_language")
    private String private_response_language;
    @ColumnInfo(name = "user_content")
    private String user_content;
    @ColumnInfo(name = "user_version")
    private String user_version;
    /**
     * Plays the same role as private_response_language, for the user agreement;
     * getUserResponseProtocolData selects rows by it.
     */
    @ColumnInfo(name = "user_response_language")
    private String user_response_language;
    @ColumnInfo(name = "personal_content")
    private String personal_content;
    @ColumnInfo(name = "third_content")
    private String third_content;
    /**
     * Stored as INTEGER 1 or 0, and read back as true for any non-zero value.
     */
    @ColumnInfo(name = "is_update")
    private boolean is_update;
    @ColumnInfo(name = "is_agree")
    private boolean is_agree;
    /**
     * The DAO never writes or reads this field, so every bean loaded from the table has it null.
     */
    @Ignore
    public String errorInfo;

    @NonNull
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@NonNull String language) {
        this.language = language;
    }

    public String getProtocolContent() {
        return protocolContent;
    }

    public void setProtocolContent(String protocolContent) {
        this.protocolContent = protocolContent;
    }

    public String getPrivate_content() {
        return private_content;
    }

    public void setPrivate_content(String private_content) {
        this.private_content = private_content;
    }

    public String getPrivate_version() {
        return private_version;
    }

    public void setPrivate_version(String private_version) {
        this.private_version = private_version;
    }

    public String getPrivate_response_language() {
        return private_response_language;
    }

    public void setPrivate_response_language(String private_response_language) {
        this.private_response_language = private_response_language;
    }

    public String getUser_content() {
        return user_content;
    }

    public void setUser_content(String user_content) {
        this.user_content = user_content;
    }

    public String getUser_version() {
        return user_version;
    }

    public void setUser_version(String user_version) {
        this.user_version = user_version;
    }

    public String getUser_response_language() {
        return user_response_language;
    }

    public void setUser_response_language(String user_response_language) {
        this.user_response_language = user_response_language;
    }

    public String getPersonal_content() {
        return personal_content;
    }

    public void setPersonal_content(String personal_content) {
        this.personal_content = personal_content;
    }

    public String getThird_content() {
        return third_content;
    }

    public void setThird_content(String third_content) {
        this.third_content = third_content;
    }

    /** True while a newer version than the agreed one waits for the user. */
    public boolean isIs_update() {
        return is_update;
    }

    public void setIs_update(boolean is_update) {
        this.is_update = is_update;
    }

    public boolean isIs_agree() {
        return is_agree;
    }

    public void setIs_agree(boolean is_agree) {
        this.is_agree = is_agree;
    }
}
