// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh;

import java.util.Arrays;

import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigNodeResetStatus;
import no.nordicsemi.android.mesh.transport.ConfigProxyStatus;
import no.nordicsemi.android.mesh.transport.MeshMessage;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProxyConfigAddAddressToFilter;
import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

/**
 * Holds the mesh network and turns messages into proxy PDUs and back. The stand-in's PDU is not encrypted:
 * type byte (0 network, 2 proxy configuration), src (2), dst (2), opcode (1, 2 or 3 bytes as the mesh
 * specification encodes it; a 3-byte vendor opcode carries the company id little-endian), parameters.
 */
public class MeshManagerApi {
    public static final byte PDU_TYPE_NETWORK = 0, PDU_TYPE_PROXY_CONFIGURATION = 2, PDU_TYPE_PROVISIONING = 3;

    private MeshNetwork meshNetwork = new MeshNetwork();

    public MeshNetwork getMeshNetwork() { return meshNetwork; }
    public void resetMeshNetwork() { meshNetwork = new MeshNetwork(); }

    /** Beacon data of an advertisement whose first AD structure is a mesh beacon (type 0x2B). */
    public static byte[] parseFromBytes(byte[] advertisementData) {
        if (advertisementData == null || advertisementData.length < 3 || advertisementData[1] != 0x2B) return null;
        int end = Math.min(advertisementData.length, 1 + (advertisementData[0] & 0xFF));
        return Arrays.copyOfRange(advertisementData, 2, end);
    }

    /** A PDU from the provisioner to dst; every PDU uses up one sequence number of the provisioner's node. */
    public byte[] createMeshPdu(int dst, MeshMessage message) {
        Integer src = meshNetwork.getSelectedProvisioner().getProvisionerAddress();
        ProvisionedMeshNode self = meshNetwork.getNode(meshNetwork.getSelectedProvisioner().getProvisionerUuid());
        if (self != null) self.setSequenceNumber(self.getSequenceNumber() + 1);
        byte type = message instanceof ProxyConfigAddAddressToFilter ? PDU_TYPE_PROXY_CONFIGURATION : PDU_TYPE_NETWORK;
        return encode(type, src == null ? 0 : src, dst, message.getOpCode(), message.getCompanyIdentifier(), message.getParameters());
    }

    public static byte[] encode(byte type, int src, int dst, int opCode, int companyId, byte[] parameters) {
        byte[] op;
        if (companyId >= 0) op = new byte[]{(byte) (0xC0 | (opCode & 0x3F)), (byte) companyId, (byte) (companyId >> 8)};
        else if (opCode > 0xFF) op = new byte[]{(byte) (opCode >> 8), (byte) opCode};
        else op = new byte[]{(byte) opCode};
        byte[] pdu = new byte[5 + op.length + parameters.length];
        pdu[0] = type;
        pdu[1] = (byte) (src >> 8); pdu[2] = (byte) src;
        pdu[3] = (byte) (dst >> 8); pdu[4] = (byte) dst;
        System.arraycopy(op, 0, pdu, 5, op.length);
        System.arraycopy(parameters, 0, pdu, 5 + op.length, parameters.length);
        return pdu;
    }

    /** Opcode length from its first byte: 0b11xxxxxx vendor (3), 0b10xxxxxx (2), else 1. */
    public static int opCodeLength(byte first) {
        return (first & 0xC0) == 0xC0 ? 3 : (first & 0x80) != 0 ? 2 : 1;
    }

    /** The message a network PDU from a node carries, or null for one this library does not know. */
    public MeshMessage handleNotifications(byte[] pdu) {
        if (pdu == null || pdu.length < 6 || pdu[0] != PDU_TYPE_NETWORK) return null;
        int src = ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF), dst = ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
        int len = opCodeLength(pdu[5]);
        if (pdu.length < 5 + len) return null;
        byte[] params = Arrays.copyOfRange(pdu, 5 + len, pdu.length);
        MeshMessage message;
        if (len == 3) {
            message = new VendorModelMessageStatus(pdu[5] & 0x3F, (pdu[6] & 0xFF) | ((pdu[7] & 0xFF) << 8), params);
        } else {
            int opCode = len == 2 ? ((pdu[5] & 0xFF) << 8) | (pdu[6] & 0xFF) : pdu[5] & 0xFF;
            switch (opCode) {
                case 0x8003: message = new ConfigAppKeyStatus(params); break;
                case 0x02: message = new ConfigCompositionDataStatus(params); break;
                case 0x804A: message = new ConfigNodeResetStatus(params); break;
                case 0x8014: message = new ConfigProxyStatus(params); break;
                default: return null;
            }
        }
        message.setAddresses(src, dst);
        return message;
    }
}
