/*
 * Empty event type; posting it makes the agent screen refresh its list.
 */
package com.bratetix.onetwo.module.identity.agent;

import java.io.Serializable;

public class AgentListData implements Serializable {
    //不需要任何数据，仅用来做通知
}
