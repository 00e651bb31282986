// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

public class ConfigNodeReset extends MeshMessage {
    public ConfigNodeReset() { super(0x8049, null); }
}
