// Stand-in for the host platform: a multi-select base data field; openF7 plays the user opening its selector.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class MulBasedataEdit extends Control {
    private final String baseEntity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public MulBasedataEdit(String key, IFormView view, String baseEntity) {
        super(key, view);
        this.baseEntity = baseEntity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public ListShowParameter openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(baseEntity);
        parameter.setFormId("bos_listf7");
        listeners.forEach(listener -> listener.beforeF7Select(new BeforeF7SelectEvent(this, parameter)));
        return parameter;
    }
}
