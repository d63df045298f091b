// Stand-in for the host platform: a form's view. open() builds a form from the metadata as the host does;
// the view records all it is asked to show, and its stand-in calls play the user and the client.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    /** A confirm box the view was asked to show. */
    public static class Confirm {
        public final String message;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.listener = listener;
        }
    }

    private final String formId;
    private final FormShowParameter parameter;
    private final IFormView parentView;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> mulBasedataFields = new HashMap<>();
    private final FormModel model = new FormModel(mulBasedataFields);
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, List<IFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private boolean closed;

    /** Messages and notifications, each as "kind:text" (message, error, tip, success). */
    public final List<String> messages = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<Confirm> confirms = new ArrayList<>();
    public final List<OperationResult> operationResults = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final List<String> clientCallBacks = new ArrayList<>();
    public final List<String> updatedViews = new ArrayList<>();
    public final List<IFormView> formActions = new ArrayList<>();

    protected FormView(String formId, FormShowParameter parameter, IFormView parentView) {
        this.formId = formId;
        this.parameter = parameter;
        this.parentView = parentView;
    }

    /** Opens a form as the host does: a list parameter opens the list form of its bill. */
    public static FormView open(FormShowParameter parameter, IFormView parentView) {
        boolean list = parameter instanceof ListShowParameter;
        String formId = list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        FormView view = list ? new ListView(formId, parameter, parentView) : new FormView(formId, parameter, parentView);
        String prefix = "form." + formId + ".control.";
        for (String name : EntityMetadataCache.names(prefix)) {
            view.addControl(name.substring(prefix.length()), EntityMetadataCache.get(name));
        }
        String classNames = EntityMetadataCache.get("form." + formId + ".plugins");
        for (String className : classNames == null ? new String[0] : classNames.split(",")) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        view.plugins.forEach(IFormPlugin::initialize);
        view.plugins.forEach(plugin -> plugin.registerListener(new EventObject(view)));
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view.model)));
        return view;
    }

    private void addControl(String key, String spec) {
        String[] parts = spec.split(":", 2);
        switch (parts[0]) {
            case "Tab":
                controls.put(key, new Tab(key, this, Arrays.asList(parts[1].split(","))));
                break;
            case "BillList":
                controls.put(key, new BillList(key, this, parts[1]));
                break;
            case "MulBasedata":
                controls.put(key, new MulBasedataEdit(key, this, parts[1]));
                mulBasedataFields.put(key, parts[1]);
                break;
            case "ProgressBar":
                controls.put(key, new ProgressBar(key, this));
                break;
            default:
                controls.put(key, new Control(key, this));
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public void addClickListener(IFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public void showMessage(String message) {
        messages.add("message:" + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error:" + message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip:" + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success:" + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type, String callBackId, Map<Integer, String> buttonNames) {
        confirms.add(new Confirm(title + ":" + message, options, null));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    @Override
    public void openUrl(String url) {
        urls.add(url);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void sendFormAction(IFormView view) {
        formActions.add(view);
    }

    /**
     * Only sets a flag the caller reads through isClosed; the platform's view closes the page.
     */
    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** The host's operation pipeline: beforeDoOperation, the entity operation on a list's selection, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = "delete".equals(operateKey) ? new Delete(operateKey, option) : new Donothing(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult();
        BillList list = this instanceof IListView ? controls.values().stream().filter(c -> c instanceof BillList)
                .map(c -> (BillList) c).findFirst().orElse(null) : null;
        if (list != null && "refresh".equals(operateKey)) {
            list.refresh();
        } else if (list != null) {
            result = OperationServiceHelper.executeOperate(operateKey, ((IListView) this).getBillFormId(),
                    list.getSelectedRows().getPrimaryKeyValues(), option);
        }
        OperationResult done = result;
        plugins.forEach(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, done)));
        return result;
    }

    /** The user edits a field: the value is set and the plug-ins hear propertyChanged. */
    public void edit(String key, Object value) {
        model.setValue(key, value);
        plugins.forEach(plugin -> plugin.propertyChanged(new PropertyChangedArgs(() -> key)));
    }

    /** The user clicks a button. */
    public void click(String key) {
        Control control = controls.getOrDefault(key, new Control(key, this));
        clickListeners.getOrDefault(key, new ArrayList<>()).forEach(plugin -> plugin.click(new EventObject(control)));
    }

    /** A form this view showed closes with return data. */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        fireClosedCallBack(shown.getCloseCallBack(), returnData);
    }

    /** Fires closedCallBack on the plug-in that the CloseCallBack names. */
    public void fireClosedCallBack(CloseCallBack closeCallBack, Object returnData) {
        plugins.stream().filter(plugin -> plugin.getClass().getName().equals(closeCallBack.getClassName()))
                .forEach(plugin -> plugin.closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), returnData)));
    }

    /** The user answers the last confirm box that has a listener. */
    public void answerConfirm(MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            ConfirmCallBackListener listener = confirms.get(i).listener;
            if (listener != null) {
                listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
                return;
            }
        }
    }

    /** The next round trip: the queued client callbacks come back. */
    public void roundTrip() {
        List<String> names = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        names.forEach(name -> plugins.forEach(plugin -> plugin.clientCallBack(new ClientCallBackEvent(this, name))));
    }
}
