/*
 * Tests two upgrade steps that copy tax amounts into t_tam_declare_entry:
 * EntryDataSynchronizeTcretToTam reads t_tcret_ccxws_zb_hb, and EntryDataSynchronizeTcwatToTam
 * reads t_tcwat_declare_a_tax, filtered through t_tctb_declare_main. Each test checks the step's
 * log text and the entry rows it leaves, and expects a second run to add nothing.
 */
package kd.taxc.tam.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

class EntryDataSynchronizeUpgradeTest {

    @BeforeEach
    void setUp() {
        // The other modules' tables belong to the host database; the module's own comes from schema.sql.
        DBUtils.reset();
        DBUtils.execute("create table t_tcret_ccxws_zb_hb (fsbbid varchar(20), ftaxtype varchar(50), fybse decimal(23, 2))");
        // Maps a declaration id to its fnsrtype, which the water-tax step uses to choose
        // declarations.
        DBUtils.execute("create table t_tctb_declare_main (fid varchar(20), fnsrtype varchar(20))");
        DBUtils.execute("create table t_tcwat_declare_a_tax (fsbbid varchar(20), fewblxh varchar(10), fbqybtse decimal(23, 2))");
    }

    /**
     * Each row becomes "[fid, ftaxtype, fbqybtse]", sorted by fid and tax type, so expected rows
     * compare as strings and amounts appear with ten decimals.
     */
    private static List<String> entries() {
        return DBUtils.query("select fid, ftaxtype, fbqybtse from t_tam_declare_entry order by fid, ftaxtype").stream()
                .map(Map::values).map(String::valueOf).collect(Collectors.toList());
    }

    @Test
    void propertyTaxesAreSummedPerDeclarationAndTaxTypeOnce() {
        DBUtils.execute("insert into t_tcret_ccxws_zb_hb values ('201', '房产税', 100), ('201', '房产税', 50), ('201', '印花税', 30), ('202', '房产税', 5)");
        UpgradeResult result = new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql");
        assertTrue(result.isSuccess());
        assertEquals("财产和行为税分录税种数据同步成功。", result.getLog());
        // Declaration 201's house tax rows 100 and 50 sum to 150, while its stamp tax 30 stays a
        // row of its own, giving one row per declaration and tax type.
        assertEquals(List.of("[201, 印花税, 30.0000000000]", "[201, 房产税, 150.0000000000]", "[202, 房产税, 5.0000000000]"), entries());

        // A repeat run reports that the data was already synced and leaves the three rows as they
        // are.
        UpgradeResult again = new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql");
        assertTrue(again.isSuccess());
        assertEquals("财行税分录税种数据已被同步过。", again.getLog());
        assertEquals(3, entries().size());
    }

    @Test
    void aDuplicateKeyIsReportedAsAlreadySynced() {
        // An entry is placed at one above the id DBUtils.getLongId gives, so the step's insert is
        // expected to hit a duplicate key; it still succeeds and logs that the data was already
        // synced.
        long nextId = DBUtils.getLongId("t_tam_declare_entry") + 1;
        DBUtils.execute("insert into t_tam_declare_entry (fentryid, fid) values (" + nextId + ", 999)");
        DBUtils.execute("insert into t_tcret_ccxws_zb_hb values ('201', '房产税', 100)");
        UpgradeResult result = new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql");
        assertTrue(result.isSuccess());
        assertEquals("财行税分录税种数据已被同步过。", result.getLog());
    }

    @Test
    void waterTaxSumRowsOfWaterDeclarationsOnlyAreCopied() {
        DBUtils.execute("insert into t_tctb_declare_main values ('301', 'szys_a'), ('302', 'szys_b'), ('303', 'zzsybnsr')");
        DBUtils.execute("insert into t_tcwat_declare_a_tax values ('301', 'sum', 7), ('301', '1', 3), ('302', 'sum', 8), ('303', 'sum', 9)");
        UpgradeResult result = new EntryDataSynchronizeTcwatToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql");
        assertTrue(result.isSuccess());
        assertEquals("财行税分录税种数据同步成功。", result.getLog());
        // Only the 'sum' rows of the szys declarations are copied: 301 gives 7 and 302 gives 8,
        // 301's row '1' is skipped, and 303 (zzsybnsr) is skipped; ftaxtype is left empty.
        assertEquals(List.of("[301, , 7.0000000000]", "[302, , 8.0000000000]"), entries());

        UpgradeResult again = new EntryDataSynchronizeTcwatToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql");
        // The water step's repeat log differs from the tcret step's and adds no rows.
        assertEquals("财行税分录税种数据已同步。", again.getLog());
        assertEquals(2, entries().size());
    }

    @Test
    void aFailureFailsEachStep() {
        // A source id of 'x201' makes the tcret step fail; dropping the main table then makes the
        // water step fail too, and neither leaves any entry rows.
        DBUtils.execute("insert into t_tcret_ccxws_zb_hb values ('x201', '房产税', 100)");
        assertFalse(new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql").isSuccess());

        DBUtils.execute("drop table t_tctb_declare_main");
        assertFalse(new EntryDataSynchronizeTcwatToTam().beforeExecuteSqlWithResult("1", "1", "taxc", "tam.sql").isSuccess());
        assertEquals(List.of(), entries());
    }
}
