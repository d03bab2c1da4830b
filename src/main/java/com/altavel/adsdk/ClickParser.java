/*
 * Background parsing just hands back the response's string form.
 */
package com.altavel.adsdk;

public class ClickParser extends JsonParser<String> {

    @Override
    public Object parseInBackgroud(Object obj) {
        return obj.toString();
    }
}
