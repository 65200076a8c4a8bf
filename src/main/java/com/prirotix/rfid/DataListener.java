/*
 * Callback interface for RFID reader events, in which every method is a default no-op, so an
 * implementer overrides only the events it handles. Results arrive as the small holder types of
 * this package or as a plain boolean for write and antenna-enable outcomes.
 */
package com.prirotix.rfid;

public interface DataListener {
    default void onSetParameters(InformationSet parameters) {
    };

    default void onGetParameters(ObtainedInformation information) {
    };

    default void onCheckAntennasEnable(AntennasEnable AntennasEnable) {
    };

    default void onSetAntennasEnable(boolean Success) {
    };

    default void onServiceStarted() {
    };

    default void onConnect(Connect connect) {
    };

    default void onDisConnect() {
    };

    default void onGetRssiRange(RssiRange range) {
    };

    default void onSetRssiRange() {
    };

    default void onSearchData(SearchData GetDate) {
    };

    default void onScanTag(TagScanData TagScanData) {
    };

    default void onStopScanTag() {
    };

    default void onReadTag(ReadData GetDate) {
    };

    default void onWriteTag(boolean Success) {
    };

    default void onLockTag(LockTag GetDate) {
    };

    /**
     * Error resolves to this package's Error class, which shadows java.lang.Error inside the
     * package.
     */
    default void onError(Error error) {
    };

}
