/*
 * Serializable device entry with names, image, page urls, device_id, attr1, a string run_status
 * and an integer status.
 */
package com.bratetix.onetwo.pojo.home;

import java.io.Serializable;

public class WaWaLiveItem implements Serializable {

	public String id;
	public String sub_name;
	public String run_status;
	public String name;
	public String img;
	public String url;
	public String type;
	public String device_id;
	public String attr1;
	public String urlh5;
	public int status;
}
