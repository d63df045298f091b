// Stand-in for the host platform: stores copies of rows in the entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] rows) {
        EntityStore.save(rows);
        return rows;
    }

    public static void update(DynamicObject[] rows) {
        EntityStore.save(rows);
    }
}
