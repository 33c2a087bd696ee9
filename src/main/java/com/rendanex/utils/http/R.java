package com.rendanex.utils.http;

public final class R {
    private R() {

    }
}
