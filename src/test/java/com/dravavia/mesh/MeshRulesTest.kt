/*
 * Checks two parsing rules. MeshResult.parse turns a reply's hex data into code 200 or 100.
 * MeshUtils.transform reads an unprovisioned beacon only from an advertising structure of type
 * 0x2B.
 */
package com.dravavia.mesh

import com.dravavia.mesh.listener.MeshResult
import com.dravavia.mesh.utils.MeshUtils
import no.nordicsemi.android.mesh.UnprovisionedBeacon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeshRulesTest {
    @Test
    fun replyCodes() {
        // Bytes 0-1 not zero: success. Zero: failure, reason in byte 4, also for a reply too short to hold it.
        assertEquals(200, MeshResult.parse(mapOf("data" to "000105")).code)
        // Bytes 00 00 01 02 07: bytes 0-1 are zero, so failure, and byte 4 gives result code 7.
        val failed = MeshResult.parse(mapOf("data" to "0000010207"))
        assertEquals(100, failed.code)
        assertEquals(7, failed.result.getInt("code"))
        assertEquals(100, MeshResult.parse(mapOf("data" to "000001")).code)
        // Data that is not a hex string also yields failure.
        assertEquals(100, MeshResult.parse(mapOf("data" to 5)).code)
    }

    @Test
    fun meshBeaconOnlyFromMeshBeaconAdvertisements() {
        val uuid = "0102030405060708090A0B0C0D0E0F10"
        // Length 20 = type 0x2B, beacon type 0, UUID bytes 01 to 10 and two zero bytes.
        val beacon = byteArrayOf(20, 0x2B, 0) + (0 until 16).map { (it + 1).toByte() } + byteArrayOf(0, 0)
        val found = MeshUtils.transform(beacon) as UnprovisionedBeacon
        assertEquals(uuid, found.uuid.toString().replace("-", "").uppercase())
        // The same payload under type 0x16 must give null.
        beacon[1] = 0x16
        assertNull(MeshUtils.transform(beacon))
    }
}
