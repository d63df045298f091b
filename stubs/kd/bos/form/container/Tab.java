// Stand-in for the host platform: a tab container; activeTab fires its tab-select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private String currentTab;
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key, IFormView view, List<String> pages) {
        super(key, view);
        this.currentTab = pages.get(0);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        new ArrayList<>(listeners).forEach(listener -> listener.tabSelected(new TabSelectEvent(this, tabKey)));
    }
}
