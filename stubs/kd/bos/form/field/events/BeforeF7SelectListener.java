// Stand-in for the host platform: hears a base data selector (F7) opening.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
