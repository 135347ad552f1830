/*
 * Transport variants for the command requests. The scheme chooses plain or SSL GET, isEncrypt
 * turns on the signed apiKey and Base64 command encoding, and isSafety chooses the call_business
 * endpoint over ajax_cli.
 */
package com.belsatia.collection.api;

public enum HcsHp {
    https_a_en("https", true, true),
    https_a("https", false, true),
    http_a("http", false, true),
    http_a_en("http", true, true),
    http("http", false, false),
    http_en("http", true,false),
    https("https", false, false),
    https_en("https", true,false)
    ;

    private String protocol;
    /**
     * Defaults for the two-argument constructor: isSafety stays true, so a constant built with it
     * would take the call_business route.
     */
    private boolean isSafety = true;
    private boolean isEncrypt = false;

    HcsHp(String protocol, boolean isEncrypt) {
        this.protocol = protocol;
        this.isEncrypt = isEncrypt;
    }

    HcsHp(String protocol, boolean isEncrypt, boolean isSafety) {
        this.protocol = protocol;
        this.isEncrypt = isEncrypt;
        this.isSafety = isSafety;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public boolean isSafety() {
        return isSafety;
    }

    public void setSafety(boolean safety) {
        isSafety = safety;
    }
}
