// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

public class ConfigNodeResetStatus extends MeshMessage {
    public ConfigNodeResetStatus(byte[] parameters) { super(0x804A, parameters); }
}
