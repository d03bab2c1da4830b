package com.bratetix.onetwo.module.dynamic;

import java.io.Serializable;

/**
 * A post was published; tagId is its tag, empty for none.
 */
public class PublishDynamicEvent implements Serializable {
    public String tagId;
}
