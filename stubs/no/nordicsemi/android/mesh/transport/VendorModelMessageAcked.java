// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class VendorModelMessageAcked extends VendorModelMessageUnacked {
    public VendorModelMessageAcked(ApplicationKey appKey, int modelId, int companyIdentifier, int opCode, byte[] parameters) {
        super(appKey, modelId, companyIdentifier, opCode, parameters);
    }
}
