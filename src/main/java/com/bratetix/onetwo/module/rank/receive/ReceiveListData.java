/*
 * Carries no data: an instance posted on the event bus only signals that the list should be
 * redrawn.
 */
package com.bratetix.onetwo.module.rank.receive;

import java.io.Serializable;

public class ReceiveListData implements Serializable {

}
