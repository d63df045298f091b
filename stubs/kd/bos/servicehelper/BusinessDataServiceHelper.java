// Stand-in for the host platform: loads copies of whole rows from the entity store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pkIds, MainEntityType type) {
        List<DynamicObject> rows = EntityStore.find(type.getName(), new QFilter("id", "in", pkIds));
        return Arrays.stream(pkIds).map(pk -> rows.stream().filter(row -> QFilter.compare(row.getPkValue(), pk) == 0).findFirst().orElse(null))
                .filter(Objects::nonNull).distinct().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    /**
     * selectFields is ignored here, as it also is by the selectFields overload of loadSingle, so
     * whole rows come back, while the platform loads only the named fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return EntityStore.find(entity, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        DynamicObject[] rows = load(entity, null, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
