// Stand-in for the base tax module: reads the host's orgs from the entity store.
package kd.taxc.bdtaxr.common.helper.bos.view;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.EntityStore;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ViewDataServiceHelper {
    public static TaxResult<List<Long>> getAllOrg() {
        List<Long> ids = EntityStore.find("bos_org").stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        return TaxResult.success(ids);
    }
}
