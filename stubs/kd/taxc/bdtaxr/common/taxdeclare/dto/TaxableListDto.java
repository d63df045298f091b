// Stand-in for the base tax module: one taxable listing row, as passed to the tax calculation.
package kd.taxc.bdtaxr.common.taxdeclare.dto;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxableListDto {
    private Long id;
    private Long org;
    private Date skssqq;
    private Date skssqz;
    private String templatetype;
    private Long templateid;
    private String sbbno;
    private String declarestatus;
    private String draftstatus;
    private String sbbcategory;
    private String taxcatetory;
    private Date month;

    public static TaxableListDto getInstanceFromOrm(DynamicObject row) {
        TaxableListDto dto = new TaxableListDto();
        dto.setId(longOrNull(row, "id"));
        dto.setOrg(longOrNull(row, "org"));
        dto.setSkssqq(row.getDate("skssqq"));
        dto.setSkssqz(row.getDate("skssqz"));
        dto.setTemplatetype(row.getString("templatetype"));
        dto.setTemplateid(longOrNull(row, "templateid"));
        dto.setSbbno(row.getString("sbbno"));
        dto.setDeclarestatus(row.getString("declarestatus"));
        dto.setDraftstatus(row.getString("draftstatus"));
        dto.setSbbcategory(row.getString("sbbcategory"));
        dto.setTaxcatetory(row.getString("taxcatetory"));
        dto.setMonth(row.getDate("month"));
        return dto;
    }

    private static Long longOrNull(DynamicObject row, String name) {
        Object value = row.get(name);
        return value == null || "".equals(value) ? null : row.getLong(name);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(String templatetype) {
        this.templatetype = templatetype;
    }

    public Long getTemplateid() {
        return templateid;
    }

    public void setTemplateid(Long templateid) {
        this.templateid = templateid;
    }

    public String getSbbno() {
        return sbbno;
    }

    public void setSbbno(String sbbno) {
        this.sbbno = sbbno;
    }

    public String getDeclarestatus() {
        return declarestatus;
    }

    public void setDeclarestatus(String declarestatus) {
        this.declarestatus = declarestatus;
    }

    public String getDraftstatus() {
        return draftstatus;
    }

    public void setDraftstatus(String draftstatus) {
        this.draftstatus = draftstatus;
    }

    public String getSbbcategory() {
        return sbbcategory;
    }

    public void setSbbcategory(String sbbcategory) {
        this.sbbcategory = sbbcategory;
    }

    public String getTaxcatetory() {
        return taxcatetory;
    }

    public void setTaxcatetory(String taxcatetory) {
        this.taxcatetory = taxcatetory;
    }

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
    }
}
