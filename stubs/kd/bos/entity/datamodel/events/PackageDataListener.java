// Stand-in for the host platform: hears a list cell being formatted.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent event);
}
