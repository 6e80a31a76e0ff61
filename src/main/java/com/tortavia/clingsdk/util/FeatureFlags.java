/*
 * Answers whether a numbered feature is on for the current mode by looking it up in a fixed table
 * of boolean rows. A single instance is created lazily through the nested holder class, and its
 * constructor fills the table once; nothing here changes the table afterwards. isEnabled asks
 * GeoUtil for the mode on every call. It rejects features outside 0 to 21 and modes that have no
 * row, and otherwise returns one cell, so the same feature can flip between calls as the mode
 * changes. Each row is a FlagSet whose bits array is indexed by feature number 0 to 21.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.FlagSet;

public class FeatureFlags {
    private final String tag = FeatureFlags.class.getSimpleName();

    /**
     * Filled only by initTable. Slots 19 and 20 hold the same FlagSet object, so a write to the
     * bits of one row also shows in the other.
     */
    private FlagSet[] flagTable = null;

    /**
     * Private, so the only instance is the one InstanceHolder creates, and its table is complete
     * before getInstance can hand it out.
     */
    private FeatureFlags() {
        initTable();
    }

    /**
     * Calling InstanceHolder here makes the JVM initialise that class, which runs the constructor.
     * Class initialisation happens once, so every caller receives the same object.
     */
    public static FeatureFlags getInstance() {
        return InstanceHolder.getInstance();
    }

    // One flag set per mode, indexed by mode; modes 0 and 12 to 16 have none.
    private void initTable() {
        // Field initialisers run before the constructor body, so flagTable is still null here and
        // the first call always allocates the array. A repeated call would keep the array and
        // overwrite the same slots.
        if(flagTable ==null) {
            // Size 22 matches both range checks in isEnabled, features 0 to 21 and modes below 22,
            // so any index that passes them is within the array.
            flagTable = new FlagSet[22];
        }

        // Each row below sets all 22 feature bits explicitly and then stores the row at its mode
        // index. Changing one flag means editing the single assignment for that row and feature.
        // Mode 1 turns on only features 0, 1, 9, 11 and 12.
        FlagSet nonLinkitAsQcMode = new FlagSet();
        nonLinkitAsQcMode.bits[0] = true;
        nonLinkitAsQcMode.bits[1] = true;
        nonLinkitAsQcMode.bits[2] = false;
        nonLinkitAsQcMode.bits[3] = false;
        nonLinkitAsQcMode.bits[4] = false;
        nonLinkitAsQcMode.bits[5] = false;
        nonLinkitAsQcMode.bits[6] = false;
        nonLinkitAsQcMode.bits[7] = false;
        nonLinkitAsQcMode.bits[8] = false;
        nonLinkitAsQcMode.bits[9] = true;
        nonLinkitAsQcMode.bits[10] = false;
        nonLinkitAsQcMode.bits[11] = true;
        nonLinkitAsQcMode.bits[12] = true;
        nonLinkitAsQcMode.bits[13] = false;
        nonLinkitAsQcMode.bits[14] = false;
        nonLinkitAsQcMode.bits[15] = false;
        nonLinkitAsQcMode.bits[16] = false;
        nonLinkitAsQcMode.bits[17] = false;
        nonLinkitAsQcMode.bits[18] = false;
        nonLinkitAsQcMode.bits[19] = false;
        nonLinkitAsQcMode.bits[20] = false;
        nonLinkitAsQcMode.bits[21] = false;
        flagTable[1] = nonLinkitAsQcMode;

        FlagSet linkitToQcMode = new FlagSet();
        linkitToQcMode.bits[0] = true;
        linkitToQcMode.bits[1] = true;
        linkitToQcMode.bits[2] = true;
        linkitToQcMode.bits[3] = true;
        linkitToQcMode.bits[4] = true;
        linkitToQcMode.bits[5] = true;
        linkitToQcMode.bits[6] = true;
        linkitToQcMode.bits[7] = true;
        linkitToQcMode.bits[8] = true;
        linkitToQcMode.bits[9] = true;
        linkitToQcMode.bits[10] = false;
        linkitToQcMode.bits[11] = true;
        linkitToQcMode.bits[12] = true;
        linkitToQcMode.bits[13] = true;
        linkitToQcMode.bits[14] = true;
        linkitToQcMode.bits[15] = false;
        linkitToQcMode.bits[16] = true;
        linkitToQcMode.bits[17] = true;
        linkitToQcMode.bits[18] = false;
        linkitToQcMode.bits[19] = false;
        linkitToQcMode.bits[20] = false;
        linkitToQcMode.bits[21] = false;
        flagTable[2] = linkitToQcMode;

        // Mode 3 differs from mode 2 only at feature 14, which is off here and on there.
        FlagSet linkitNoQcMode = new FlagSet();
        linkitNoQcMode.bits[0] = true;
        linkitNoQcMode.bits[1] = true;
        linkitNoQcMode.bits[2] = true;
        linkitNoQcMode.bits[3] = true;
        linkitNoQcMode.bits[4] = true;
        linkitNoQcMode.bits[5] = true;
        linkitNoQcMode.bits[6] = true;
        linkitNoQcMode.bits[7] = true;
        linkitNoQcMode.bits[8] = true;
        linkitNoQcMode.bits[9] = true;
        linkitNoQcMode.bits[10] = false;
        linkitNoQcMode.bits[11] = true;
        linkitNoQcMode.bits[12] = true;
        linkitNoQcMode.bits[13] = true;
        linkitNoQcMode.bits[14] = false;
        linkitNoQcMode.bits[15] = false;
        linkitNoQcMode.bits[16] = true;
        linkitNoQcMode.bits[17] = true;
        linkitNoQcMode.bits[18] = false;
        linkitNoQcMode.bits[19] = false;
        linkitNoQcMode.bits[20] = false;
        linkitNoQcMode.bits[21] = false;
        flagTable[3] = linkitNoQcMode;

        // Mode 4 is the only row with feature 15 on. Features 13, 16 and 17 are off here, though
        // they are on in modes 2 and 3.
        FlagSet qcToLinkMode = new FlagSet();
        qcToLinkMode.bits[0] = true;
        qcToLinkMode.bits[1] = true;
        qcToLinkMode.bits[2] = true;
        qcToLinkMode.bits[3] = true;
        qcToLinkMode.bits[4] = true;
        qcToLinkMode.bits[5] = true;
        qcToLinkMode.bits[6] = true;
        qcToLinkMode.bits[7] = true;
        qcToLinkMode.bits[8] = true;
        qcToLinkMode.bits[9] = true;
        qcToLinkMode.bits[10] = false;
        qcToLinkMode.bits[11] = true;
        qcToLinkMode.bits[12] = true;
        qcToLinkMode.bits[13] = false;
        qcToLinkMode.bits[14] = false;
        qcToLinkMode.bits[15] = true;
        qcToLinkMode.bits[16] = false;
        qcToLinkMode.bits[17] = false;
        qcToLinkMode.bits[18] = false;
        qcToLinkMode.bits[19] = false;
        qcToLinkMode.bits[20] = false;
        qcToLinkMode.bits[21] = false;
        flagTable[4] = qcToLinkMode;

        // Mode 5 enables features 0 to 4 and nothing else.
        FlagSet nonQcMode = new FlagSet();
        nonQcMode.bits[0] = true;
        nonQcMode.bits[1] = true;
        nonQcMode.bits[2] = true;
        nonQcMode.bits[3] = true;
        nonQcMode.bits[4] = true;
        nonQcMode.bits[5] = false;
        nonQcMode.bits[6] = false;
        nonQcMode.bits[7] = false;
        nonQcMode.bits[8] = false;
        nonQcMode.bits[9] = false;
        nonQcMode.bits[10] = false;
        nonQcMode.bits[11] = false;
        nonQcMode.bits[12] = false;
        nonQcMode.bits[13] = false;
        nonQcMode.bits[14] = false;
        nonQcMode.bits[15] = false;
        nonQcMode.bits[16] = false;
        nonQcMode.bits[17] = false;
        nonQcMode.bits[18] = false;
        nonQcMode.bits[19] = false;
        nonQcMode.bits[20] = false;
        nonQcMode.bits[21] = false;
        flagTable[5] = nonQcMode;

        // Mode 6 is the inverse case: feature 10 is its only enabled flag, and no other row
        // enables feature 10. So isEnabled(10) is true only while GeoUtil reports mode 6, and
        // isEnabled(0) is false in that mode.
        FlagSet qcForceMigration = new FlagSet();
        qcForceMigration.bits[0] = false;
        qcForceMigration.bits[1] = false;
        qcForceMigration.bits[2] = false;
        qcForceMigration.bits[3] = false;
        qcForceMigration.bits[4] = false;
        qcForceMigration.bits[5] = false;
        qcForceMigration.bits[6] = false;
        qcForceMigration.bits[7] = false;
        qcForceMigration.bits[8] = false;
        qcForceMigration.bits[9] = false;
        qcForceMigration.bits[10] = true;
        qcForceMigration.bits[11] = false;
        qcForceMigration.bits[12] = false;
        qcForceMigration.bits[13] = false;
        qcForceMigration.bits[14] = false;
        qcForceMigration.bits[15] = false;
        qcForceMigration.bits[16] = false;
        qcForceMigration.bits[17] = false;
        qcForceMigration.bits[18] = false;
        qcForceMigration.bits[19] = false;
        qcForceMigration.bits[20] = false;
        qcForceMigration.bits[21] = false;
        flagTable[6] = qcForceMigration;

        FlagSet qcAlarm = new FlagSet();
        qcAlarm.bits[0] = true;
        qcAlarm.bits[1] = true;
        qcAlarm.bits[2] = true;
        qcAlarm.bits[3] = true;
        qcAlarm.bits[4] = true;
        qcAlarm.bits[5] = true;
        qcAlarm.bits[6] = false;
        qcAlarm.bits[7] = false;
        qcAlarm.bits[8] = true;
        qcAlarm.bits[9] = false;
        qcAlarm.bits[10] = false;
        qcAlarm.bits[11] = false;
        qcAlarm.bits[12] = true;
        qcAlarm.bits[13] = true;
        qcAlarm.bits[14] = false;
        qcAlarm.bits[15] = false;
        qcAlarm.bits[16] = true;
        qcAlarm.bits[17] = true;
        qcAlarm.bits[18] = false;
        qcAlarm.bits[19] = false;
        qcAlarm.bits[20] = false;
        qcAlarm.bits[21] = false;
        flagTable[7] = qcAlarm;

        // Mode 8 matches mode 7 except that feature 9 is also on.
        FlagSet qcAlarmLog = new FlagSet();
        qcAlarmLog.bits[0] = true;
        qcAlarmLog.bits[1] = true;
        qcAlarmLog.bits[2] = true;
        qcAlarmLog.bits[3] = true;
        qcAlarmLog.bits[4] = true;
        qcAlarmLog.bits[5] = true;
        qcAlarmLog.bits[6] = false;
        qcAlarmLog.bits[7] = false;
        qcAlarmLog.bits[8] = true;
        qcAlarmLog.bits[9] = true;
        qcAlarmLog.bits[10] = false;
        qcAlarmLog.bits[11] = false;
        qcAlarmLog.bits[12] = true;
        qcAlarmLog.bits[13] = true;
        qcAlarmLog.bits[14] = false;
        qcAlarmLog.bits[15] = false;
        qcAlarmLog.bits[16] = true;
        qcAlarmLog.bits[17] = true;
        qcAlarmLog.bits[18] = false;
        qcAlarmLog.bits[19] = false;
        qcAlarmLog.bits[20] = false;
        qcAlarmLog.bits[21] = false;
        flagTable[8] = qcAlarmLog;

        FlagSet qcAlarmOffline = new FlagSet();
        qcAlarmOffline.bits[0] = true;
        qcAlarmOffline.bits[1] = true;
        qcAlarmOffline.bits[2] = true;
        qcAlarmOffline.bits[3] = true;
        qcAlarmOffline.bits[4] = true;
        qcAlarmOffline.bits[5] = true;
        qcAlarmOffline.bits[6] = false;
        qcAlarmOffline.bits[7] = false;
        qcAlarmOffline.bits[8] = true;
        qcAlarmOffline.bits[9] = false;
        qcAlarmOffline.bits[10] = false;
        qcAlarmOffline.bits[11] = false;
        qcAlarmOffline.bits[12] = true;
        qcAlarmOffline.bits[13] = true;
        qcAlarmOffline.bits[14] = false;
        qcAlarmOffline.bits[15] = false;
        qcAlarmOffline.bits[16] = true;
        qcAlarmOffline.bits[17] = true;
        qcAlarmOffline.bits[18] = false;
        qcAlarmOffline.bits[19] = false;
        qcAlarmOffline.bits[20] = false;
        qcAlarmOffline.bits[21] = false;
        flagTable[9] = qcAlarmOffline;

        // Mode 10 keeps features 0 to 8, 12, 17 and 18 on and everything else off, including 13
        // and 16.
        FlagSet qcNoDistraction = new FlagSet();
        qcNoDistraction.bits[0] = true;
        qcNoDistraction.bits[1] = true;
        qcNoDistraction.bits[2] = true;
        qcNoDistraction.bits[3] = true;
        qcNoDistraction.bits[4] = true;
        qcNoDistraction.bits[5] = true;
        qcNoDistraction.bits[6] = true;
        qcNoDistraction.bits[7] = true;
        qcNoDistraction.bits[8] = true;
        qcNoDistraction.bits[9] = false;
        qcNoDistraction.bits[10] = false;
        qcNoDistraction.bits[11] = false;
        qcNoDistraction.bits[12] = true;
        qcNoDistraction.bits[13] = false;
        qcNoDistraction.bits[14] = false;
        qcNoDistraction.bits[15] = false;
        qcNoDistraction.bits[16] = false;
        qcNoDistraction.bits[17] = true;
        qcNoDistraction.bits[18] = true;
        qcNoDistraction.bits[19] = false;
        qcNoDistraction.bits[20] = false;
        qcNoDistraction.bits[21] = false;
        flagTable[10] = qcNoDistraction;

        FlagSet afterDNDQC = new FlagSet();
        afterDNDQC.bits[0] = true;
        afterDNDQC.bits[1] = true;
        afterDNDQC.bits[2] = true;
        afterDNDQC.bits[3] = true;
        afterDNDQC.bits[4] = true;
        afterDNDQC.bits[5] = false;
        afterDNDQC.bits[6] = true;
        afterDNDQC.bits[7] = false;
        afterDNDQC.bits[8] = true;
        afterDNDQC.bits[9] = false;
        afterDNDQC.bits[10] = false;
        afterDNDQC.bits[11] = false;
        afterDNDQC.bits[12] = true;
        afterDNDQC.bits[13] = true;
        afterDNDQC.bits[14] = false;
        afterDNDQC.bits[15] = false;
        afterDNDQC.bits[16] = true;
        afterDNDQC.bits[17] = true;
        afterDNDQC.bits[18] = false;
        afterDNDQC.bits[19] = false;
        afterDNDQC.bits[20] = false;
        afterDNDQC.bits[21] = false;
        flagTable[11] = afterDNDQC;

        // Differs from the mode 11 row at features 5 and 18, both of which are on here and off
        // there.
        FlagSet beforeDNDQC = new FlagSet();
        beforeDNDQC.bits[0] = true;
        beforeDNDQC.bits[1] = true;
        beforeDNDQC.bits[2] = true;
        beforeDNDQC.bits[3] = true;
        beforeDNDQC.bits[4] = true;
        beforeDNDQC.bits[5] = true;
        beforeDNDQC.bits[6] = true;
        beforeDNDQC.bits[7] = false;
        beforeDNDQC.bits[8] = true;
        beforeDNDQC.bits[9] = false;
        beforeDNDQC.bits[10] = false;
        beforeDNDQC.bits[11] = false;
        beforeDNDQC.bits[12] = true;
        beforeDNDQC.bits[13] = true;
        beforeDNDQC.bits[14] = false;
        beforeDNDQC.bits[15] = false;
        beforeDNDQC.bits[16] = true;
        beforeDNDQC.bits[17] = true;
        beforeDNDQC.bits[18] = true;
        beforeDNDQC.bits[19] = false;
        beforeDNDQC.bits[20] = false;
        beforeDNDQC.bits[21] = false;
        flagTable[9] = beforeDNDQC;

        // Mode 17 is the only row that turns on features 19, 20 and 21, and it leaves feature 11
        // off.
        FlagSet QCQuickTimeSettings = new FlagSet();
        QCQuickTimeSettings.bits[0] = true;
        QCQuickTimeSettings.bits[1] = true;
        QCQuickTimeSettings.bits[2] = true;
        QCQuickTimeSettings.bits[3] = true;
        QCQuickTimeSettings.bits[4] = true;
        QCQuickTimeSettings.bits[5] = true;
        QCQuickTimeSettings.bits[6] = true;
        QCQuickTimeSettings.bits[7] = true;
        QCQuickTimeSettings.bits[8] = true;
        QCQuickTimeSettings.bits[9] = true;
        QCQuickTimeSettings.bits[10] = false;
        QCQuickTimeSettings.bits[11] = false;
        QCQuickTimeSettings.bits[12] = true;
        QCQuickTimeSettings.bits[13] = true;
        QCQuickTimeSettings.bits[14] = false;
        QCQuickTimeSettings.bits[15] = false;
        QCQuickTimeSettings.bits[16] = false;
        QCQuickTimeSettings.bits[17] = true;
        QCQuickTimeSettings.bits[18] = true;
        QCQuickTimeSettings.bits[19] = true;
        QCQuickTimeSettings.bits[20] = true;
        QCQuickTimeSettings.bits[21] = true;
        flagTable[17] = QCQuickTimeSettings;

        // Mode 18 holds exactly the same values as the row shared by modes 19 and 20. Feature 12
        // is off in these rows, although most other rows enable it.
        FlagSet NoQCQuickTimeSettings = new FlagSet();
        NoQCQuickTimeSettings.bits[0] = true;
        NoQCQuickTimeSettings.bits[1] = true;
        NoQCQuickTimeSettings.bits[2] = true;
        NoQCQuickTimeSettings.bits[3] = true;
        NoQCQuickTimeSettings.bits[4] = true;
        NoQCQuickTimeSettings.bits[5] = true;
        NoQCQuickTimeSettings.bits[6] = true;
        NoQCQuickTimeSettings.bits[7] = false;
        NoQCQuickTimeSettings.bits[8] = true;
        NoQCQuickTimeSettings.bits[9] = false;
        NoQCQuickTimeSettings.bits[10] = false;
        NoQCQuickTimeSettings.bits[11] = true;
        NoQCQuickTimeSettings.bits[12] = false;
        NoQCQuickTimeSettings.bits[13] = true;
        NoQCQuickTimeSettings.bits[14] = false;
        NoQCQuickTimeSettings.bits[15] = false;
        NoQCQuickTimeSettings.bits[16] = true;
        NoQCQuickTimeSettings.bits[17] = true;
        NoQCQuickTimeSettings.bits[18] = false;
        NoQCQuickTimeSettings.bits[19] = false;
        NoQCQuickTimeSettings.bits[20] = false;
        NoQCQuickTimeSettings.bits[21] = false;
        flagTable[18] = NoQCQuickTimeSettings;

        FlagSet QCDND = new FlagSet();
        QCDND.bits[0] = true;
        QCDND.bits[1] = true;
        QCDND.bits[2] = true;
        QCDND.bits[3] = true;
        QCDND.bits[4] = true;
        QCDND.bits[5] = true;
        QCDND.bits[6] = true;
        QCDND.bits[7] = false;
        QCDND.bits[8] = true;
        QCDND.bits[9] = false;
        QCDND.bits[10] = false;
        QCDND.bits[11] = true;
        QCDND.bits[12] = false;
        QCDND.bits[13] = true;
        QCDND.bits[14] = false;
        QCDND.bits[15] = false;
        QCDND.bits[16] = true;
        QCDND.bits[17] = true;
        QCDND.bits[18] = false;
        QCDND.bits[19] = false;
        QCDND.bits[20] = false;
        QCDND.bits[21] = false;
        flagTable[19] = QCDND;
        // The same object is stored for modes 19 and 20, so the two modes always give the same
        // answers and any change to QCDND.bits affects both.
        flagTable[20] = QCDND;

        // Holds the same values as the mode 10 row, but as a separate object, so either row can be
        // edited without touching the other.
        FlagSet mode21Flags = new FlagSet();
        mode21Flags.bits[0] = true;
        mode21Flags.bits[1] = true;
        mode21Flags.bits[2] = true;
        mode21Flags.bits[3] = true;
        mode21Flags.bits[4] = true;
        mode21Flags.bits[5] = true;
        mode21Flags.bits[6] = true;
        mode21Flags.bits[7] = true;
        mode21Flags.bits[8] = true;
        mode21Flags.bits[9] = false;
        mode21Flags.bits[10] = false;
        mode21Flags.bits[11] = false;
        mode21Flags.bits[12] = true;
        mode21Flags.bits[13] = false;
        mode21Flags.bits[14] = false;
        mode21Flags.bits[15] = false;
        mode21Flags.bits[16] = false;
        mode21Flags.bits[17] = true;
        mode21Flags.bits[18] = true;
        mode21Flags.bits[19] = false;
        mode21Flags.bits[20] = false;
        mode21Flags.bits[21] = false;
        flagTable[21] = mode21Flags;
    }

    /**
     * Returns false rather than throwing for any feature outside 0 to 21 or any mode without a
     * row. For example, feature 10 gives true in mode 6, false in mode 5 after a table read, and
     * false in mode 13 before the table is touched.
     */
    public boolean isEnabled(int feature) {
        // Checked first, so an invalid feature returns false without asking GeoUtil for the mode.
        if (feature < 0 || feature >= 22) return false;

        // Read on every call and not cached, so results follow the mode at the moment of the call.
        // Two calls for the same feature may disagree if the mode changes in between.
        int mode = GeoUtil.getMode();

        // modes without a flag set
        if (mode <= 0 || mode >=22 || mode == 12 || mode == 13 || mode == 14 || mode ==15 || mode == 16) {
            // Without this early return, modes 0 and 12 to 16 would reach a null slot, and a
            // negative mode or one of 22 or more would go past the array bounds.
            return false;
        }

        // Reached only for modes 1 to 11 and 17 to 21, and initTable stored a row at each of
        // those. initTable also wrote bits 0 to 21 of every row, so the feature index is in range
        // for the bits array as well.
        return flagTable[mode].bits[feature];
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialised, normally on the
     * first FeatureFlags.getInstance call, not when FeatureFlags itself is loaded.
     */
    static class InstanceHolder {
        /**
         * Built during class initialisation, so the full table exists before any thread can read
         * INSTANCE through getInstance.
         */
        static FeatureFlags INSTANCE = new FeatureFlags();

        static FeatureFlags getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }
}
