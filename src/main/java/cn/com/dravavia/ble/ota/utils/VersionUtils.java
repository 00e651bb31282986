/*
 * Packs a dotted version string with an optional underscore build number into one int, and unpacks
 * it again. The first three fields get 7 bits each, at shifts 25, 18 and 11. The build gets the
 * low 11 bits.
 */
package cn.com.dravavia.ble.ota.utils;

import java.util.regex.Pattern;

public class VersionUtils {

    public static int strVersionToIntVersion(String strVersion) {

        // A null string maps to 0, which reads back as "0.0.0_0000".
        if (strVersion == null) return 0;

        int intVersion = 0;
        String[] versionAndBuild = strVersion.split("_");
        String[] versionArray = versionAndBuild[0].split("\\.");

        // Non-digits are stripped only from the first field and the build. A middle or minor field
        // holding other characters, or a first field with no digit at all, makes parseInt throw.
        // Example: "V1.0.2_b7" gives 33554432 + 0 + 4096 + 7 = 33558535.
        int versionMajor = versionArray.length > 0 ? Integer.parseInt(Pattern.compile("[^0-9]").matcher(versionArray[0]).replaceAll("")) : 0;
        int versionMidium = versionArray.length > 1 ? Integer.parseInt(versionArray[1]) : 0;
        int versionMinor = versionArray.length > 2 ? Integer.parseInt(versionArray[2]) : 0;
        int versionBuild = versionAndBuild.length > 1 ? Integer.parseInt(Pattern.compile("[^0-9]").matcher(versionAndBuild[1]).replaceAll("")) : 0;
        // Fields are added, not masked. A middle or minor field of 128 or more, or a build of 2048
        // or more, carries into the field above it and reads back differently.
        intVersion += (versionMajor << 25);
        intVersion += (versionMidium << 18);
        intVersion += (versionMinor << 11);
        intVersion += versionBuild;

        return intVersion;

    }

    /**
     * Reads back 7 bits per upper field and 11 bits of build, padded to four digits: 34084909
     * gives "1.2.3_0045".
     */
    public static String intVersionToStrVersion(int intVersion) {

        String versionMajor = String.format("%d", (intVersion >> 25) & 0x7F);
        String versionMidium = String.format("%d", (intVersion >> 18) & 0x7F);
        String versionMinor = String.format("%d", (intVersion >> 11) & 0x7F);
        String versionBuild = String.format("%04d", intVersion & 0x7FF);

        String strVersion = versionMajor + "." + versionMidium + "." + versionMinor + "_" + versionBuild;
        return strVersion;
    }

}
