// Stand-in for the channel SDK's store listener: the player pressed top-up in the store.
package com.qipa.gmsupersdk.base;

public interface IGmTopupListen {
    void onTopupClick();
}
