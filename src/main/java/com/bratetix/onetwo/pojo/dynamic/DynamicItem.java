/*
 * Serializable post entry used in post lists; the is* checks classify it either from photo_type or
 * from which of id and vod_id are set.
 */
package com.bratetix.onetwo.pojo.dynamic;

import android.text.TextUtils;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicItem implements Serializable {
	public String id;
	public String photo_type;
	public String user_id;
	public String content;
	public String vod_id;
	public User user;
	public long created_at;
	public String view_num;
	public String like_num;
	public String comment_num;
	public ArrayList<String> imgs;
	public ArrayList<String> imgs_thumb;
	public boolean isText() {
		return "text".equals(photo_type);
	}

	public boolean isUpLoad() {
		return "video_upload".equals(photo_type);
	}

	public boolean isRecord() {
		return "video_record".equals(photo_type);
	}

	/**
	 * Holds only when vod_id is set and id is empty; isVideo needs both set, so the two are never
	 * true together.
	 */
	public boolean isLiving() {
		return TextUtils.isEmpty(id) && !TextUtils.isEmpty(vod_id);
	}

	public boolean isVideo() {
		return !TextUtils.isEmpty(vod_id) && !TextUtils.isEmpty(id);
	}

	/**
	 * Looks only at vod_id, so a "text" post without a vod_id is also treated as a picture.
	 */
	public boolean isPic() {
		return TextUtils.isEmpty(vod_id);
	}

	/**
	 * Falls back to imgs only when imgs_thumb is null; an empty thumb list is returned unchanged.
	 */
	public ArrayList<String> getImgs_thumb() {
		if (imgs_thumb == null) {
			return imgs;
		} else {
			return imgs_thumb;
		}
	}
}
