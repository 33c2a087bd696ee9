// Stand-in for the channel SDK's GameInforListen.
package com.supersdk.common.listen;

public interface GameInforListen {
    void game_info_success(String data);
    void game_info_defeat(String data);
    void defeat(String data);
}
