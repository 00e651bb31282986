package com.dravavia.mesh

import android.app.Application

import com.dravavia.mesh.model.MelsaRelProxyLayer
import com.dravavia.mesh.model.MeshLowProtocolLayer
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.mesh.sdk.MelsaRelNetWorkHelper
import com.dravavia.scan.GNScanWrapper

import qk.sdk.mesh.meshsdk.MeshHelper

/**
 * Entry point of the mesh sdk: init sets up the QK mesh layer, the cloud helper and the provisioning
 * scan, and creates the mesh controller [layer].
 */
object MelsaRel {

    /** Cloud paths (relative to baseUrl), scan/provision timings and the event bus names. */
    data class Option(
        val openLog: Boolean,
        val baseUrl: String,
        val confirmDevice: String,
        val confirmFastDevice: String,
        val confirmProvisioner: String,
        val unicastAddress: String,
        val networks: String,
        val appConfigUrl: String,
        val provisionerSeq: String,
        val provisionerUnicastAddress: String,
        val scanTimeout: Long,
        val scanInterval: Long,
        val provisionTimeout: Long,
        val meshEventName: String,
        val meshEventKey: String,
        val ivIndexPath: String,
        val bindDeviceUrl: String,
        val uploadDeviceVersion: String,
        val deviceCache: String,
    )

    private const val COMPANY_IDENTIFIER = 0x0922
    /** How many sequence numbers go by between two uploads of the provisioner's sequence. */
    private const val SEQUENCE_UPLOAD_INTERVAL = 50

    var option: Option? = null
        private set

    val openLog: Boolean get() = option?.openLog ?: false

    /** The LiveEventBus key mesh events are posted on. */
    val meshEventKey: String get() = option?.meshEventKey ?: "LANMESH_MESSAGE"

    fun getMeshEventName(): String = option?.meshEventName ?: "LANMESH_MESSAGE"

    /** The mesh controller, created by init. */
    lateinit var layer: MeshLowProtocolLayer
        private set

    @Synchronized
    fun init(app: Application, option: Option) {
        if (this.option != null) return
        this.option = option
        MelsaRelProxyLayer.init(app, option.openLog, COMPANY_IDENTIFIER)
        GNScanWrapper.registerScanProtocol(MelsaRelProvisionScanProtocol)
        MeshHelper.subscribeMeshMessageSequenceState(SEQUENCE_UPLOAD_INTERVAL) { MelsaRelNetWorkHelper.uploadSequence(it) }
        MeshHelper.registerIndexChangedListener { MelsaRelNetWorkHelper.uploadIvIndex(it) }
        layer = MeshLowProtocolLayer()
    }
}
