// Stand-in for the channel SDK's LogoutGameListen.
package com.supersdk.common.listen;

public interface LogoutGameListen {
    void confirm();
    void cancel();
}
