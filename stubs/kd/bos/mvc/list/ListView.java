// Stand-in for the host platform: the view of a list form; its filter panel events are stand-in calls.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    public ListView(String billFormId, FormShowParameter parameter, IFormView parentView) {
        super(billFormId, parameter, parentView);
    }

    @Override
    public String getBillFormId() {
        return getEntityId();
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        getPlugins().stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).filterContainerInit(args));
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        getPlugins().stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).filterContainerSearchClick(args));
    }
}
