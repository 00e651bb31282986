// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

public class NodeKey {
    private final int index;
    private final boolean updated;

    public NodeKey(int index, boolean updated) { this.index = index; this.updated = updated; }
    public int getIndex() { return index; }
    public boolean isUpdated() { return updated; }
}
