package kd.taxc.tam;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * Another module's operation plug-in that fails with a set message; register() puts it on an entity.
 */
public class FailingOperation extends AbstractOperationServicePlugIn {
    private static String message;

    public static void register(String entity, String failMessage) {
        message = failMessage;
        EntityMetadataCache.put("entity." + entity + ".opplugins", failMessage == null ? null : FailingOperation.class.getName());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        operationResult.setMessage(message);
        operationResult.setSuccess(false);
    }
}
