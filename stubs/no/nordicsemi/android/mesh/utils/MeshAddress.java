// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.utils;

import java.util.Locale;

public final class MeshAddress {
    /** The lowest unicast address. */
    public static final int DEFAULT_UNICASET_ADDRESS = 0x0001;

    public static String formatAddress(int address, boolean add0x) {
        String hex = String.format(Locale.US, "%04X", address & 0xFFFF);
        return add0x ? "0x" + hex : hex;
    }
}
