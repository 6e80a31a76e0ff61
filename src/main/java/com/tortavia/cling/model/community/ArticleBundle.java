/*
 * Holds an optional banner Group and notice GroupDetail; both stay null until assigned.
 */
package com.tortavia.cling.model.community;

public class ArticleBundle {
    public Group banner = null;
    public GroupDetail notice = null;
}
