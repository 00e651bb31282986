/*
 * Sends a file to a BLE device over a GATT link in fixed-size frames, run as a state machine that
 * advances on device replies. sendFile builds a SendTask, makes it the single current task and
 * schedules it, and onReceiver forwards every incoming notification to that task. The task first
 * sends the file size and CRC. It then sends batches of frames from a byte cursor, moves the
 * cursor only when a frame reply confirms it, resends frames the device reports missing, and
 * finally asks the device to check the data. Results and progress go through OnEvent, which
 * sendFile turns into callbacks and events with code 200 or 100, and a watchdog coroutine fails
 * any transfer that runs longer than 60 seconds.
 */
package com.dravavia.protocol.gatt

import cn.com.dravavia.ble.ota.OtaLog
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.heaton.blelibrary.ble.utils.CrcUtils

import com.blankj.utilcode.util.ArrayUtils
import com.dravavia.bluetooth.GnBle
import com.dravavia.protocol.Log
import com.dravavia.protocol.ProtocolType

import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.ceil
import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import org.json.JSONObject

/**
 * @file: GNGattFileProtocol
 * @description:负责处理文件传输协议
 */
object GNGattFileProtocol : GNGattProtocol() {

    private val queue = ConcurrentLinkedQueue<SendTask>()
    /**
     * Holds the one task that receives device replies; sendFile sets it, and the task clears it on
     * success or error only while it is still the current one.
     */
    private val currentTask = AtomicReference<SendTask>()
    private var queueId = 0

    /**
     * 发送文件
     */
    fun sendFile(target: String, file: ByteArray, crc: Int, callBack: GNCallback<JSONObject>) {
        // Success parses the device's result string as JSON and reports code 200, failure reports
        // an empty object with code 100, and progress carries a fraction from 0.0 to 1.0.
        val task = SendTask(target, file, crc, object : SendTask.OnEvent {
            override fun onSuccess(mac: String, data: String) {
                Log.d(TAG, "sendFile:onSuccess,mac($mac),data($data)")
                GNBody(JSONObject(data), 200, "", target, "result", "").call(callBack)
                sendEvent("result", target, JSONObject(data), "", 200)
            }

            override fun onFail(mac: String) {
                Log.d(TAG, "sendFile:onFail,mac($mac)")
                GNBody(JSONObject(), 100, "", target, "result", "").call(callBack)
                sendEvent("result", target, JSONObject(), "", 100)
            }

            override fun progress(progress: Double) {
                sendEvent("progress", target, JSONObject().apply { put("progress", progress) }, "", 200)
            }
        })
        // Replacing the reference means replies are routed only to the newest task from here on.
        currentTask.set(task)
        ThreadHelper.schedule(task)
        checkQueue()
    }

    private fun checkQueue() {
    }

    override fun getType(): ProtocolType {
        return ProtocolType.GATT_FILE
    }

    /**
     * Every notification for this protocol goes to the current task; with no task it is dropped.
     */
    override fun onReceiver(mac: String, uuid: UUID, value: ByteArray?) {
        Log.d(TAG, "收到数据${value?.let { NumberHelper.toHexString(it) }}")
        checkQueue()
        currentTask.get()?.onReceiver(mac, uuid, value)
    }


