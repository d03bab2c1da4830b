/*
 * Serializable record with userid, usernumber and nickname strings.
 */
package com.bratetix.onetwo.pojo.iden;

import java.io.Serializable;

public class Agent implements Serializable {

	public String userid;
	public String usernumber;
	public String nickname;
}
