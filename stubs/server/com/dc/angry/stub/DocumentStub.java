/*
 * STAND-IN for the backend's protocol document service (servicePath "dc-update"), served by
 * BackendServer: a plain in-memory document store for the tests and the start command. It is not
 * the real service.
 */
package com.dc.angry.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The document endpoints. Documents are HTML by language and type (privacy_policy, user_agreement,
 * third_party_checklist, personal_checklist, the two account_cancellation_ ones); a language without the document gets the "en" one.
 * Replies are the envelope {"code":int,"info":str,"data":{..}}: 0 with the document, 207 when the
 * request names the stored version, 404 when no document of that type exists.
 * <ul>
 * <li>dc-update/sdk/document/query: language_code, version_number, doc_type, publisher, game →
 * data {content, language_code, version_number}.</li>
 * <li>dc-update/sdk/GetDocumentUrl: language_code, version, doc_type, publisher?, game? → data
 * {content, new_doc_type, new_language_code, new_version}.</li>
 * </ul>
 */
public final class DocumentStub {

    /** "language/doc_type" to {content, version}. */
    private static final Map<String, Map<String, String>> DOCUMENTS = BackendServer.shared("documents", ConcurrentHashMap::new);

    private DocumentStub() {
    }

    /** Puts the endpoints into BackendServer's routing table; the first copy stores the default documents. */
    static void install() {
        BackendServer.builtIn("dc-update/sdk/document/query", (b, h) -> answer(b, "version_number",
                (doc, language) -> new JSONObject(true).fluentPut("content", doc.get("content"))
                        .fluentPut("language_code", language).fluentPut("version_number", doc.get("version"))));
        BackendServer.builtIn("dc-update/sdk/GetDocumentUrl", (b, h) -> answer(b, "version",
                (doc, language) -> new JSONObject(true).fluentPut("content", doc.get("content"))
                        .fluentPut("new_doc_type", b.getString("doc_type")).fluentPut("new_language_code", language)
                        .fluentPut("new_version", doc.get("version"))));
        if (DOCUMENTS.isEmpty()) {
            clear();
        }
    }

    /** Stores (or replaces) the document of language and type. */
    public static void put(String language, String docType, String version, String html) {
        DOCUMENTS.put(language + "/" + docType, Map.of("content", html, "version", version));
    }

    /** Removes the document of language and type. */
    public static void remove(String language, String docType) {
        DOCUMENTS.remove(language + "/" + docType);
    }

    /** Back to the default documents: version 1.0.0 of each type in "zh-cn" and "en". */
    public static void clear() {
        DOCUMENTS.clear();
        for (String language : new String[]{"zh-cn", "en"}) {
            for (String type : new String[]{"privacy_policy", "user_agreement", "third_party_checklist", "personal_checklist",
                    "account_cancellation_agreement", "account_cancellation_confirmation"}) {
                put(language, type, "1.0.0", "<h1>" + type + "</h1><p>Stand-in " + type + " (" + language + ").</p>");
            }
        }
    }

    private interface Data {
        JSONObject of(Map<String, String> doc, String language);
    }

    private static Object answer(JSONObject body, String versionKey, Data data) {
        String language = body.getString("language_code");
        String type = body.getString("doc_type");
        Map<String, String> doc = DOCUMENTS.get(language + "/" + type);
        if (doc == null) {
            language = "en";
            doc = DOCUMENTS.get(language + "/" + type);
        }
        if (doc == null) {
            return new JSONObject(true).fluentPut("code", 404).fluentPut("info", "no document " + type);
        }
        if (doc.get("version").equals(body.getString(versionKey))) {
            return new JSONObject(true).fluentPut("code", 207).fluentPut("info", "already the latest version");
        }
        return new JSONObject(true).fluentPut("code", 0).fluentPut("info", "").fluentPut("data", data.of(doc, language));
    }
}
