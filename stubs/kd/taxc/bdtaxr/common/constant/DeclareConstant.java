// Stand-in for the base tax module: declaration constants.
package kd.taxc.bdtaxr.common.constant;

public class DeclareConstant {
    public static final String ENTITY_MAIN_ALL_FIELD_STRING =
            "id,billno,org,type,skssqq,skssqz,declarestatus,paystatus,paydate,paytype,payer,bqybtse,modifier,modifytime";
}
