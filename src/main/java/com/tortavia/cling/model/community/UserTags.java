/*
 * Plain holder for flags, a label, a description and a set of tags.
 */
package com.tortavia.cling.model.community;

import java.util.Set;

public class UserTags {
    private String logTag = UserTags.class.getSimpleName();
    public int flags;
    public String label;
    public String description;
    public Set<String> tagSet;
}
