// Stand-in for UMeng share/login com.umeng.socialize.bean.SHARE_MEDIA (the platforms used).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
