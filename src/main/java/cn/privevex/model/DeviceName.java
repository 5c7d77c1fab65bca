package cn.privevex.model;

/**
 * The devices that can be bound with IHealthClient.tryBindDevice; the constant's name is sent
 * as the form field "deviceName".
 */
public enum DeviceName {
    /**
     * Renaming a constant changes the deviceName value sent; reordering does not.
     */
    WeighingScale, BloodPressureMeter
}
