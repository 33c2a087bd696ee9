// Stand-in for the channel SDK's LogoutListen.
package com.supersdk.common.listen;

public interface LogoutListen {
    void logout_success(String data);
    void logout_defeat(String data);
    void defeat(String data);
}
