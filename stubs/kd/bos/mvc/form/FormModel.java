// Stand-in for the host platform: a form's data model; ids set on a multi-select base data field become its rows.
package kd.bos.mvc.form;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class FormModel implements IDataModel {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, String> mulBasedataFields;

    public FormModel(Map<String, String> mulBasedataFields) {
        this.mulBasedataFields = mulBasedataFields;
    }

    @Override
    public Object getValue(String key) {
        if (!values.containsKey(key) && mulBasedataFields.containsKey(key)) {
            values.put(key, new MulBasedataDynamicObjectCollection(mulBasedataFields.get(key)));
        }
        return values.get(key);
    }

    /**
     * Unlike the platform's model, setting a value here fires no propertyChanged; only
     * FormView.edit notifies the plug-ins.
     */
    @Override
    public void setValue(String key, Object value) {
        String baseEntity = mulBasedataFields.get(key);
        if (baseEntity == null || value instanceof DynamicObjectCollection) {
            values.put(key, value);
            return;
        }
        Collection<?> ids = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : value == null ? Collections.emptyList() : Collections.singletonList(value);
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(baseEntity);
        for (Object id : ids) {
            DynamicObject row = rows.addNew();
            EntityStore.find(baseEntity, new QFilter("id", "=", id)).stream().findFirst()
                    .ifPresent(base -> row.set("fbasedataid", base.copy()));
            row.set("fbasedataid_id", id);
        }
        values.put(key, rows);
    }
}
