package com.dravavia.gncoap;

public final class R {
    private R() {
    }

}
