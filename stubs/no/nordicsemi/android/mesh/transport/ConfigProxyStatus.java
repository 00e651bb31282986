// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

public class ConfigProxyStatus extends MeshMessage {
    public ConfigProxyStatus(byte[] parameters) { super(0x8014, parameters); }
    public boolean isProxyFeatureEnabled() { return parameters.length > 0 && parameters[0] == 1; }
}
