/*
 * Tests call reset first, which empties the store, the call log and the queued job tasks and sets
 * user 1 with no permitted-org list. They then seed rows with row or org and open forms with open.
 * open always sets the app id "tam", and JobDispatchFormHelper copies that app id into each job.
 * rows and ids read the store back so that lists can be compared by primary key.
 */
package kd.taxc.tam;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobForm;
import kd.bos.servicehelper.CallLog;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The host's part for tests: a clean store, seeded rows, forms opened as the host opens them.
 */
public class Host {

    public static void reset() {
        EntityStore.reset();
        CallLog.reset();
        // JobForm.tasks() is shared between tests, and tests read it by index (get(0), get(1)), so
        // it must start empty.
        JobForm.tasks().clear();
        RequestContext.get().setUserId(1L);
        // A null permitted-org list makes the accrual dialog's org F7 open without a filter, as
        // AccrualTest checks.
        RequestContext.get().setPermOrgIds(null);
    }

    /** Saves a row of the entity with the given name/value pairs and returns it, id given. */
    public static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static DynamicObject save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static List<DynamicObject> rows(String entity, QFilter... filters) {
        return EntityStore.find(entity, filters);
    }

    public static DynamicObject org(long id, String name, boolean taxpayer) {
        DynamicObject org = row("bos_org", "id", id, "name", name);
        // A taxpayer org needs both this row and the bos_org row; org D in AccrualTest has only
        // the latter, and the dialog rejects it.
        row("tctb_tax_main", "org", org, "status", "C", "enable", "1", "istaxpayer", taxpayer);
        return org;
    }

    public static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so equal arguments give equal Dates; month is 1-based here
        // and shifted to Calendar's 0-based month below.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    public static List<Object> ids(List<DynamicObject> rows) {
        // Keys keep the order of the given rows, so assertions on them also check row order.
        return rows.stream().map(DynamicObject::getPkValue).collect(java.util.stream.Collectors.toList());
    }

    public static FormView open(String formId, FormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId("tam");
        return FormView.open(parameter, parent);
    }
}
