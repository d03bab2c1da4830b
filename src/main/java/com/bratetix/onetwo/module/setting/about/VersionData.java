/*
 * Holds one update check's result, posted over EventBus; a non-empty URL triggers the dialog.
 */
package com.bratetix.onetwo.module.setting.about;

import java.io.Serializable;

public class VersionData implements Serializable {
    public boolean force;
    public String apkUrl;
    public String webUrl;
    public String upversion;
}
