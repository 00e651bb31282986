// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.NetworkKey;

/** Parameters: the two 12-bit key indexes packed in 3 bytes, then the 16-byte app key. */
public class ConfigAppKeyAdd extends MeshMessage {
    public ConfigAppKeyAdd(NetworkKey networkKey, ApplicationKey appKey) {
        super(0x00, pack(networkKey.getKeyIndex(), appKey.getKeyIndex(), appKey.getKey()));
    }

    private static byte[] pack(int netKeyIndex, int appKeyIndex, byte[] key) {
        byte[] p = new byte[3 + key.length];
        int both = (netKeyIndex & 0xFFF) | ((appKeyIndex & 0xFFF) << 12);
        p[0] = (byte) both; p[1] = (byte) (both >> 8); p[2] = (byte) (both >> 16);
        System.arraycopy(key, 0, p, 3, key.length);
        return p;
    }
}
