// Stand-in for the channel SDK's PayListen.
package com.supersdk.common.listen;

public interface PayListen {
    void pay_success(String data);
    void pay_defeat(String data);
    void defeat(String data);
}
