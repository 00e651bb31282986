// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

public class ConfigAppKeyStatus extends MeshMessage {
    public ConfigAppKeyStatus(byte[] parameters) { super(0x8003, parameters); }
    public int getStatusCode() { return parameters.length > 0 ? parameters[0] & 0xFF : -1; }
    public boolean isSuccessful() { return getStatusCode() == 0; }
}
