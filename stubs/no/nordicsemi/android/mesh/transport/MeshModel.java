// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import java.util.ArrayList;
import java.util.List;

public abstract class MeshModel {
    protected final int mModelId;
    private final List<Integer> boundAppKeyIndexes = new ArrayList<>();

    protected MeshModel(int modelId) { mModelId = modelId; }
    public int getModelId() { return mModelId; }
    public List<Integer> getBoundAppKeyIndexes() { return boundAppKeyIndexes; }

    public void setBoundAppKeyIndex(int appKeyIndex) {
        if (!boundAppKeyIndexes.contains(appKeyIndex)) boundAppKeyIndexes.add(appKeyIndex);
    }
}
