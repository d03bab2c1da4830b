/*
 * Data-free event posted whenever a game earnings query finishes.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.game;

import java.io.Serializable;

public class GameShouyiRecordListData implements Serializable {
}
