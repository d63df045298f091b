// Stand-in for the host platform: hears a list asking for its filters.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent event);
}
