/*
 * Empty Serializable class with no fields; its instances carry no data.
 */
package com.bratetix.onetwo.module.login;

import java.io.Serializable;

public class LoginOutData implements Serializable {
}
