// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.mesh.transport.Element;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.utils.MeshParserUtils;

public class MeshNetwork {
    private final String meshUuid = UUID.randomUUID().toString().toUpperCase();
    private final List<NetworkKey> netKeys = new CopyOnWriteArrayList<>();
    private final List<ApplicationKey> appKeys = new CopyOnWriteArrayList<>();
    private final List<ProvisionedMeshNode> nodes = new CopyOnWriteArrayList<>();
    private final List<Group> groups = new CopyOnWriteArrayList<>();
    private final Provisioner provisioner = new Provisioner(meshUuid);
    private final SecureRandom random = new SecureRandom();
    private int ivIndex;
    private NetworkKey currentNetworkKey;

    public MeshNetwork() {
        // The provisioner is a node of its own network; its sequence number lives there.
        ProvisionedMeshNode self = new ProvisionedMeshNode();
        self.setUuid(provisioner.getProvisionerUuid());
        self.setMeshUuid(meshUuid);
        self.setUnicastAddress(provisioner.getProvisionerAddress());
        self.setNodeName("provisioner");
        nodes.add(self);
    }

    public String getMeshUuid() { return meshUuid; }
    public Provisioner getSelectedProvisioner() { return provisioner; }
    public List<NetworkKey> getNetKeys() { return netKeys; }
    public List<ApplicationKey> getAppKeys() { return appKeys; }
    public List<ProvisionedMeshNode> getNodes() { return nodes; }
    public int getIvIndex() { return ivIndex; }
    public void setIvIndex(int ivIndex) { this.ivIndex = ivIndex; }

    private byte[] randomKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    public NetworkKey createNetworkKey() { return new NetworkKey(netKeys.size(), randomKey()); }
    public ApplicationKey createAppKey() { return new ApplicationKey(appKeys.size(), randomKey()); }

    public boolean isNetKeyExists(byte[] key) {
        for (NetworkKey k : netKeys) if (Arrays.equals(k.getKey(), key)) return true;
        return false;
    }

    public boolean isAppKeyExists(byte[] key) {
        for (ApplicationKey k : appKeys) if (Arrays.equals(k.getKey(), key)) return true;
        return false;
    }

    public boolean addNetKey(NetworkKey key) { return !isNetKeyExists(key.getKey()) && netKeys.add(key); }
    public boolean addAppKey(ApplicationKey key) { return !isAppKeyExists(key.getKey()) && appKeys.add(key); }

    public ApplicationKey getAppKey(int keyIndex) {
        for (ApplicationKey k : appKeys) if (k.getKeyIndex() == keyIndex) return k;
        return null;
    }

    /** The selected net key, else the first one. */
    public NetworkKey getCurrentNetworkKey() {
        return currentNetworkKey != null && netKeys.contains(currentNetworkKey) ? currentNetworkKey
                : (netKeys.isEmpty() ? null : netKeys.get(0));
    }

    public void setCurrentNetworkKey(String networkKey) {
        for (NetworkKey k : netKeys)
            if (MeshParserUtils.bytesToHex(k.getKey(), false).equalsIgnoreCase(networkKey)) currentNetworkKey = k;
    }

    public ProvisionedMeshNode getNode(String uuid) {
        for (ProvisionedMeshNode n : nodes) if (n.getUuid() != null && n.getUuid().equalsIgnoreCase(uuid)) return n;
        return null;
    }

    /** The node owning the address: its own unicast address or one of its elements'. */
    public ProvisionedMeshNode getNode(int unicastAddress) {
        for (ProvisionedMeshNode n : nodes) {
            if (n.getUnicastAddress() == unicastAddress || n.getElements().containsKey(unicastAddress)) return n;
        }
        return null;
    }

    public void importProvisionedMeshNode(List<ProvisionedMeshNode> newNodes, List<ProvisionedMeshNode> existNodes) {
        for (ProvisionedMeshNode node : existNodes) {
            ProvisionedMeshNode old = getNode(node.getUuid());
            if (old != null) nodes.remove(old);
        }
        nodes.addAll(existNodes);
        nodes.addAll(newNodes);
    }

    public boolean deleteNode(ProvisionedMeshNode node) { return nodes.remove(node); }

    public Group createGroup(Provisioner provisioner, int address, String name) {
        for (AllocatedGroupRange range : provisioner.groupRanges) if (range.contains(address)) return new Group(address, name);
        throw new IllegalArgumentException("group address outside the provisioner's ranges");
    }

    public boolean addGroup(Group group) { return getGroup(group.getAddress()) == null && groups.add(group); }
    public boolean removeGroup(Group group) { return groups.remove(group); }

    public Group getGroup(int address) {
        for (Group g : groups) if (g.getAddress() == address) return g;
        return null;
    }

    private boolean isUsed(int address) {
        if (provisioner.getProvisionerAddress() != null && provisioner.getProvisionerAddress() == address) return true;
        for (ProvisionedMeshNode n : nodes) {
            int count = Math.max(1, n.getElements().size());
            if (address >= n.getUnicastAddress() && address < n.getUnicastAddress() + count) return true;
        }
        return false;
    }

    /** The lowest unicast address from which elementCount addresses are all free, or -1. */
    public int nextAvailableUnicastAddress(int elementCount, Provisioner provisioner) {
        // This stub ignores the provisioner argument and scans every unicast address from 1 to
        // 0x7FFF, whereas the nRF Mesh library searches only the provisioner's allocated unicast
        // ranges.
        for (int address = 1; address + elementCount - 1 <= 0x7FFF; address++) {
            boolean free = true;
            for (int i = 0; i < elementCount && free; i++) free = !isUsed(address + i);
            if (free) return address;
        }
        return -1;
    }
}
