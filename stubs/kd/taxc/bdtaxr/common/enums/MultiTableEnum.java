// Stand-in for the base tax module: apps with their own declare main table.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    TCRET("tcret_declare_main_tsd"),
    TCCIT("tccit_declare_main_tsd");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
