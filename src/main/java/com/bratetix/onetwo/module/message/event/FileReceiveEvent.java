/*
 * Serializable event carrying a single public userid field.
 */
package com.bratetix.onetwo.module.message.event;

import java.io.Serializable;

public class FileReceiveEvent implements Serializable {

    public String userid;
}
