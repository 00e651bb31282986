package com.dravavia.protocol

import com.dravavia.protocol.schema.GNSchemaHelper

/**
 * The protocols of GNProtocolManager; each names the schema its messages are coded with. The
 * name is also the bus channel of the protocol's events.
 */
enum class ProtocolType(val schemaType: GNSchemaHelper.Type) {
    GATT(GNSchemaHelper.Type.GATT),
    GATT_PROXY(GNSchemaHelper.Type.GATT_PROXY),
    MESH(GNSchemaHelper.Type.MESH),
    GATT_CONFIG(GNSchemaHelper.Type.NONE),
    GATT_FILE(GNSchemaHelper.Type.NONE),
}
