/*
 * Holds TslCache entries in a map keyed by string. The map is filled either by hand through
 * addTable, or from a JSON array whose entries are keyed by the CRC16 of their identifier.
 * getTslCache does the lookup.
 */
package cn.com.dravavia.gnblelib.basic.blelan.model;

import cn.com.dravavia.gnblelib.utils.CRC16;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 设备模型表的缓存
 */
public class ModelTable {
    private Map<String, TslCache> mTable;

    private List<TslCache> mListModels;

    public ModelTable() {
        mTable = new HashMap<>();
    }

    public ModelTable(JSONArray jsonArray) {
        mListModels = JSON.parseArray(jsonArray.toJSONString(), TslCache.class);
        initTable();
    }

    // 以标识符的 CRC16 为键建表
    private void initTable() {
        if (mListModels == null) return;
        mTable = new HashMap<>();
        for (TslCache tslCache : mListModels) {
            // A later entry whose identifier has the same CRC replaces the earlier one.
            mTable.put(CRC16.getCalcCrc(tslCache.getIdentifier().getBytes()), tslCache);
        }
    }

    public void addTable(String modelName, TslCache tslCache) {
        mTable.put(modelName, tslCache);
    }

    public List<TslCache> getmListModels() {
        return mListModels;
    }

    public TslCache getTslCache(String id) {
        // mTable is null when the JSON constructor parsed no list.
        if (mTable == null) return null;
        return mTable.get(id);
    }
}
