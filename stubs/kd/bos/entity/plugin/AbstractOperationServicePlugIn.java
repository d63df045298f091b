// Stand-in for the host platform: the base of an operation plug-in.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    protected OperateOption operateOption;
    protected OperationResult operationResult;

    /** Called by the host before the plug-in's events. */
    public void setContext(OperateOption operateOption, OperationResult operationResult) {
        this.operateOption = operateOption;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return operateOption;
    }

    public void endOperationTransaction(EndOperationTransactionArgs args) {
    }
}
