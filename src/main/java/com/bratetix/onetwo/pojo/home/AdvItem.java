/*
 * Banner advert record with a link url, banner image, integer rank and status, and long
 * timestamps.
 */
package com.bratetix.onetwo.pojo.home;

import java.io.Serializable;

public class AdvItem implements Serializable {
	public String id;
	public String title;
	public String url;
	public String banner;
	public long created_at;
	public long updated_at;
	public int rank;
	public int status;

}
