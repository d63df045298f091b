// Stand-in for the base tax module: the kinds of declaration messages.
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQType {
    DECLARE, PAY
}
