/*
 * Contract for objects that convert themselves to and from an org.json JSONObject.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * 可与 JSON 互转的数据
 */
public interface JsonParseInterface {
    String getShotName();

    JSONObject buildJson();

    void parseJson(JSONObject json);
}
