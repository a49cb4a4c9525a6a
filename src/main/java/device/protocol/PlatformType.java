/*
 * Enumerates four platform kinds, with NotSupport as the first constant.
 */
package device.protocol;

public enum PlatformType {
    
    NotSupport,
    // 直连
    Direct,
    iOS,
    Android
}
