/*
 * Empty marker event signalling that the contribution ranking should refresh.
 */
package com.bratetix.onetwo.module.personal;

import java.io.Serializable;

public class ContribuListData implements Serializable {//通知贡献榜更新
}
