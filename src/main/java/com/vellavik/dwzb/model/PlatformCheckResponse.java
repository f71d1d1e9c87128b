/*
 * Wraps a single PlatformInfo record; the field is null until the setter supplies one.
 */
package com.vellavik.dwzb.model;

public class PlatformCheckResponse {
    private PlatformInfo platformInfo;

    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    public void setPlatformInfo(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }
}
