// Stand-in for the host platform: an operation on an entity's rows.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class EntityOperate extends FormOperate {
    public EntityOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
