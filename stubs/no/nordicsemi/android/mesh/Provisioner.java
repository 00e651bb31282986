// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Provisioner {
    private final String provisionerUuid = UUID.randomUUID().toString().toUpperCase();
    private final String meshUuid;
    private Integer provisionerAddress = 1;
    final List<AllocatedGroupRange> groupRanges = new ArrayList<>();

    Provisioner(String meshUuid) { this.meshUuid = meshUuid; }
    public String getProvisionerUuid() { return provisionerUuid; }
    public String getMeshUuid() { return meshUuid; }
    public Integer getProvisionerAddress() { return provisionerAddress; }

    public boolean assignProvisionerAddress(Integer address) {
        provisionerAddress = address;
        return true;
    }

    public boolean addRange(AllocatedGroupRange range) { return groupRanges.add(range); }
}
