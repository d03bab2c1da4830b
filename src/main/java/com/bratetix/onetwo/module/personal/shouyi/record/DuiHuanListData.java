/*
 * Empty marker object posted on EventBus when exchange-record loading finishes.
 */
package com.bratetix.onetwo.module.personal.shouyi.record;

import java.io.Serializable;

public class DuiHuanListData implements Serializable{
}