    /**
     * 发送任务
     */
    private class SendTask(
        val target: String,
        val file: ByteArray,
        private var crc: Int = 0xffff,
        val callback: OnEvent
    ) : Runnable {
        private val TAG = "SendTask"

        /**
         * Byte offset in file where the current batch starts; it stays -1 until the device accepts
         * the request, is then set to 0, and later moves only to a cursor the device confirms.
         */
        private var currentIndex: Int = -1
        private val status: AtomicReference<Status> = AtomicReference(Status.IDLE)
        /**
         * Reset in run, so the 60 second limit counts from the start of the transfer.
         */
        private var startTime: Long = System.currentTimeMillis()
        /**
         * Frames per batch granted by the device, which is its reply byte plus one.
         */
        private var maxFrame = 0  //设备最大包数

        override fun run() {
            startTime = System.currentTimeMillis()
            Log.d(TAG, "开始发送文件")
            // 0xffff means no CRC was given, so a CRC16-CCITT over the whole file is computed here
            // before the start request uses it.
            if (crc == 0xffff) {
                crc = CrcUtils.CRC16.CRC16_CCITT(file, 0, file.size)
            }
            // START chains at once into REQUEST_START_SEND, which writes the start request; the
            // rest of the flow is driven from onReceiver.
            doAction(Status.START, "开始流程")
            //启动计时器
            ThreadHelper.launch(Dispatchers.IO) {
                // The watchdog checks once a second and ends on timeout, once status passes
                // REQUEST_CHECK_COMPLETE (SUCCESS or ERROR), or when no task is current.
                while (currentTask.get() != null) {
                    if (isTimeout()) {
                        return@launch
                    }
                    if (status.get() > Status.REQUEST_CHECK_COMPLETE) {
                        return@launch
                    }
                    delay(1000)
                }
                Log.d(TAG, "流程结束")
            }
        }

        fun isTimeout(): Boolean {
            // Besides answering, a timeout moves the task to ERROR, which reports failure and
            // clears the current task.
            return if (System.currentTimeMillis() - startTime > 60 * 1000) {
                doAction(Status.ERROR, "timeout")
                true
            } else {
                false
            }
        }

        fun onReceiver(mac: String, uuid: UUID, value: ByteArray?) {
            if (value == null) {
                return
            }

            // Shorter data cannot hold the header command at index 1 and the message command at
            // index 5; payload starts at index 8, the same layout getMessage builds.
            if (value.size < 6) {
                return
            }

            // Only header byte 14 (CMD_REPLY) or 12, the value of CMD_EVENT, passes the check
            // below.
            Log.d(TAG, "onReceiver headerCmd(${value[1]}) cmd(${value[5]}))")

            //检测协议头
            if (value[1] != CMD_REPLY && value[1] != 12.toByte()) {
                Log.d(TAG, "无效数据")
                return
            }

            when (value[5]) {
                CMD_REPLY_REQUEST -> {
                    if (value.size < 10) {
                        return
                    }
                    // Payload byte 0 equal to 1 accepts the transfer, and byte 1 is the last frame
                    // index per batch, so a value of 3 gives maxFrame 4; the cursor is then reset
                    // to 0 and sending starts.
                    if (value[8] == 1.toByte()) {
                        //开始接收数据
                        maxFrame = value[9] + 1
                        currentIndex = 0
                        doAction(Status.START_SEND_FRAME, "CMD_REPLY_REQUEST:设备最大帧 $maxFrame")
                    } else {
                        doAction(Status.ERROR, "设备不允许升级")
                    }
                }

                CMD_REPLY_FRAME -> {
                    if (value.size < 13) {
                        return
                    }
                    val headerValue = value[8]
                    // The high nibble is the batch's last frame index and the low nibble is the
                    // frame to resume from, so header 0x31 gives maxValue 3 and sequenceNumber 1.
                    val maxValue = (headerValue.toInt() and 0xF0) shr 4
                    val sequenceNumber = headerValue.toInt() and 0xF
                    // Bytes 9 to 12 hold the device's byte cursor.
                    val cursor = DigitalUtils.byteArrayToInt(ArrayUtils.subArray(value, 9, 13)!!)
                    Log.d(
                        TAG,
                        "CMD_REPLY_FRAME totalFrame:$maxValue frameSeq:$sequenceNumber lastCount:$cursor currentIndex:$currentIndex  fileSize:${file.size}"
                    )

                    // An unchanged cursor means the batch was not taken, so pending writes are
                    // dropped and the batch is sent again from currentIndex. Otherwise a sequence
                    // number below maxValue resends the batch from that frame (frames 1 to 3 for
                    // 0x31). Only when the two are equal does the cursor advance and the next
                    // batch start.
                    if (currentIndex == cursor) {
                        Log.d(TAG, "下发数据 超时 lastCount:$cursor currentIndex:$currentIndex")
                        GnBle.clearMessageQueue(target)
                        nextFrame()
                        return
                    }

                    //设备最大包数
                    if (maxValue > sequenceNumber) {
                        val start: Int = sequenceNumber
                        Log.d(TAG, "下发数据 需要补帧:${maxValue - start}")
                        GnBle.clearMessageQueue(target)
                        sendOTABin(currentIndex, start)
                    } else {
                        // Moving to NEXT_FRAME again is allowed because doAction rejects only
                        // strictly lower states.
                        currentIndex = cursor
                        updateProgress()
                        doAction(Status.NEXT_FRAME, "上一包已收到")
                    }
                }

                CMD_REPLY_CHECK -> {
                    if (value.size < 9) {
                        return
                    }
                    // A positive result keeps waiting for CMD_REPLY_RESPONSE; zero or a negative
                    // byte fails the transfer.
                    if (value[8] > 0) {
                        Log.d(TAG, "等待设备回包")
                    } else {
                        doAction(Status.ERROR, "失败,校验失败")
                    }
                }

                CMD_REPLY_RESPONSE -> {
                    //返回升级成功
                    if (value.size < 8) {
                        return
                    }
                    // The text from index 8 on is the device's result, and sendFile parses it as
                    // JSON.
                    val str = String(ArrayTool.subArray(value, 8, value.size), Charsets.UTF_8)
                    doAction(Status.SUCCESS, str)
                }

                // Message command 15 is a device error report.
                15.toByte() -> {
                    doAction(Status.ERROR, "失败,设备报错")
                }
            }
        }

        /**
         * True once the task has reached SUCCESS or ERROR, the last two states in enum order.
         */
        fun complete(): Boolean {
            return status.get() >= Status.SUCCESS
        }

        /**
         * 改变状态
         */
        private fun doAction(next: Status, from: String) {
            // Transitions follow Status declaration order; an equal state is accepted again, which
            // lets NEXT_FRAME repeat for each batch.
            Log.d(
                TAG,
                "doAction $status to $next for $from;${(System.currentTimeMillis() - startTime) / 1000.0}s"
            )
            //状态不可倒置
            if (next < status.get()) {
                OtaLog.d("状态不可倒置")
                return
            }
            status.set(next)
            //对不同状态进行处理

            when (status.get()) {
                Status.IDLE -> {
                }

                // START needs no I/O and chains at once into REQUEST_START_SEND.
                Status.START -> {
                    doAction(Status.REQUEST_START_SEND, "开始流程")
                }

                Status.REQUEST_START_SEND -> {
                    requestStartSendFile()
                }

                Status.START_SEND_FRAME -> {
                    nextFrame()
                }

                Status.NEXT_FRAME -> {
                    nextFrame()
                }

                Status.REQUEST_CHECK_COMPLETE -> {
                    sendBinFinish()
                }

                Status.SUCCESS -> {
                    doSuccess(from)
                }

                Status.ERROR -> {
                    doError()
                }
            }
        }

        fun requestStartSendFile() {
            // The payload is seven bytes: a zero byte, the file size in four bytes and the CRC in
            // two, wrapped by getMessage under CMD_REQUEST_SEND.
            writeNoResp(
                target, getMessage(
                    CMD_REQUEST_SEND, ArrayTool.add(
                        ArrayTool.add(byteArrayOf(0), DigitalUtils.toByteArray(file.size, 4)), //文件大小
                        DigitalUtils.toByteArray(crc, 2),                                      //crc校验
                    )
                )
            )
        }

        /**
         * 写入下一帧
         */
        fun nextFrame() {
            // Once the cursor reaches the file size no data remains, so the flow moves on to
            // asking the device to check the file.
            if (currentIndex >= file.size) {
                doAction(Status.REQUEST_CHECK_COMPLETE, "nextFrame,固件下发完成")
                return
            }
            // Starts the batch at the cursor from frame 0.
            sendOTABin(currentIndex, 0)
        }

        /**
         * 发送结束
         */
        fun sendBinFinish() {
            // A single payload byte 1 under CMD_REQUEST_CHECK; the device answers with
            // CMD_REPLY_CHECK and then CMD_REPLY_RESPONSE.
            writeNoResp(target, getMessage(CMD_REQUEST_CHECK, byteArrayOf(1)))
        }


        /**
         * 成功
         */
        fun doSuccess(data: String) {
            callback.onSuccess(target, data)
            // compareAndSet clears the slot only if this task still owns it, so a newer task from
            // sendFile stays in place.
            currentTask.compareAndSet(this, null)
        }


        /**
         * 失败
         */
        fun doError() {
            callback.onFail(target)
            // As in doSuccess, a newer current task is left untouched.
            currentTask.compareAndSet(this, null)
        }

        /**
         * 获取最大帧数
         */
        fun getMaxFrame(dataSize: Int, mtu: Int): Int {
            if (dataSize == 0) {
                return 0
            }
            // Returns the index of the last frame, not the count: 912 bytes at mtu 228 gives
            // ceil(4.0) - 1 = 3, and 913 bytes gives 4.
            return ceil(dataSize * 1.0 / mtu).toInt() - 1
        }


        private fun sendOTABin(currentIndex: Int, frameIndex: Int) {
            // A resume frame above the batch size cannot belong to this batch, so nothing is sent.
            if (frameIndex > maxFrame) {
                //上一包帧序号不重合，数据有误
                return
            }
            if (currentIndex > file.size) {
                return
            }
            ThreadHelper.launch(Dispatchers.IO) {
                // Frame data size is the connection's payload size less 16 bytes for framing, so a
                // payload of 244 gives mtu 228.
                val mtu = GnBle.getConnectDevice(target)!!.payloadSize - 16
                // A batch spans maxFrame frames, so maxFrame 4 with mtu 228 covers up to 912 bytes
                // from currentIndex.
                val end: Int = currentIndex + maxFrame * mtu
                Log.d(TAG, "下发数据 开始下发数据到设备" + currentIndex + "," + end)
                val dataSize: ByteArray = ArrayTool.subArray(file, currentIndex, end)
                Log.d(
                    TAG,
                    "下发数据 开始下发数据到设备 dataSize(${dataSize.size}) fileSize(${file.size})"
                )

                val maxFrameIndex = getMaxFrame(dataSize.size, mtu)  //总数

                //协议需要，每一帧除了mtu数据外需要头部协议号，帧总数，帧数
                var pos = 0
                var offset = 0
                while (pos < dataSize.size) {
                    // The header byte packs the last frame index in the high nibble and the
                    // frame's position in the low nibble, for example 0x32 for frame 2 of frames 0
                    // to 3.
                    val headerValue: Byte = (((maxFrameIndex and 0xFF) shl 4) + offset).toByte()
                    val end1 = pos + mtu
                    val subData = ArrayTool.subArray(dataSize, pos, end1)
                    // Frames before frameIndex are skipped but still advance pos and offset, so a
                    // resend keeps the original frame positions; each written frame is followed by
                    // a 100 ms pause.
                    if (offset >= frameIndex) {
                        writeNoResp(target, getMessage(CMD_SEND_FRAME, subData, headerValue))
                        delay(100)
                    }
                    pos += subData.size
                    offset++
                }
            }
        }

        /**
         * 构建数据包
         */
        private fun getMessage(cmd: Byte, data: ByteArray, frameIndex: Byte = 0): ByteArray {
            // The inner part is protocol byte 0x09, the message command, the frame header byte and
            // the data length, followed by the data.
            val subdata = ArrayTool.add(
                byteArrayOf(
                    0x09.toByte(),                                      //协议号
                    cmd,                                                //消息指令id
                    frameIndex,                                         //帧序号
                    data.size.toByte(),                                 //数据总长度
                ), data                                             //数据
            )
            // The outer part is 0x10, CMD_REQUEST, 0x00 and the inner part's length; each length
            // is written as a single byte.
            val message = ArrayTool.add(
                byteArrayOf(
                    0x10.toByte(), CMD_REQUEST, 0x00, subdata.size.toByte()
                ), subdata
            )
            Log.d(TAG, "组合数据: ${NumberHelper.toHexString(message)}")
            return message
        }

        /**
         * 用来更新进度
         */
        private fun updateProgress() {
            // The fraction of the file confirmed, clamped to 0.0..1.0, so cursor 912 of 3648 bytes
            // gives 0.25.
            var progress = (currentIndex.toDouble() / file.size.toDouble())
            progress = Math.max(progress, 0.0)
            progress = Math.min(progress, 1.0)
            OtaLog.d(TAG, "OTA进度:$currentIndex/${file.size}=${progress}%")

            callback.progress(progress)
        }

        /**
         * Declaration order is the progress order: doAction refuses to go back, and the watchdog
         * and complete() compare against it.
         */
        enum class Status {
            IDLE,
            START,
            REQUEST_START_SEND,     //请求发送文件
            START_SEND_FRAME,//开始接收文件流程
            NEXT_FRAME,//下一帧
            REQUEST_CHECK_COMPLETE, //结束数据传输
            SUCCESS,                //成功
            ERROR;                   //错误
        }

        /**
         * Receives the task's result and its progress after each confirmed batch.
         */
        interface OnEvent {
            fun onSuccess(mac: String, data: String)
            fun onFail(mac: String)
            fun progress(progress: Double)
        }

        companion object {
            /**
             * Equal to the 12 also accepted as header byte 1 in onReceiver.
             */
            const val CMD_EVENT: Byte = 12
            /**
             * Header byte 1 of device replies; CMD_REQUEST is the matching byte in frames written
             * by getMessage.
             */
            const val CMD_REPLY: Byte = 14
            const val CMD_REQUEST: Byte = 13

            /**
             * Message commands pair up as request and reply: 65/66 start, 67/68 frame, 69/70
             * check, with 71 carrying the final result.
             */
            const val CMD_REQUEST_SEND: Byte = 65
            const val CMD_REPLY_REQUEST: Byte = 66
            const val CMD_SEND_FRAME: Byte = 67
            const val CMD_REPLY_FRAME: Byte = 68
            const val CMD_REQUEST_CHECK: Byte = 69
            const val CMD_REPLY_CHECK: Byte = 70
            const val CMD_REPLY_RESPONSE: Byte = 71
        }
    }
}
