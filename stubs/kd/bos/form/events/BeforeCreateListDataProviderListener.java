// Stand-in for the host platform: hears a list asking for its data provider.
package kd.bos.form.events;

public interface BeforeCreateListDataProviderListener {
    void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
