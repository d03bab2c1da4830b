/*
 * Empty marker SettingActivity posts when a push-toggle request does not succeed.
 */
package com.bratetix.onetwo.module.setting;

import java.io.Serializable;

public class PushToggleData implements Serializable {
}
