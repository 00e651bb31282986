// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import java.util.LinkedHashMap;
import java.util.Map;

public class Element {
    private final int elementAddress, locationDescriptor;
    private final Map<Integer, MeshModel> meshModels;

    public Element(int elementAddress, int locationDescriptor, Map<Integer, MeshModel> models) {
        this.elementAddress = elementAddress;
        this.locationDescriptor = locationDescriptor;
        this.meshModels = new LinkedHashMap<>(models);
    }

    public int getElementAddress() { return elementAddress; }
    public int getLocationDescriptor() { return locationDescriptor; }
    public Map<Integer, MeshModel> getMeshModels() { return meshModels; }
}
