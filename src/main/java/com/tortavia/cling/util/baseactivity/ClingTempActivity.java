/*
 * Concrete activity whose refresh hook does nothing.
 */
package com.tortavia.cling.util.baseactivity;

@Deprecated
public class ClingTempActivity extends ClingFinalBaseActivity {

    /**
     * Does nothing here.
     */
    @Override
    protected void onRefresh() {

    }

}
