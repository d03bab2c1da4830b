package com.altavel.adsdk.parser;

import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.ParserTags;
import com.altavel.adsdk.entity.GdtEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a click server's answer {"ret", "data": {"dstlink", "clickid"}}: where the click leads and its id. */
public class GdtParser extends JsonParser<GdtEntity> {

    @Override
    public Object parseInBackgroud(Object result) {
        GdtEntity entity = new GdtEntity();
        try {
            JSONObject root = new JSONObject(result.toString());
            entity.setRet(getStringValue(root, "ret"));
            JSONObject data = root.optJSONObject(ParserTags.clktype_data);
            if (data != null) {
                entity.setDstlink(data.has(ParserTags.dstlink) ? getStringValue(data, ParserTags.dstlink) : null);
                entity.setClickid(getStringValue(data, ParserTags.clickid));
            }
        } catch (JSONException e) {
            entity.setRet("-1");
        }
        return entity;
    }
}
