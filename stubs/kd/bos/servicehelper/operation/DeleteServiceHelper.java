// Stand-in for the host platform: removes the rows a filter matches.
package kd.bos.servicehelper.operation;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return EntityStore.delete(entity, filters);
    }
}
