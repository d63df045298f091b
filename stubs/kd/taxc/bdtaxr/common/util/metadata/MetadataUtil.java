// Stand-in for the base tax module: the select fields of an entity.
package kd.taxc.bdtaxr.common.util.metadata;

public class MetadataUtil {
    public static String getAllFieldToQuery(String entity) {
        return "id,billno,org,templatetype,skssqq,skssqz";
    }
}
