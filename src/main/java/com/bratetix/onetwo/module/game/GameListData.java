/*
 * Empty event type; posting it signals that the game list changed.
 */
package com.bratetix.onetwo.module.game;

import java.io.Serializable;

public class GameListData implements Serializable {

    public GameListData() {

    }
}
