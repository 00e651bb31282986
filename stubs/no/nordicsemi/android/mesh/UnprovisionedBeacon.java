// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

import java.nio.ByteBuffer;
import java.util.UUID;

/** Beacon type 0, then the 16-byte device UUID and 2 bytes of OOB information. */
public class UnprovisionedBeacon extends MeshBeacon {
    private final UUID uuid;

    public UnprovisionedBeacon(byte[] beaconData) {
        super(beaconData);
        ByteBuffer buffer = ByteBuffer.wrap(beaconData, 1, 16);
        uuid = new UUID(buffer.getLong(), buffer.getLong());
    }

    public UUID getUuid() { return uuid; }
}
