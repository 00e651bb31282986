// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.utils;

public final class MeshParserUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] toByteArray(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static String bytesToHex(byte[] bytes, boolean add0x) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(add0x ? "0x" : "");
        for (byte b : bytes) sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return sb.toString();
    }
}
