/*
 * Maps the numeric codes that come with power broadcast messages to named constants. valueByValue
 * looks a code up and throws a RuntimeException for any code not listed.
 */
package com.alrorex.tpq.sync.backend.standByDetector;

public enum PBT {

    /*
     * Power management events
     */
    PBT_APMQUERYSTANDBY(0x0001), PBT_APMQUERYSUSPENDFAILED(0x0002), PBT_APMQUERYSTANDBYFAILED(0x0003), PBT_APMSUSPEND(
            0x0004), PBT_APMSTANDBY(0x0005), PBT_APMRESUMECRITICAL(0x0006), PBT_APMRESUMESUSPEND(0x0007), PBT_APMRESUMESTANDBY(
            0x0008), PBTF_APMRESUMEFROMFAILURE(0x00000001), PBT_APMBATTERYLOW(0x0009), PBT_APMPOWERSTATUSCHANGE(0x000A), PBT_APMOEMEVENT(
            0x000B), PBT_APMRESUMEAUTOMATIC(0x0012),
    PBT_POWERSETTINGCHANGE(0x8013);

    private int value;

    PBT(int value) {
        this.value = value;
    }

    /**
     * Searches in declaration order, so code 1, shared by PBT_APMQUERYSTANDBY and
     * PBTF_APMRESUMEFROMFAILURE, always returns PBT_APMQUERYSTANDBY.
     */
    public static PBT valueByValue(int value) {
        for (PBT pbt : values()) {
            if (pbt.value == value) {
                return pbt;
            }
        }
        throw new RuntimeException("value '" + value + "' not found!");
    }
}
