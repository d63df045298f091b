// Stand-in for the base tax module: the tax apps by app id.
package kd.taxc.bdtaxr.common.constant;

public enum TaxAppEnum {
    TAM("tam");

    private final String appid;

    TaxAppEnum(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }
}
