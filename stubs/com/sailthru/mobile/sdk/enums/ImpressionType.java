// Stand-in for the Sailthru Mobile SDK's ImpressionType: how a message was seen.
package com.sailthru.mobile.sdk.enums;

public enum ImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW
}
