/*
 * Runs as an upgrade step that copies tax-payable amounts from t_tcret_ccxws_zb_hb into
 * t_tam_declare_entry, one row per declaration and tax type. beforeExecuteSqlWithResult resets the
 * shared success flag, then calls update and logs the message it returns. update clears the flag
 * only on failure. A declaration already in the target table is reported as already synced and
 * leaves the step successful. It can be found either by the initial probe or through a
 * duplicate-key error during the batch insert.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class EntryDataSynchronizeTcretToTam implements IUpgradeService {
    /**
     * Set to true by beforeExecuteSqlWithResult before each update call and cleared only in
     * update's catch block, so an earlier failure never carries over.
     */
    private boolean success;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The text returned by update(), including any exception message, goes into the log; a
        // failure other than an already-synced duplicate key fails the step.
        success = true;
        result.setLog(ResManager.loadKDString(update(), "EntryDataSynchronizeTcretToTam_0", "EntryDataSynchronizeTcretToTam_0"));
        result.setSuccess(success);

        return result;
    }

    private String update() {
        try{
            String exists = "select fid from t_tam_declare_entry where fid = %s ;";
            String insertSql = "insert into t_tam_declare_entry (fentryid,fid,ftaxtype,fbqybtse) values (?,?,?,?)";
            //按申报表和税种汇总财产和行为税的应补(退)税额
            String tcretQuerySql = "select fsbbid,ftaxtype,sum(fybse) as fybse from t_tcret_ccxws_zb_hb group by fsbbid,ftaxtype ";
            // Source rows that share fsbbid and ftaxtype collapse into one: two rows for
            // declaration 1001, tax type A, with fybse 5 and 3 give a single row with FYBSE 8.
            List<Map<String, Object>> tcretEntrys = DBUtils.query("taxc", tcretQuerySql);
            if(!CollectionUtils.isEmpty(tcretEntrys)) {
                //判断是否已同步过
                List<Map<String, Object>> existsData = DBUtils.query(String.format(exists, tcretEntrys.get(0).get("FSBBID")));
                // Only the first grouped row's declaration id is checked against the target fid; a
                // hit returns the already-synced message and inserts nothing.
                if(existsData.size() > 0){
                    return ResManager.loadKDString("财行税分录税种数据已被同步过。", "EntryDataSynchronizeTcretToTam_1", "taxc-tam");
                }

                List<Object[]> paramList = new ArrayList<>(10);
                for(Map<String, Object> row : tcretEntrys){
                    // Each inserted row gets a fresh entry id, while the declaration id becomes
                    // the target fid and the summed amount goes into fbqybtse.
                    long fid = DBUtils.getLongId("t_tam_declare_entry");
                    // FSBBID must come back as a numeric String. Any other value throws here, the
                    // exception text becomes the log message and the step fails.
                    long fsbbid = Long.parseLong((String) row.get("FSBBID"));
                    Object ftaxtype = row.get("FTAXTYPE");
                    Object fybse = row.get("FYBSE");
                    Object[] param = new Object[]{fid, fsbbid, ftaxtype, fybse};
                    paramList.add(param);
                }
                if(EmptyCheckUtils.isNotEmpty(paramList)){
                    DBUtils.executeBatch("taxc", insertSql, paramList);
                }
            }

            return ResManager.loadKDString("财产和行为税分录税种数据同步成功。", "EntryDataSynchronizeTcretToTam_2", "taxc-tam");
        }catch (Exception e) {
            String code = e instanceof KDException ? ((KDException) e).getErrorCode().getCode() : null;
            // A duplicate key counts as data already copied, so success stays true and the
            // already-synced message is logged.
            if ("bos.sQLDuplicateKey".equals(code)) {
                return ResManager.loadKDString("财行税分录税种数据已被同步过。", "EntryDataSynchronizeTcretToTam_1", "taxc-tam");
            } else {
                success = false;
                return e.getLocalizedMessage();
            }
        }
    }
}
