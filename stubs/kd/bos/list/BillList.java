// Stand-in for the host platform: a list control; refresh fires its filter and provider listeners and loads the rows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeCreateListDataProviderListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private final String entityId;
    private QFilter filter;
    private final ListFilterParameter queryFilterParameter = new ListFilterParameter();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<QFilter> dataPermQFilters = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<BeforeCreateListDataProviderListener> providerListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private ListSelectedRow currentSelectedRow;

    public BillList(String key, IFormView view, String entityId) {
        super(key, view);
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setOrderBy(String orderBy) {
        queryFilterParameter.setOrderBy(orderBy);
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public ListFilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user's selection. */
    public void select(Object... pkValues) {
        for (Object pk : pkValues) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public void addCreateListDataProviderListener(BeforeCreateListDataProviderListener listener) {
        providerListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    private List<AbstractListPlugin> listPlugins() {
        return ((FormView) getView()).getPlugins().stream().filter(plugin -> plugin instanceof AbstractListPlugin)
                .map(plugin -> (AbstractListPlugin) plugin).collect(Collectors.toList());
    }

    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        new ArrayList<>(setFilterListeners).forEach(listener -> listener.setFilter(event));
        listPlugins().forEach(plugin -> plugin.setFilter(event));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        providerListeners.forEach(listener -> listener.beforeCreateListDataProvider(args));
        listPlugins().forEach(plugin -> plugin.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(dataPermQFilters);
        if (filter != null) {
            filters.add(filter);
        }
        provider.setQueryContext(entityId, filters, queryFilterParameter.getOrderBy());
        rows = provider.getData(0, Integer.MAX_VALUE);
    }

    /** The rows the last refresh loaded. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** Formats one cell of a loaded row as the host does before showing it. */
    public PackageDataEvent packageData(int rowIndex, String columnKey, Object value) {
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(columnKey), rows.get(rowIndex), value);
        packageDataListeners.forEach(listener -> listener.packageData(event));
        listPlugins().forEach(plugin -> plugin.packageData(event));
        return event;
    }

    /** The user clicks a link in a loaded row. */
    public HyperLinkClickArgs clickLink(int rowIndex, String fieldName) {
        DynamicObject row = rows.get(rowIndex);
        currentSelectedRow = new ListSelectedRow(row.getPkValue());
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName);
        hyperLinkClickListeners.forEach(listener -> listener.hyperLinkClick(event));
        // No default action follows here, so cancelling only shows in the returned args; on the
        // platform, a link click opens the row's form unless a plug-in cancels it.
        HyperLinkClickArgs args = new HyperLinkClickArgs(event);
        listPlugins().forEach(plugin -> plugin.billListHyperLinkClick(args));
        return args;
    }
}
