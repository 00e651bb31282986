// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.models;

import no.nordicsemi.android.mesh.transport.MeshModel;

/** A vendor model id holds the company identifier in its upper 16 bits. */
public class VendorModel extends MeshModel {
    public VendorModel(int modelId) { super(modelId); }
    public int getCompanyIdentifier() { return (mModelId >> 16) & 0xFFFF; }
}
