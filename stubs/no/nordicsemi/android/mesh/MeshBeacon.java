// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

public abstract class MeshBeacon {
    protected final byte[] beaconData;

    protected MeshBeacon(byte[] beaconData) { this.beaconData = beaconData; }
    public byte[] getBeaconData() { return beaconData; }
}
