/*
 * Checks which base URL getServerDomain returns. While server configuration is not marked done, it
 * returns the last used domain; once it is, it returns the configured address and port. Both
 * results end with an added trailing slash.
 */
package com.tortavia.clingsdk.util;

import static org.junit.Assert.assertEquals;

import com.tortavia.clingsdk.ClingSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClingSharedPreferenceUtilTest {

    /** The configured server wins over the last used domain; without it that domain is used. */
    @Test
    public void serverDomainPrefersTheConfiguredServer() {
        ClingSdk.init(RuntimeEnvironment.getApplication(), null, null);
        ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();
        prefs.setServerConfigDone(false);
        prefs.setLastUsedServerDomain("http://last.example");
        assertEquals("http://last.example/", prefs.getServerDomain());

        prefs.setServerAddr("http://127.0.0.1");
        prefs.setServerPort("8068");
        prefs.setServerConfigDone(true);
        // Address and port are joined as address:port followed by a slash.
        assertEquals("http://127.0.0.1:8068/", prefs.getServerDomain());
    }
}
