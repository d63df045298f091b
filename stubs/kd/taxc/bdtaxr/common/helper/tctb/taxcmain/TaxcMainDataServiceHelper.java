// Stand-in for the base tax module: finds the orgs that are audited, enabled tax main orgs.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIds(List<Long> orgIds) {
        return TaxResult.success(query(orgIds, false));
    }

    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        return TaxResult.success(query(orgIds, true));
    }

    private static List<Long> query(List<Long> orgIds, boolean taxpayerOnly) {
        List<Long> result = new ArrayList<>();
        if (orgIds == null || orgIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("org", "in", orgIds).and("status", "=", "C").and("enable", "=", "1");
        if (taxpayerOnly) {
            filter.and("istaxpayer", "=", Boolean.TRUE);
        }
        Set<Long> found = QueryServiceHelper.query("tctb_tax_main", "org", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("org")).collect(Collectors.toSet());
        for (Long orgId : orgIds) {
            if (orgId != null && found.contains(orgId)) {
                result.add(orgId);
            }
        }
        return result;
    }
}
