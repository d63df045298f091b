/*
 * Dialog plugin that collects tax organizations, an accrual category and a date, then dispatches
 * an accrual request. beforeF7Select limits the org picker to permitted orgs that are tax main
 * orgs. On click, each chosen org is checked again against the tax main data; if any fail, their
 * names appear in an error and nothing is sent. When all pass, sendAccrualMsg receives the org ids
 * with the category, date and parent view, and the dialog closes.
 */
package kd.taxc.tam.formplugin.accrual;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.tam.business.job.JobDispatchFormHelper;

public class TamAddAccrualPlugin extends AbstractFormPlugin
    implements BeforeF7SelectListener {

    @Override
    public void initialize() {
        // Registering here makes beforeF7Select run each time the org picker opens.
        MulBasedataEdit control = this.getControl("org");
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        // btnok is the only registered click, so click does not check which control fired.
        this.addClickListeners(new String[] { "btnok"});
    }

    public void click(EventObject evt) {
        MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection)this.getModel().getValue("org");
        // Selected org ids are checked against the tax main data; for a selection 1, 2, 3 where
        // the service returns 1 and 3, only org 2 is left and named in the error.
        List<Long>selectOrgList = orgs.stream().map(m -> m.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        List<Long>orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(selectOrgList).getData();
        List<String>unableOrgNameList = orgs.stream().filter(m -> !orgList.contains(m.getDynamicObject("fbasedataid").getLong("id"))).map(m -> m.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
        // After removing the valid ids, anything left is an org that failed the check.
        selectOrgList.removeAll(orgList);
        if(selectOrgList.size() > 0){
            StringBuilder builder = new StringBuilder(ResManager.loadKDString("当前税务组织","TamAddAccrualPlugin_0", "taxc-tam"));
            for(String orgName : unableOrgNameList) {
                builder.append(String.format(ResManager.loadKDString("【%s】","TamAddAccrualPlugin_4", "taxc-tam"),orgName));
            }
            builder.append(ResManager.loadKDString("未审核或不可用，无法执行当前操作。","TamAddAccrualPlugin_3", "taxc-tam"));
            getView().showErrorNotification(builder.toString());
            return;
        }
        Date accrualDate = (Date)this.getModel().getValue("accrualdate");
        String category = (String)this.getModel().getValue("category");
        // Passes the ids returned by the service rather than the raw selection, with a fixed
        // dispatch key and this class name.
        JobDispatchFormHelper.sendAccrualMsg(orgList, category, accrualDate, this.getView().getParentView(), "categorydispatch", "kd.taxc.tam.formplugin.accrual.TamAddAccrualPlugin");
        this.getView().close();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Permissions are looked up for app tam on tam_declare_main_tsd with this permission item
        // id; an empty result leaves the picker unfiltered.
        HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs("tam", "tam_declare_main_tsd", "47156aff000000ac");
        // The list is filtered whenever the user lacks all-org permission, so a user with no
        // permitted orgs sees none.
        if(EmptyCheckUtils.isNotEmpty(permOrgResult) && !permOrgResult.hasAllOrgPerm()){
            List<Long> permorgList = permOrgResult.getHasPermOrgs();
            // The filter keeps only the permitted orgs that the tax main data also returns.
            List<Long>orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(permorgList).getData();
            ListShowParameter listShowParameter = (ListShowParameter)evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in",orgList));
        }
    }
}
