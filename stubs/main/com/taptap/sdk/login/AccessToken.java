/*
 * STAND-IN for the TapTap SDK v4's AccessToken (com.taptap.sdk.login), which no registry here
 * serves: only the members the project calls. Not the real SDK.
 */
package com.taptap.sdk.login;

import java.util.Set;

/** The MAC token TapTap gave the game for a player. */
public class AccessToken {
    private final String kid;
    private final String macKey;
    private final String tokenType;
    private final String macAlgorithm;
    private final Set<String> scopes;

    public AccessToken(String kid, String macKey, String tokenType, String macAlgorithm, Set<String> scopes) {
        this.kid = kid;
        this.macKey = macKey;
        this.tokenType = tokenType;
        this.macAlgorithm = macAlgorithm;
        this.scopes = scopes;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
