// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

import java.util.List;

import no.nordicsemi.android.mesh.utils.AddressArray;

/** Proxy configuration message (opcode 0x01): the addresses, two bytes each. */
public class ProxyConfigAddAddressToFilter extends MeshMessage {
    public ProxyConfigAddAddressToFilter(List<AddressArray> addresses) {
        super(0x01, pack(addresses));
    }

    private static byte[] pack(List<AddressArray> addresses) {
        byte[] p = new byte[addresses.size() * 2];
        for (int i = 0; i < addresses.size(); i++) System.arraycopy(addresses.get(i).getAddress(), 0, p, i * 2, 2);
        return p;
    }
}
