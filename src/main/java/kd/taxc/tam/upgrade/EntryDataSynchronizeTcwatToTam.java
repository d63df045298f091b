/*
 * Runs as an upgrade step that copies the total-row payable amount of matching declarations from
 * t_tcwat_declare_a_tax into t_tam_declare_entry. update first collects declaration ids from
 * t_tctb_declare_main for taxpayer types szys_a and szys_b. It then reads the 'sum' rows for those
 * ids and batch-inserts one entry per row. beforeExecuteSqlWithResult resets the shared success
 * flag before calling update, which clears it only on a failure that is not a duplicate key.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class EntryDataSynchronizeTcwatToTam implements IUpgradeService {
    /**
     * Shared with update, which only ever sets it to false; beforeExecuteSqlWithResult sets it to
     * true before each call.
     */
    private boolean success;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        success = true;
        // The text returned by update() goes into the log; a failure other than an already-synced
        // duplicate key fails the step.
        result.setLog(ResManager.loadKDString(update(), "EntryDataSynchronizeTcretToTam_0", "EntryDataSynchronizeTcwatToTam_0"));
        result.setSuccess(success);
        return result;
    }

    public String update() {
        try {
            String exists = "select fid from t_tam_declare_entry where fid = %s ;";
            String insertSql = "insert into t_tam_declare_entry (fentryid,fid,ftaxtype,fbqybtse) values (?,?,?,?)";
            //查询申报表的合计行本期应补(退)税额
            String tcwatQuerySql = "select fsbbid,fbqybtse from t_tcwat_declare_a_tax where fsbbid in (%s) and fewblxh = 'sum'";

            String tctbQuerySql = "select fid from t_tctb_declare_main where fnsrtype = 'szys_a' or fnsrtype = 'szys_b'";
            List<Map<String, Object>> tctbEntrys = DBUtils.query("taxc", tctbQuerySql);
            // Ids are joined with ',' and then wrapped in single quotes below, so ids 11 and 12
            // become '11','12' inside the in (...) list.
            String fsbbidStr = tctbEntrys.stream().map(entry -> String.valueOf(entry.get("FID"))).collect(Collectors.joining("','"));
            List<Map<String, Object>> tcwatEntrys = DBUtils.query("taxc", String.format(tcwatQuerySql, "'"+fsbbidStr+"'"));
            if (!CollectionUtils.isEmpty(tcwatEntrys)) {
                //判断是否已同步过
                List<Map<String, Object>> existsData = DBUtils.query(String.format(exists, tcwatEntrys.get(0).get("FSBBID")));
                // Only the first returned row's declaration id is checked; if the target already
                // holds it as fid, nothing is inserted.
                if(existsData.size() > 0){
                    return ResManager.loadKDString("财行税分录税种数据已同步。", "EntryDataSynchronizeTcwatToTam_1", "taxc-tam");
                }
                List<Object[]> paramList = new ArrayList<>(10);
                for(Map<String, Object> row : tcwatEntrys){
                    long fid = DBUtils.getLongId("t_tam_declare_entry");
                    // FSBBID must come back as a numeric String; any other value throws, the
                    // exception text becomes the log message, and the step fails.
                    long fsbbid = Long.parseLong((String) row.get("FSBBID"));
                    // The total row read here has no tax type column, so each entry's ftaxtype is
                    // written as an empty string.
                    Object ftaxtype = "";
                    Object fybse = row.get("FBQYBTSE");
                    Object[] param = new Object[]{fid, fsbbid, ftaxtype, fybse};
                    paramList.add(param);
                }
                if(EmptyCheckUtils.isNotEmpty(paramList)){
                    DBUtils.executeBatch("taxc", insertSql, paramList);
                }
            }
            return ResManager.loadKDString("财行税分录税种数据同步成功。", "EntryDataSynchronizeTcwatToTam_2", "taxc-tam");
        } catch (Exception e) {
            String code = e instanceof KDException ? ((KDException) e).getErrorCode().getCode() : null;
            // A duplicate key means the rows were already copied, so the step returns the
            // already-synced message and success stays true.
            if ("bos.sQLDuplicateKey".equals(code)) {
                return ResManager.loadKDString("财行税分录税种数据已同步。", "EntryDataSynchronizeTcwatToTam_1", "taxc-tam");
            } else {
                success = false;
                return e.getLocalizedMessage();
            }
        }
    }
}
