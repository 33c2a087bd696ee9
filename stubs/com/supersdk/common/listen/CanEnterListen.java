// Stand-in for the channel SDK's CanEnterListen.
package com.supersdk.common.listen;

public interface CanEnterListen {
    void canEnterListen(boolean canEnter);
}
