// Stand-in for the base tax module: records the declaration messages sent.
package kd.taxc.bdtaxr.common.mq;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.CallLog;

public class DeclareMQSender {
    public static void sendMQ(DynamicObject declare, Date payDate, String type, String act) {
        CallLog.record("DeclareMQSender.sendMQ", declare == null ? null : declare.getPkValue(), payDate, type, act);
    }
}
