/*
 * Builds tag-length-value byte sequences with a one-byte length taken from the value's size; the
 * first overload appends a length-prefixed value to existing bytes, the others start with a tag
 * byte.
 */
package cn.com.dravavia.utils;

import com.blankj.utilcode.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class TLVHelper {
    public static byte[] get(byte[] fullData, byte[] data) {
        // The cast keeps only the low eight bits, so a 300-byte value records length 44.
        byte c = (byte) data.length;
        fullData = ArrayUtils.add(fullData, c);
        return ArrayUtils.add(fullData, data);
    }

    public static byte[] get(byte code, byte[] data) {
        byte[] tlv = new byte[0];
        tlv = ArrayUtils.add(tlv, code);
        tlv = ArrayUtils.add(tlv, (byte) data.length);
        tlv = ArrayUtils.add(tlv, data);
        return tlv;
    }

    public static List<Byte> get(byte code, List<Byte> data) {
        List<Byte> tlv = new ArrayList<>();
        tlv.add(code);
        tlv.add((byte) data.size());
        tlv.addAll(data);
        return tlv;
    }
}
