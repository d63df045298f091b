// Stand-in for the base tax module: ids of the default tax system and tax area group.
package kd.taxc.bdtaxr.common.constant;

public class RuleFetchConstant {
    public static final Long DEFALUT_TAXSYSTEM = 1L;
    public static final Long DEFALUT_TAXAREAGROUP = 1L;
}
