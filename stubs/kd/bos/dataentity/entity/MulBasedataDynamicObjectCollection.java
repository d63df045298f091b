// Stand-in for the host platform: the value of a multi-select base data field.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(String entityName) {
        super(entityName);
    }
}
