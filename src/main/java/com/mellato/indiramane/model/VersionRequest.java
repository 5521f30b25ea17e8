/*
 * Holds a version code string for Gson; @SerializedName pins its JSON key to versioN_CODE even if
 * the field is renamed.
 */
package com.mellato.indiramane.model;

import com.google.gson.annotations.SerializedName;

public class VersionRequest {
    @SerializedName("versioN_CODE")
    String versioN_CODE;

    public String getVersioN_CODE() {
        return versioN_CODE;
    }

    public void setVersioN_CODE(String versioN_CODE) {
        this.versioN_CODE = versioN_CODE;
    }

}
