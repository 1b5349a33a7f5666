/*
 * Holds one raw resource identifier as a constant; never instantiated.
 */
package com.google.firebase.perf;

public final class R$raw {
    public static final int firebase_common_keep = 0x7f0f0002;

    private R$raw() {
    }
}
