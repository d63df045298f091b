/*
 * Every test resets the host and seeds a true zero-declare parameter for org 7 under tcvat and
 * zerodeclare_zzs. It then saves source rows for a declaration id, calls sync with that id and a
 * template type, and reads back the tam_declare_entry rows for the id, ordered by sequence. The
 * cases cover VAT rows replacing older entries, each template family's source entity, the
 * water-tax query entry refresh, input checks, and refusal while the save lock is held.
 */
package kd.taxc.tam.business.synchronize;

import static kd.taxc.tam.Host.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.tam.Host;
import kd.taxc.tam.business.synchronize.impl.DataSynchronizeServiceImpl;

class DataSynchronizeServiceTest {
    private final DataSynchronizeService service = new DataSynchronizeServiceImpl();

    @BeforeEach
    void setUp() {
        Host.reset();
        // These values equal TaxTypeZeroDeclareEnum.ZZS's app number and key; org 7 is also the
        // org that sync passes.
        row("bdtaxr_system_param", "appnumber", "tcvat", "paramkey", "zerodeclare_zzs", "org", 7L, "value", true);
    }

    private EngineResponse sync(Long id, String type) {
        SynchronizeParam param = new SynchronizeParam();
        param.setId(id);
        param.setTemplateType(type);
        param.setOrgId(7L);
        // Failures on bad input come back as an unsuccessful response, but the locked case throws
        // instead.
        return service.dataSynchronize(param);
    }

    private List<DynamicObject> entries(long id) {
        // Sorting by sequence makes the order of the compared lists independent of how the store
        // returns rows.
        return Host.rows("tam_declare_entry", new QFilter("sbbid", "=", id)).stream()
                .sorted(Comparator.comparing(e -> e.getInt("sequence"))).collect(Collectors.toList());
    }

