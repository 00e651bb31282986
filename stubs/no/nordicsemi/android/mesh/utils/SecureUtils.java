// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** Mesh key derivation: s1 and k3 (network ID) from the Mesh Profile specification, on AES-CMAC. */
public final class SecureUtils {
    private static byte[] cmac(byte[] key, byte[] data) {
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] s1(String m) { return cmac(new byte[16], m.getBytes(StandardCharsets.UTF_8)); }

    /** k3(N) = AES-CMAC_T("id64" || 0x01) mod 2^64, with T = AES-CMAC_s1("smk3")(N). */
    public static byte[] calculateK3(byte[] n) {
        byte[] t = cmac(s1("smk3"), n);
        byte[] out = cmac(t, new byte[]{'i', 'd', '6', '4', 0x01});
        return Arrays.copyOfRange(out, 8, 16);
    }
}
