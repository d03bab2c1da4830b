package com.bratetix.onetwo.widget.view.roommsg;

/**
 * One line of the room chat. costumImgh is the costume image's width-to-height ratio.
 */
public class RoomMsgItem {
    public int type;
    public String userid;
    public String level;
    public String costumImg;
    public float costumImgh;
    public CharSequence content;
}
