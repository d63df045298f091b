// Stand-in for the host platform: the one in-memory entity store of the host, rows kept per table.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class EntityStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static synchronized void reset() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(EntityMetadataCache.tableOf(entity), key -> new ArrayList<>());
    }

    /** The stored rows of the entity's table that match all filters; the rows themselves, not copies. */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        return table(entity).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)))
                .collect(Collectors.toList());
    }

    /** Stores copies; a row or entry row without an id gets a new long id, a row with a stored id replaces it. */
    public static synchronized void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            giveIds(row);
            List<DynamicObject> table = table(row.getEntityName());
            table.removeIf(stored -> QFilter.compare(stored.getPkValue(), row.getPkValue()) == 0);
            table.add(row.copy());
        }
    }

    private static void giveIds(DynamicObject row) {
        if (row.getPkValue() == null) {
            row.set("id", newId());
        }
        row.getValues().values().stream().filter(value -> value instanceof DynamicObjectCollection)
                .flatMap(value -> ((DynamicObjectCollection) value).stream())
                .filter(entry -> entry.getPkValue() == null).forEach(entry -> entry.set("id", newId()));
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> matched = find(entity, filters);
        table(entity).removeAll(matched);
        return matched.size();
    }
}
