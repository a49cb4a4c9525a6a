package com.draratro.nfc;

/**
 * タグとして検出された機器の情報。
 *
 * @category NfcTag
 */
public interface DeviceInfo {

    /**
     * 機器のID(シリアル番号)を取得する。
     *
     * @return 機器ID、未読み取りならnull
     */
    String getDeviceId();

    /**
     * 機器の名称を取得する。
     *
     * @return 機器名称
     */
    String getDeviceName();
}
