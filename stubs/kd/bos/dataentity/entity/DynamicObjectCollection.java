// Stand-in for the host platform: a list of data rows, e.g. a query result or the entry rows of a bill.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final String entityName;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }
}
