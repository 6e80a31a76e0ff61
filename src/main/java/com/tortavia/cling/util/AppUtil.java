package com.tortavia.cling.util;

/**
 * The common helpers under the name some screens use: the same calls as ClingCommonUtil.
 */
public abstract class AppUtil extends ClingCommonUtil {
}
