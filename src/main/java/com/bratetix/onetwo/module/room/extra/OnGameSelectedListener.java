/*
 * Callback that receives the GameItem tapped in GameChooseDialog, just before the dialog
 * dismisses.
 */
package com.bratetix.onetwo.module.room.extra;

import com.bratetix.onetwo.pojo.game.GameItem;

public interface OnGameSelectedListener {
    void onSelect(GameItem item);
}