    private static List<String> values(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void vatRowsReplaceTheDeclarationsEarlierRows() {
        // This row with taxtype old and sequence 9 must be gone after the sync: only the five new
        // entries remain.
        row("tam_declare_entry", "sbbid", 10L, "taxtype", "old", "sequence", 9);
        for (int i = 1; i <= 5; i++) {
            // ewblxh 1 to 5 carry bqdybtse 100 to 500 and come back in that order as five tax
            // types with sequences 1 to 5.
            row("tctb_declare_entry", "sbbid", 10L, "ewblxh", String.valueOf(i), "bqdybtse", new BigDecimal(i * 100));
        }
        assertTrue(sync(10L, "zzsybnsr").isSuccess());
        List<DynamicObject> rows = entries(10);
        assertEquals(List.of("增值税", "附加税费", "城市维护建设税", "教育费附加", "地方教育附加"), values(rows, "taxtype"));
        assertEquals(List.of("100", "200", "300", "400", "500"), values(rows, "bqybtse"));
        assertEquals(List.of("1", "2", "3", "4", "5"), values(rows, "sequence"));
        // Only the 增值税 row picks up the seeded zero-declare value true; the other four rows get
        // false.
        assertEquals(List.of("true", "false", "false", "false", "false"), values(rows, "zerodeclare"));
    }

    @Test
    void eachTemplateFamilyReadsItsOwnSource() {
        // The two 房产税 rows (100 and 50) merge into one entry of 150, and 印花税 keeps its own entry,
        // giving 2 entries with sequences 0 and 1. The source sbbid is text here while sync passes
        // a Long.
        row("tcret_ccxws_zb_hb", "sbbid", "20", "taxtype", "房产税", "ybse", new BigDecimal("100"));
        row("tcret_ccxws_zb_hb", "sbbid", "20", "taxtype", "房产税", "ybse", new BigDecimal("50"));
        row("tcret_ccxws_zb_hb", "sbbid", "20", "taxtype", "印花税", "ybse", new BigDecimal("30"));
        row("totf_sjfzsf_dtb", "sbbid", 30L, "zspm", "水利建设基金", "ybse", new BigDecimal("12"));
        // For qysdsnb the amount comes from the tcvat_nsrxx row whose id is the declaration id, so
        // 99 is expected.
        row("tcvat_nsrxx", "id", 40L, "bqybtse", new BigDecimal("99"));
        row("tctb_declare_entry", "sbbid", 50L, "ewblxh", "1", "bqdybtse", new BigDecimal("8"));
        sync(20L, "ccxws");
        sync(30L, "qtsf_tysbb");
        sync(40L, "qysdsnb");
        sync(50L, "whsyjsf");
        // FR0001 has no source rows, yet exactly one entry is written, with zerodeclare false.
        sync(60L, "FR0001");

        List<DynamicObject> ccxws = entries(20);
        assertEquals(2, ccxws.size());
        assertEquals("150", ccxws.stream().filter(e -> "房产税".equals(e.getString("taxtype"))).findFirst().get().getString("bqybtse"));
        assertEquals(List.of("0", "1"), values(ccxws, "sequence"));
        assertEquals(List.of("水利建设基金"), values(entries(30), "taxtype"));
        assertEquals(List.of("企业所得税"), values(entries(40), "taxtype"));
        assertEquals(List.of("99"), values(entries(40), "bqybtse"));
        assertEquals(List.of("文化事业建设费"), values(entries(50), "taxtype"));
        assertEquals(List.of("false"), values(entries(60), "zerodeclare"));
    }

    @Test
    void waterTaxRefreshesTheQueryEntryFromTheSumRow() {
        row("tcwat_declare_a_tax", "sbbid", "70", "ewblxh", "1", "bqybtse", new BigDecimal("3"));
        // Only the row with ewblxh sum is used: the entry gets 7, not the 3 of row 1.
        row("tcwat_declare_a_tax", "sbbid", "70", "ewblxh", "sum", "bqynse", new BigDecimal("10"),
                "bqjmse", new BigDecimal("1"), "bqyjse", new BigDecimal("2"), "bqybtse", new BigDecimal("7"));
        DynamicObject query = new DynamicObject("tcwat_declare_query");
        query.set("id", 70L);
        // The query starts with two entry rows; after the sync only the first, id 5, remains and
        // holds the sum row's figures.
        query.getDynamicObjectCollection("entryentity").addNew().set("id", 5L);
        query.getDynamicObjectCollection("entryentity").addNew().set("id", 6L);
        SaveServiceHelper.save(new DynamicObject[]{query});

        assertTrue(sync(70L, "szys_a").isSuccess());
        List<DynamicObject> queryEntries = Host.rows("tcwat_declare_query").get(0).getDynamicObjectCollection("entryentity");
        assertEquals(1, queryEntries.size());
        assertEquals(5L, queryEntries.get(0).getLong("id"));
        // The sum row's bqynse, bqjmse, bqyjse and bqybtse land in ynse, jmse, yjse and bqdybtse,
        // giving "10 1 2 7".
        assertEquals("10 1 2 7", String.join(" ", values(queryEntries, "ynse").get(0), values(queryEntries, "jmse").get(0),
                values(queryEntries, "yjse").get(0), values(queryEntries, "bqdybtse").get(0)));
        assertEquals(List.of("水资源税"), values(entries(70), "taxtype"));
        assertEquals(List.of("7"), values(entries(70), "bqybtse"));
    }

    @Test
    void waterTaxWithoutSumRowLeavesEarlierRows() {
        // Without a sum row the sync still succeeds and this earlier entry is left in place.
        row("tam_declare_entry", "sbbid", 71L, "taxtype", "水资源税", "sequence", 0);
        assertTrue(sync(71L, "szys_b").isSuccess());
        assertEquals(1, entries(71).size());
    }

    @Test
    void missingIdOrTypeFailsAndUnknownTypeWritesNothing() {
        // A null id or a blank type returns a failed response instead of throwing.
        assertFalse(sync(null, "zzsybnsr").isSuccess());
        assertFalse(sync(10L, " ").isSuccess());
        row("tctb_declare_entry", "sbbid", 10L, "ewblxh", "1", "bqdybtse", BigDecimal.ONE);
        // An unknown type counts as success, yet not even the seeded VAT source row produces an
        // entry.
        assertTrue(sync(10L, "unknown").isSuccess());
        assertTrue(Host.rows("tam_declare_entry").isEmpty());
    }

    @Test
    void saveIsRefusedWhileAnotherSaveHoldsTheDeclaration() throws InterruptedException {
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            // The other thread takes the lock under the key the save uses for declaration 80.
            DLock lock = DLock.createReentrant("tamdeclareentrysavelockkey:80", "test");
            lock.tryLock(0);
            locked.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            lock.unlock();
        });
        other.start();
        // Waiting here ensures the lock is held before sync runs; without it the sync could win
        // the race.
        locked.await();
        try {
            assertThrows(KDBizException.class, () -> sync(80L, "zzsybnsr"));
        } finally {
            done.countDown();
            other.join();
        }
        // Once the lock is released, the same call succeeds.
        assertTrue(sync(80L, "zzsybnsr").isSuccess());
    }
}
