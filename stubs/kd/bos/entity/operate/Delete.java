// Stand-in for the host platform: the delete operation.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;

public class Delete extends Donothing {
    public Delete(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
