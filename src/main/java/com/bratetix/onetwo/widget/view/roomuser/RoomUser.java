package com.bratetix.onetwo.widget.view.roomuser;

import java.io.Serializable;

/**
 * A user in a live room's user list. guizhu is the noble level, "0" or empty for none.
 */
public class RoomUser implements Serializable {
    public String userid;
    public String nickname;
    public String update_avatar_time;
    public String richlevel;
    public String viplevel;
    public String guizhu;
}
