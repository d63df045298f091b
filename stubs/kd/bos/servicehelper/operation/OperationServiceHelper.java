// Stand-in for the host platform: runs an entity operation (recorded in the CallLog) and the operation plug-ins the metadata registers for the entity.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CallLog;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, Object[] pkIds, OperateOption option) {
        return executeOperate(operateKey, entity, BusinessDataServiceHelper.load(pkIds, new MainEntityType(entity)), option);
    }

    /** "delete" removes the rows unless the metadata makes it the entity's do-nothing, "save" stores them, any other key changes no data. */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        CallLog.record("executeOperate", operateKey, entity, Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        OperationResult result = new OperationResult();
        result.setBillCount(rows.length);
        if ("delete".equals(operateKey) && !operateKey.equals(EntityMetadataCache.get("entity." + entity + ".donothing"))) {
            EntityStore.delete(entity, new QFilter("id", "in", Arrays.stream(rows).map(DynamicObject::getPkValue).toArray()));
        } else if ("save".equals(operateKey)) {
            EntityStore.save(rows);
        }
        for (DynamicObject row : rows) {
            result.getSuccessPkIds().add(row.getPkValue());
            result.getBillNos().put(row.getPkValue(), row.getString("billno"));
        }
        String plugins = EntityMetadataCache.get("entity." + entity + ".opplugins");
        for (String className : plugins == null ? new String[0] : plugins.split(",")) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                plugin.setContext(option, result);
                // Only endOperationTransaction is called, after the data has already changed, and
                // no validators run; the platform also calls the other plug-in events, such as
                // beforeExecuteOperationTransaction and afterExecuteOperationTransaction.
                plugin.endOperationTransaction(new EndOperationTransactionArgs(operateKey, rows));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!result.isSuccess()) {
            result.getSuccessPkIds().clear();
        }
        return result;
    }
}
