// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

public class VendorModelMessageStatus extends MeshMessage {
    private final int companyIdentifier;

    public VendorModelMessageStatus(int opCode, int companyIdentifier, byte[] parameters) {
        super(opCode, parameters);
        this.companyIdentifier = companyIdentifier;
    }

    @Override public int getCompanyIdentifier() { return companyIdentifier; }
}
