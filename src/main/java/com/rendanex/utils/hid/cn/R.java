package com.rendanex.utils.hid.cn;

public final class R {
    private R() {
    }
}
