// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

import java.util.Arrays;

/** Beacon type 1: flags, 8-byte network ID, 4-byte IV index, 8-byte authentication value. */
public class SecureNetworkBeacon extends MeshBeacon {
    public SecureNetworkBeacon(byte[] beaconData) { super(beaconData); }
    public byte[] getNetworkId() { return Arrays.copyOfRange(beaconData, 2, 10); }
    public int getIvIndex() { return ((beaconData[10] & 0xFF) << 24) | ((beaconData[11] & 0xFF) << 16) | ((beaconData[12] & 0xFF) << 8) | (beaconData[13] & 0xFF); }
}
