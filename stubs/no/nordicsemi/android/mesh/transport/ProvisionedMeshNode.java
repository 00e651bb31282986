// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.mesh.Features;
import no.nordicsemi.android.mesh.NodeKey;

public class ProvisionedMeshNode {
    private int unicastAddress, sequenceNumber;
    private String meshUuid, uuid, nodeName;
    private Integer companyIdentifier, productIdentifier, versionIdentifier, crpl;
    private List<NodeKey> addedNetKeys = new ArrayList<>(), addedAppKeys = new ArrayList<>();
    private byte[] deviceKey;
    private long timeStamp;
    private Features nodeFeatures;
    private final Map<Integer, Element> elements = new LinkedHashMap<>();

    public int getUnicastAddress() { return unicastAddress; }
    public void setUnicastAddress(int unicastAddress) { this.unicastAddress = unicastAddress; }
    public int getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(int sequenceNumber) { this.sequenceNumber = sequenceNumber; }
    public String getMeshUuid() { return meshUuid; }
    public void setMeshUuid(String meshUuid) { this.meshUuid = meshUuid; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getNodeName() { return nodeName; }
    public void setNodeName(String nodeName) { this.nodeName = nodeName; }
    public Integer getCompanyIdentifier() { return companyIdentifier; }
    public void setCompanyIdentifier(Integer companyIdentifier) { this.companyIdentifier = companyIdentifier; }
    public Integer getProductIdentifier() { return productIdentifier; }
    public void setProductIdentifier(Integer productIdentifier) { this.productIdentifier = productIdentifier; }
    public Integer getVersionIdentifier() { return versionIdentifier; }
    public void setVersionIdentifier(Integer versionIdentifier) { this.versionIdentifier = versionIdentifier; }
    public Integer getCrpl() { return crpl; }
    public void setCrpl(Integer crpl) { this.crpl = crpl; }
    public List<NodeKey> getAddedNetKeys() { return addedNetKeys; }
    public void setAddedNetKeys(List<NodeKey> keys) { addedNetKeys = keys; }
    public List<NodeKey> getAddedAppKeys() { return addedAppKeys; }
    public void setAddedAppKeys(List<NodeKey> keys) { addedAppKeys = keys; }
    public byte[] getDeviceKey() { return deviceKey; }
    public void setDeviceKey(byte[] deviceKey) { this.deviceKey = deviceKey; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public Features getNodeFeatures() { return nodeFeatures; }
    public void setNodeFeatures(Features nodeFeatures) { this.nodeFeatures = nodeFeatures; }
    public Map<Integer, Element> getElements() { return elements; }

    /** Position of the element with this address, in element order; 0 for an unknown address. */
    public int getElementIndexByAddress(int address) {
        int index = 0;
        for (Integer elementAddress : elements.keySet()) {
            if (elementAddress == address) return index;
            index++;
        }
        return 0;
    }
}
