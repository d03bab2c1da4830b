/*
 * Empty marker type; its instance signals a finished sent-gift list request.
 */
package com.bratetix.onetwo.module.personal.record.send;

import java.io.Serializable;

public class SendListData implements Serializable{
}
