// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

public class AllocatedGroupRange {
    public final int lowAddress, highAddress;

    public AllocatedGroupRange(int lowAddress, int highAddress) { this.lowAddress = lowAddress; this.highAddress = highAddress; }
    public boolean contains(int address) { return address >= lowAddress && address <= highAddress; }
}
