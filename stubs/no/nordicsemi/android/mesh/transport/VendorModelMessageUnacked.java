// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class VendorModelMessageUnacked extends MeshMessage {
    private final int modelId, companyIdentifier;
    private final ApplicationKey appKey;

    public VendorModelMessageUnacked(ApplicationKey appKey, int modelId, int companyIdentifier, int opCode, byte[] parameters) {
        super(opCode, parameters);
        this.appKey = appKey; this.modelId = modelId; this.companyIdentifier = companyIdentifier;
    }

    public int getModelIdentifier() { return modelId; }
    public ApplicationKey getAppKey() { return appKey; }
    @Override public int getCompanyIdentifier() { return companyIdentifier; }
}
