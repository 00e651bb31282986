package com.dravavia.gnscreenswitch;

public final class R {
    private R() {
    }

}
