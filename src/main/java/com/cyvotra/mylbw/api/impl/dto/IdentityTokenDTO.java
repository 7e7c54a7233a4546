/*
 * Holds an identity token, an access token and an OAuth key as Gson-exposed strings, set either
 * through setters or all at once by the three-argument constructor.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class IdentityTokenDTO {

    @Expose
    private String identityToken;

    @Expose
    private String accessToken;

    @Expose
    private String oauthKey;

    public IdentityTokenDTO(){}

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdentityToken() {
        return identityToken;
    }

    public String getOauthKey() {
        return oauthKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setIdentityToken(String identityToken) {
        this.identityToken = identityToken;
    }

    public void setOauthKey(String oauthKey) {
        this.oauthKey = oauthKey;
    }

    /**
     * Arguments run identity token, access token, OAuth key; since all three are strings, swapping
     * two still compiles, so callers must keep this order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public IdentityTokenDTO(String identityToken, String accessToken, String oauthKey) {
        this.identityToken = identityToken;
        this.accessToken = accessToken;
        this.oauthKey = oauthKey;
    }

}
