/*
 * Typed reply carrying an agreement document. DataEntity holds the text together with its doc
 * type, language code and version. The outer class overrides getInfo and setInfo from
 * BaseResponseBean so that both work on a field declared here.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class UserAgreementBean extends BaseResponseBean<UserAgreementBean.DataEntity> {

    private String info;

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public void setInfo(String info) {
        this.info = info;
    }

    public static class DataEntity {
        /*
         * content : 请下拉更新
         * new_doc_type : EULA
         * new_language_code :
         * new_version : 0.0.0
         */

        private String content;
        private String new_doc_type;
        private String new_language_code;
        private String new_version;

        public String getContent() {
            return content;
        }

        public String getNew_doc_type() {
            return new_doc_type;
        }

        public String getNew_language_code() {
            return new_language_code;
        }

        public String getNew_version() {
            return new_version;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setNew_doc_type(String new_doc_type) {
            this.new_doc_type = new_doc_type;
        }

        public void setNew_language_code(String new_language_code) {
            this.new_language_code = new_language_code;
        }

        public void setNew_version(String new_version) {
            this.new_version = new_version;
        }
    }
}
