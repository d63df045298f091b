package kd.taxc.tam;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;

/**
 * Another module's operation plug-in: it keeps the option it was given and, with a message set,
 * fails the operation with it. register() puts it on an entity, a null message takes it off.
 */
public class FailingOperation extends AbstractOperationServicePlugIn {
    private static String message;
    public static OperateOption lastOption;

    public static void register(String entity, String failMessage) {
        message = failMessage;
        EntityMetadataCache.put("entity." + entity + ".opplugins", failMessage == null ? null : FailingOperation.class.getName());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        lastOption = getOption();
        if (!message.isEmpty()) {
            OperateErrorInfo error = new OperateErrorInfo("test", ErrorLevel.Error, args.getDataEntities()[0].getPkValue());
            error.setMessage(message);
            operationResult.getAllErrorInfo().add(error);
            operationResult.setMessage(message);
            operationResult.setSuccess(false);
        }
    }
}
