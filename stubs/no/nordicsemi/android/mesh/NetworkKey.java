// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

public class NetworkKey {
    private final int keyIndex;
    private byte[] key;

    public NetworkKey(int keyIndex, byte[] key) { this.keyIndex = keyIndex; this.key = key; }
    public int getKeyIndex() { return keyIndex; }
    public byte[] getKey() { return key; }
    public void setKey(byte[] key) { this.key = key; }
}
