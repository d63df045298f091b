// Stand-in for the host platform: an entity operation with no built-in data change.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.EntityOperate;

public class Donothing extends EntityOperate {
    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
