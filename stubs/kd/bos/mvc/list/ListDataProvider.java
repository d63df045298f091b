// Stand-in for the host platform: loads a list's rows from the entity store, filtered and ordered.
package kd.bos.mvc.list;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> filters;
    private String orderBy;
    private ListUserOption listUserOption;

    /** Called by the list before it loads. */
    public void setQueryContext(String entityId, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(entityId);
        rows.addAll(EntityStore.find(entityId, filters.toArray(new QFilter[0])).stream().sorted(order)
                .skip(start).limit(limit).map(DynamicObject::copy).collect(Collectors.toList()));
        return rows;
    }
}
