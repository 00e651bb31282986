/*
 * Keeps a registry of pending callbacks keyed by string id, each filed under a type, and hands a
 * result to the callback when one arrives for its id. Registering builds a Work whose constructor
 * adds it to workPool and to the id set of its type in typePool. onComplete or finish takes it out
 * of both and then calls its listener, while remove drops it without calling it. The engross
 * variants refuse a type that still has a pending id.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.utils.listener.CompleteListener
import cn.com.dravavia.utils.log.GNSmartLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

object GNAffairsManager {
    //任务池
    private val workPool = ConcurrentHashMap<String,Work>()
    //不同类型任务池
    private val typePool = ConcurrentHashMap<String,MutableSet<String>>()

    private const val TAG = "GN_AFFAIRS"

    /**
     * Starts at a random value from 0 to 99, so the first generated suffix is between 1 and 100.
     */
    private val idCounter = AtomicInteger(Random.nextInt(100))

    @kotlin.jvm.JvmStatic
    fun put(work: CompleteListener):String{
        return put(getId(),work)
    }

    @kotlin.jvm.JvmStatic
    fun put(id: String,job:CompleteListener): String {
        return put(id,"default",job)
    }

    @kotlin.jvm.JvmStatic
    @Synchronized
    fun put(id:String,type: String,job:CompleteListener): String {
        // Constructing Work is what registers it; a repeated id replaces the earlier entry in
        // workPool without finishing it.
        return Work(id,job, type = type).id
    }

    @kotlin.jvm.JvmStatic
    fun putWithEngross(type: String,work: CompleteListener):String{
        return putWithEngross(getId(),type,work)
    }

    @kotlin.jvm.JvmStatic
    @Synchronized
    fun putWithEngross(id: String,type: String,work: CompleteListener):String{
        val array = typePool[type]
        // Both this and put are synchronized, so the empty check and the registration cannot
        // interleave with another synchronized registration. On refusal the empty string is
        // returned instead of an id.
        return if(array == null||array.isEmpty()) {
            put(id,type,work)
        }else {
            GNSmartLog.d("$TAG","任务已被独占")
            ""
        }
    }

    @kotlin.jvm.JvmStatic
    fun onComplete(msgId:String,code:Int,data:String) {
        // An unknown or already completed id does nothing, so a second result for the same id is
        // ignored.
        workPool.remove(msgId)?.finish(code,data)
    }


    @kotlin.jvm.JvmStatic
    fun isActive(id:String):Boolean{
        return workPool.containsKey(id)
    }

    @kotlin.jvm.JvmStatic
    fun remove(id: String):CompleteListener?{
        // The id leaves typePool too, or putWithEngross would refuse its type for good.
        return workPool.remove(id)?.also { typePool[it.type]?.remove(id) }?.job
    }

    @kotlin.jvm.JvmStatic
    fun removeWithType(type: String){
        // Removing from a ConcurrentHashMap while iterating its values does not throw
        // ConcurrentModificationException. Matching listeners are dropped without being called.
        workPool.values.forEach {
            if (it.type == type){
                remove(it.id)
            }
        }
    }

    private fun getId(): String{
        // Ids made in the same millisecond differ by an increasing counter suffix.
        return "bull_${System.currentTimeMillis()}_${idCounter.incrementAndGet()}"
    }

    class Work(val id:String, val job:CompleteListener,val type:String = "default",val create:Long = System.currentTimeMillis()){
        init{
            workPool[id]=this
            val set = typePool.computeIfAbsent(type) { ConcurrentHashMap.newKeySet<String>() }
            set.add(id)
        }

        @Synchronized
        fun finish(code:Int,data:String){
            GNSmartLog.d("$TAG","完成任务$type 耗时${System.currentTimeMillis()-create}ms")
            typePool[type]?.remove(id)
            workPool.remove(id)
            // The listener runs after both pools are cleared, so isActive already returns false
            // inside it.
            job.onComplete(code,data)
        }
    }

    fun CompleteListener.wait():String{
        return put(this)
    }

    fun CompleteListener.engross(type: String):String{
        return putWithEngross(type,this)
    }

    fun String.finish(code:Int,data:String = ""){
        onComplete(this,code,data)
    }

    fun String.removeWork():CompleteListener?{
        return remove(this)
    }
}
