/*
 * Callback through which TagChooseDialog reports the chosen tag's name and id.
 */
package com.bratetix.onetwo.module.room.extra;

public interface OnTagSelectedListener {
    void onTagSelected(String tagName, String id);
}
