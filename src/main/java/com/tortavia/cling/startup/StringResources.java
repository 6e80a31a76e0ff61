/*
 * Holds string resource ids in mutable static fields that callers may repoint; resetDefaults
 * restores all three to the same ids the field initializers set.
 */
package com.tortavia.cling.startup;

import com.tortavia.cling.R;

public class StringResources {
    public static int dateSignupRes = R.string.TEXT_SOCIAL_HOME_PAGE_SIGNUP_DATE;
    public static int accountRes = R.string.account;
    public static int callPhoneTitleRes = R.string.call_phone_dialog_title;

    public static void resetDefaults() {
        dateSignupRes = R.string.TEXT_SOCIAL_HOME_PAGE_SIGNUP_DATE;
        accountRes = R.string.account;
        callPhoneTitleRes = R.string.call_phone_dialog_title;
    }
}
