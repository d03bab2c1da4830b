/*
 * Empty event that LoginActivity posts on EventBus after a successful login.
 */
package com.bratetix.onetwo.module.login;

import java.io.Serializable;

public class LoginSuccessData implements Serializable {

}
