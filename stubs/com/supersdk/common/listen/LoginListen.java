// Stand-in for the channel SDK's LoginListen.
package com.supersdk.common.listen;

public interface LoginListen {
    void login_success(String data);
    void login_defeat(String data);
    void defeat(String data);
}
