/*
 * Gson fills both fields through the snake_case keys named in SerializedName; a key missing from
 * the reply leaves its getter returning null.
 */
package com.mellato.indiramane.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token call's JSON reply.
 */
public class TokenRes {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }
}
