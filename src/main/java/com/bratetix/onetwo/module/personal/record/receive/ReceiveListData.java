/*
 * Empty marker type; its instance signals a finished received-gift list request.
 */
package com.bratetix.onetwo.module.personal.record.receive;

import java.io.Serializable;

public class ReceiveListData implements Serializable{
}
