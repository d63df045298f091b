// Stand-in for the host platform: a list cell is being formatted.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private Object formatValue;
    private final List<String> noLinkKey = new ArrayList<>();

    public PackageDataEvent(Object columnDesc, DynamicObject rowData, Object formatValue) {
        super(columnDesc);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public List<String> getNoLinkKey() {
        return noLinkKey;
    }
}
