// Stand-in for the channel SDK's store screens.
package com.qipa.gmsupersdk.constant;

public enum FunctionType {
    GMStore,
    ResourcesStore,
    SuperDiscount
}
