/*
 * Holds a landing-page destination link and click id. On request, it appends a parameter of
 * click-coordinate placeholders to the link.
 */
package com.altavel.adsdk.entity;

public class GdtEntity extends LpgBasicEntity {

	String dstlink;

	String clickid;

	public String getClickid() {
		return clickid;
	}

	/**
	 * Only when clickHandle is 0 and a link is set does the result gain the "&s=" placeholder
	 * parameter; any other value, or a null link, returns the stored link unchanged.
	 */
	public String getDstlink(int clickHandle) {

		if (clickHandle == 0 && dstlink != null) {
			return dstlink + "&s={down_x:IT_CLK_PNT_DOWN_X,down_y:IT_CLK_PNT_DOWN_Y,up_x:IT_CLK_PNT_UP_X,up_y:IT_CLK_PNT_UP_X}";
		}
		return dstlink;
	}

	public void setClickid(String clickid) {
		this.clickid = clickid;
	}

	public void setDstlink(String dstlink) {
		this.dstlink = dstlink;
	}

	@Override
	public String toString() {
		return "GdtEntity{" +
				"dstlink='" + dstlink + '\'' +
				", clickid='" + clickid + '\'' +
				'}';
	}
}
