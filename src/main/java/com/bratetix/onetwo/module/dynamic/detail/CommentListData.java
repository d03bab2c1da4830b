package com.bratetix.onetwo.module.dynamic.detail;

import java.io.Serializable;

/**
 * Event: the comment list was loaded.
 */
public class CommentListData implements Serializable {
}
