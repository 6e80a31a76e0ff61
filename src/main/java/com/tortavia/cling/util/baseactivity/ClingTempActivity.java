package com.tortavia.cling.util.baseactivity;

@Deprecated
public class ClingTempActivity extends ClingFinalBaseActivity {

    /**
     * Required by the abstract refresh base. Here it does nothing.
     */
    @Override
    protected void onRefresh() {

    }

}
