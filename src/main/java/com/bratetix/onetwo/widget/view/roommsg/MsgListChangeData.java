package com.bratetix.onetwo.widget.view.roommsg;

/**
 * Event: the room chat changed; roomMsgItem is the line to add, null when it was dropped.
 */
public class MsgListChangeData {
    public RoomMsgItem roomMsgItem;
}
