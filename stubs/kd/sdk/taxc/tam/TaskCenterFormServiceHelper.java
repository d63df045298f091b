// Stand-in for the host SDK: the extension point for the task center's org list; with no extension it returns the list.
package kd.sdk.taxc.tam;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

public class TaskCenterFormServiceHelper {
    public static List<Long> processOrgList(IDataModel model, List<Long> orgList) {
        return orgList;
    }
}
