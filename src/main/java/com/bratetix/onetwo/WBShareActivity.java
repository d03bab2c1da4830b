package com.bratetix.onetwo;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Adds nothing; all behaviour is inherited from WBShareCallBackActivity.
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
