/*
 * Supplies three fixed string values through getters; the fields are final and are the same for
 * every instance.
 */
package com.game.sdk.domain;

/**
 * DES 加密参数：密钥、向量与 k，init 时复制到 SDKAppService
 */
public class DesDeclaration {
    private final String keyValue = "yxf4sdk1";
    private final String iv = "20170401";
    private final String k = "4.1";

    public String getKeyValue() {
        return keyValue;
    }

    public String getIv() {
        return iv;
    }

    public String getK() {
        return k;
    }
}
