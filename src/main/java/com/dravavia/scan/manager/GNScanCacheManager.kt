/*
 * Keeps recent BLE scan results in memory so they can be reused without scanning again.
 * GNScanResult entries are grouped into one LRU queue per intention string, keyed by mac. getCache
 * drops entries older than 30 seconds as it reads them. getScanCacheWithIntention only filters out
 * old entries and leaves them in place. A separate 64-entry LRU holds raw ScanResult objects keyed
 * by their hashCode; these are read back as snapshots, or filtered by the device name BleUtils
 * derives from each address.
 */
package com.dravavia.scan.manager

import android.bluetooth.le.ScanResult
import android.util.LruCache

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.Log
import com.dravavia.scan.bean.GNScanResult

object GNScanCacheManager {


    /**
     * Age limit in milliseconds, compared against the current clock minus an entry's scanTime.
     */
    private const val MAX_VALIDITY_TIME = 30000  //30s

    //缓存设置
    private val scanCache: LruCache<Int, ScanResult> = LruCache(64)
    /**
     * Holds at most 32 intention queues; adding a 33rd evicts the least recently used intention
     * together with all its entries.
     */
    private val manager: LruCache<String, LruCache<String, GNScanResult>> = LruCache(32)


    //缓存添加
    fun putCache(cache: GNScanResult) {
        val mac = cache.mac
        val intention = cache.intention
        val queue = getQueue(intention)
        queue.put(mac, cache)
        // Putting the queue back marks it most recently used in the outer cache, and reinstates it
        // if it was evicted after getQueue returned it.
        manager.put(intention, queue)
    }

    //获取缓存
    fun getCache(mac: String, intention: String): GNScanResult? {
        val value = getValue(mac, intention)
        Log.d(TAG,"get cache for mac($mac) intention($intention) result($value)")
        return value
    }

    private fun getQueue(intention: String): LruCache<String, GNScanResult> {
        // The lock makes lookup-then-create atomic, so two callers asking for the same new
        // intention share one queue instead of each storing its own.
        synchronized(this) {
            val instance = this.manager
            var cache: LruCache<String, GNScanResult>? = instance.get(intention)
            cache?.let {
                return it
            }
            // Each intention keeps up to 128 macs; one more evicts the least recently used mac.
            cache = LruCache(128)
            manager.put(intention, cache)
            return cache
        }
    }

    private fun getValue(mac: String, intention: String): GNScanResult? {
        val cache = this.getQueue(intention).get(mac)
        if (cache == null) {
            return null
        } else {
            // Example: an entry scanned 35,000 ms ago gives 35,000 > 30,000, so it is removed and
            // null is returned; one scanned 20,000 ms ago is returned.
            val duration: Long = System.currentTimeMillis().toLong() - cache.scanTime
            if (duration > MAX_VALIDITY_TIME) {
                Log.d(TAG,"cache is invalid")
                this.getQueue(intention).remove(mac)
                return null
            } else {
                return cache
            }
        }
    }

    fun clearCache(mac: String, intention: String) {
        Log.d(TAG,"clearCache:mac($mac);intention($intention)")
        // An empty mac drops the whole intention queue rather than a single entry.
        if (mac.isEmpty()) {
            this.manager.remove(intention)
        } else {
            this.getQueue(intention).remove(mac)
        }
    }

    //根据意图获取扫描结果
    fun getScanCacheWithIntention(intention: String): List<GNScanResult> {
        var resultList: List<GNScanResult> = ArrayList()
        if (intention.isNullOrBlank())
            return resultList
        // Example: with now at 100,000 the limit is 70,000, and only entries with scanTime above
        // it are kept; older entries are not removed from the queue here.
        val scanLimit = System.currentTimeMillis() - MAX_VALIDITY_TIME

        val cacheList = getQueue(intention)
        //获取对应意图的 扫描结果
        val snapShot = cacheList.snapshot()
        //过滤有效结果
        val lastSnapShot: MutableMap<String, GNScanResult> = mutableMapOf()
        for (mutableEntry in snapShot) {
            if (mutableEntry.value.scanTime > scanLimit)
                lastSnapShot[mutableEntry.key] = mutableEntry.value
        }
        //snapShot中有效的数据加入结果
        val result = ArrayList<GNScanResult>(lastSnapShot.size)
        for (mutableEntry in lastSnapShot) {
            result.add(mutableEntry.value)
        }
        resultList = result
        return resultList
    }

    /**
     * Returns whatever is stored, with no age check, so it can return entries that getCache would
     * treat as expired; a null or blank address gives null.
     */
    internal fun getFastCache(address: String?, intention: String): GNScanResult? {
        if (address.isNullOrBlank())
            return null
        val cacheList = getQueue(intention)
        //获取对应意图的 扫描结果
        val cache = cacheList.get(address)
        return cache
    }

    //ScanResult Cache
    fun putCache(cache: ScanResult): Boolean {
        // Deduplicates by hashCode: an existing entry with the same hash makes this return false
        // and store nothing; otherwise the result is stored and true is returned.
        if (scanCache.get(cache.hashCode()) != null)
            return false
        scanCache.put(cache.hashCode(), cache)
        return true
    }

    fun getScanRequest(): List<ScanResult> {
        // Works from a snapshot copy, so the caller's list is not affected by later puts or
        // evictions.
        return scanCache.snapshot().values.toMutableList()
    }

    fun getScanRequestByAddress(address: String): List<ScanResult> {
        val brr = arrayListOf<ScanResult>()
        // Matching compares toDeviceName results, not raw addresses, so every cached address that
        // maps to the same name is returned.
        val deviceName = BleUtils.toDeviceName(address)

        val snapShot = scanCache.snapshot()
        val values = snapShot.values
        for (v in values){
            val deviceNameC = BleUtils.toDeviceName(v.device.address)
            if (deviceNameC == deviceName)
                brr.add(v)
        }

        return brr
    }

    private const val TAG = "[cache]"

}
