// Stand-in for the host platform: queries new flat rows holding just the listed fields.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        // This stub gives one flat row per stored row, while the platform's query gives one row
        // per entry line when fields of an entry are selected.
        for (DynamicObject row : EntityStore.find(entity, filters)) {
            DynamicObject flat = result.addNew();
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object pk) {
        return exists(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !EntityStore.find(entity, filters).isEmpty();
    }
}
