/*
 * Copies the payable amounts of a saved tax return into tam_declare_entry rows keyed by the return
 * id. dataSynchronize picks a reader by template type. Each reader queries its own return tables
 * and turns rows into entries through synchronizeDataToTamEntry, or synchronizeCwbbToTamEntry for
 * financial statements. It then hands the list to saveDate. saveDate takes a per-return
 * distributed lock and, in a new transaction, deletes the return's old entries before saving the
 * new ones, so each call replaces the set rather than adding to it.
 */
package kd.taxc.tam.business.synchronize.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.tam.business.synchronize.DataSynchronizeService;
import kd.taxc.tam.common.enums.TaxTypeZeroDeclareEnum;

public class DataSynchronizeServiceImpl implements DataSynchronizeService {
	private static Log logger = LogFactory.getLog(DataSynchronizeServiceImpl.class);

	/**
	 * Financial statement template types are matched exactly, and only after every tax prefix
	 * check has failed.
	 */
	private static final List<String> CWBB_TEMPLATETYPE = Lists.newArrayList("FR0001", "FR0002", "FR0003", "FR0004", "FR0011");
	/**
	 * 数据同步入口
	 */
	@Override    
	public EngineResponse dataSynchronize(SynchronizeParam synchronizeParam) {
		Long id = synchronizeParam.getId();
		String templateType = synchronizeParam.getTemplateType();
		Long orgId = synchronizeParam.getOrgId();
		// Only id and template type are checked; orgId is passed on as given to the
		// zero-declaration lookups.
		if (id == null || StringUtil.isBlank(templateType)) {
			return EngineResponse.fail("parameters cannot be null!", null);
		}
		// The prefix checks run in this order and the first match wins; a template type that
		// matches none of them returns success without touching any entries.
		if (templateType.startsWith("zzs")) {
			// 增值税
			return synchronizeTcvat(id,orgId);
		} else if (templateType.equals("ccxws")) {
			// 财产行为税
			return synchronizeTcret(id,orgId);
		} else if (templateType.startsWith("qtsf")) {
			// 其他税费
			return synchronizeTotf(id,orgId);
		} else if (templateType.startsWith("qysds")) {
			// 企业所得税
			return synchronizeTccit(id,orgId);
		} else if (templateType.equals("whsyjsf")) {
			// 文化事业建设费
			return synchronizeWhsyjsf(id,orgId);
		} else if (templateType.startsWith("szys")) {
			// 水资源税
			return synchronizeSzys(id,templateType,orgId);
		} else if (CWBB_TEMPLATETYPE.contains(templateType)){
			//财务报表
			return synchronizeCwbb(id,orgId);
		}
		return EngineResponse.success("success", null);
	}

	/**
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeCwbb(Long id,Long orgId) {
		List<DynamicObject> tamEntryList = new ArrayList<>();
		// Financial statements give exactly one entry, with sequence 0 and no tax type or amount,
		// only the zero-declaration flag.
		DynamicObject object = synchronizeCwbbToTamEntry(id,0,orgId);
		tamEntryList.add(object);
		//保存数据
		return saveDate(id, tamEntryList);
	}

	/**
	 * 水资源税
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeSzys(Long id, String templateType,Long orgId) {
		// The water resource query report is refreshed first, before and apart from whether any
		// entries are written below.
		syncSzysQueryReportEntity(id);
		String tcvatEntry = "tcwat_declare_a_tax";
		DynamicObject entry = QueryServiceHelper.queryOne(tcvatEntry, " bqynse,bqjmse,bqyjse,bqybtse",
				new QFilter[]{new QFilter("sbbid", "=", String.valueOf(id)), new QFilter("ewblxh", "=", "sum")});
		// With no summary row nothing is saved, so entries already stored for this return stay as
		// they were.
		if (entry == null) {
			return EngineResponse.success("success", null);
		}
		// The tax type label is looked up from the template type itself, not read from the queried
		// row.
		String name = (String) TemplateTypeConstant.getMap().get(templateType);
		List<DynamicObject> tamEntryList = new ArrayList<>();
		DynamicObject object = synchronizeDataToTamEntry(id, name, entry.getBigDecimal("bqybtse"), 0,orgId);
		tamEntryList.add(object);
		//保存数据
		return saveDate(id, tamEntryList);
	}

	/**
	 * 文化事业建设费
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeWhsyjsf(Long id,Long orgId) {
		String tcvatEntry = "tctb_declare_entry";
		DynamicObjectCollection entryList = QueryServiceHelper.query(tcvatEntry, "ewblxh,ewblname,bqdybtse",
				new QFilter[]{new QFilter("sbbid", "=", id)});
		List<DynamicObject> tamEntryList = new ArrayList<>();
		for (DynamicObject entry : entryList) {
			// A blank line number becomes sequence 0; any other value is parsed as the sequence,
			// so line "2" gives sequence 2.
			int seq = StringUtil.isEmpty(entry.getString("ewblxh")) ? 0 : Integer.parseInt(entry.getString("ewblxh"));
			DynamicObject object = synchronizeDataToTamEntry(id, getWhsyjsfTaxtype(entry.getString("ewblxh")), entry.getBigDecimal("bqdybtse"), seq,orgId);
			tamEntryList.add(object);
		}
		//保存数据
		return saveDate(id, tamEntryList);
	}

	/**
	 * 企业所得税
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeTccit(Long id,Long orgId) {
		String taxtype = ResManager.loadKDString("企业所得税", "DataSynchronizeServiceImpl_16", "taxc-tam", new Object[0]);
		String tccitEntry = "tcvat_nsrxx";
		DynamicObject tccitObject = QueryServiceHelper.queryOne(tccitEntry, "bqybtse",
				new QFilter[]{new QFilter("id", "=", id)});
		// A missing return row returns success and keeps the stored entries. The list-based
		// readers differ: with no rows they replace the stored entries with an empty set.
		if (tccitObject == null) {
			return EngineResponse.success("success", null);
		}
		List<DynamicObject> tamEntryList = new ArrayList<>();
		DynamicObject object = synchronizeDataToTamEntry(id, taxtype, tccitObject.getBigDecimal("bqybtse"), 0,orgId);
		tamEntryList.add(object);
		//保存数据
		return saveDate(id, tamEntryList);
	}

	/**
	 * 其他税费
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeTotf(Long id,Long orgId) {
		String totfEntry = "totf_sjfzsf_dtb";
		DynamicObjectCollection entryList = QueryServiceHelper.query(totfEntry, "zspm,ybse",
				new QFilter[]{new QFilter("sbbid", "=", id)});
		List<DynamicObject> tamEntryList = new ArrayList<>();
		// Sequence counts up from 0 in query order, because these rows carry no line number of
		// their own.
		int seq = 0;
		for (DynamicObject entry : entryList) {
			DynamicObject object = synchronizeDataToTamEntry(id, entry.getString("zspm"), entry.getBigDecimal("ybse"), seq,orgId);
			tamEntryList.add(object);
			seq++;
		}
		//保存数据
		return saveDate(id, tamEntryList);
	}

	/**
	 * 财产行为税
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeTcret(Long id,Long orgId) {
		String tcretEntry = "tcret_ccxws_zb_hb";
		DynamicObjectCollection entryList = QueryServiceHelper.query(tcretEntry, "taxtype,ybse",
				new QFilter[]{new QFilter("sbbid", "=", String.valueOf(id))});
		// Rows with the same tax type are merged by adding their amounts into the first row seen.
		// For example, 100 and 50 for one type give a single entry of 150. The queried row objects
		// themselves are changed.
		Map<String, DynamicObject> mergeObject = Maps.newHashMap();
		for (DynamicObject object : entryList) {
			String key = object.getString("taxtype");
			DynamicObject haveObject = mergeObject.get(key);
			if (haveObject != null) {
				haveObject.set("ybse",haveObject.getBigDecimal("ybse").add(object.getBigDecimal("ybse")));
			} else {
				mergeObject.put(key, object);
			}
		}
		// Sequence follows the hash map's value order, not the order the query returned.
		int seq = 0;
		List<DynamicObject> tamEntryList = new ArrayList<>(mergeObject.size());
		for (DynamicObject entry : mergeObject.values()) {
			DynamicObject object = synchronizeDataToTamEntry(id, entry.getString("taxtype"), entry.getBigDecimal("ybse"), seq,orgId);
			tamEntryList.add(object);
			seq++;
		}
		//保存数据
		return saveDate(id, tamEntryList);
	}

	private void syncSzysQueryReportEntity(Long id) {
		boolean exists = QueryServiceHelper.exists("tcwat_declare_query", id);
		if (exists) {
			DynamicObject nsrxxObj = BusinessDataServiceHelper.loadSingle(id, "tcwat_declare_query");
			DynamicObjectCollection nsrxxObjDynamicObjectCollection = nsrxxObj.getDynamicObjectCollection("entryentity");
			// The first existing entry's id is kept, so the rewritten entry reuses it instead of
			// getting a new one.
			Object entryid = nsrxxObjDynamicObjectCollection.size() > 0 ? nsrxxObjDynamicObjectCollection.get(0).get("id") : null;
			// The entries are cleared only in memory. If no summary row is found below, the object
			// is never saved and the stored report stays unchanged.
			nsrxxObjDynamicObjectCollection.clear();
			String szysMainEntry = "tcwat_declare_a_tax";
			DynamicObject[] szysMain = BusinessDataServiceHelper.load(szysMainEntry, "sbbid,bqynse,bqjmse,bqyjse,bqybtse",
					new QFilter[]{new QFilter("sbbid", "=", String.valueOf(id)), new QFilter("ewblxh", "=", "sum")});
			if (szysMain.length > 0) {
				DynamicObject entryObject = nsrxxObjDynamicObjectCollection.addNew();
				if (entryid != null) {
					entryObject.set("id", entryid);
				}
				entryObject.set("ynse", szysMain[0].get("bqynse"));
				entryObject.set("jmse", szysMain[0].get("bqjmse"));
				entryObject.set("yjse", szysMain[0].get("bqyjse"));
				entryObject.set("bqdybtse", szysMain[0].get("bqybtse"));
				SaveServiceHelper.save(new DynamicObject[]{nsrxxObj});
			}
		}
	}

	/**
	 * 增值税
	 *
	 * @param id 申报表ID
	 */
	private EngineResponse synchronizeTcvat(Long id,Long orgId) {
		String tcvatEntry = "tctb_declare_entry";
		DynamicObjectCollection entryList = QueryServiceHelper.query(tcvatEntry, "ewblxh,ewblname,bqdybtse",
				new QFilter[]{new QFilter("sbbid", "=", id)});
		List<DynamicObject> tamEntryList = new ArrayList<>();
		for (DynamicObject entry : entryList) {
			// Each declaration line is labelled by its line number through getZzsTaxtype, and that
			// number also becomes the sequence.
			int seq = StringUtil.isEmpty(entry.getString("ewblxh")) ? 0 : Integer.parseInt(entry.getString("ewblxh"));
			DynamicObject object = synchronizeDataToTamEntry(id, getZzsTaxtype(entry.getString("ewblxh")), entry.getBigDecimal("bqdybtse"), seq,orgId);
			tamEntryList.add(object);
		}
		logger.info("tcvat sync size {}",tamEntryList.size());
		//保存数据
		return saveDate(id, tamEntryList);
	}

	private EngineResponse saveDate(Long id, List<DynamicObject> tamEntryList) {
		// The lock key holds the return id, so saves for different returns never wait on each
		// other.
		String lockKey = "tamdeclareentrysavelockkey:" + id.toString();
		logger.info("start lock {}",lockKey);
		DLock reentrant = DLock.createReentrant(lockKey,"kd.taxc.tam.business.synchronize.impl.DataSynchronizeServiceImpl.saveDate");
		reentrant.fastMode();//快速请求
		// The wait is at most 1.5 seconds. A timeout throws a business exception instead of
		// returning a failed response, so callers see it as an error.
		boolean locked = reentrant.tryLock(1500L);//1.5秒
		if (!locked) {
			logger.info("lock failed {}",lockKey);
			String msg = String.format(
					ResManager.loadKDString("当前申报表[%s]已有保存操作在执行。",
							"DataSynchronizeServiceImpl_17", "taxc-tam", new Object[0]),
					id.toString());
			throw new KDBizException(msg);
		}
		logger.info("lock success {}",lockKey);
		// A new transaction keeps the delete and save apart from any caller transaction. The
		// handle is closed, ending the transaction, before the finally block releases the lock.
		try (TXHandle txHandle = TX.requiresNew()) {
			try {
				String tamEntry = "tam_declare_entry";
				// Old entries are deleted first so repeated syncs replace the set; with an empty
				// list the return is left with no entries.
				DeleteServiceHelper.delete(tamEntry, new QFilter[]{new QFilter("sbbid", "=", id)});
				SaveServiceHelper.save(tamEntryList.toArray(new DynamicObject[0]));
				logger.info("save size {}",tamEntryList.size());
			} catch (Exception e) {
				logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
				// Rolling back also undoes the delete, so a failed save keeps the previous
				// entries.
				txHandle.markRollback();
				return EngineResponse.fail(String.format("Failed to save data! cause : %s", e.getMessage()), null);
			}
		} finally {
			reentrant.unlock();
		}
		return EngineResponse.success("success", null);
	}

	private String getWhsyjsfTaxtype(String key) {
		String whsyjsf = ResManager.loadKDString("文化事业建设费", "DataSynchronizeServiceImpl_10", "taxc-tam", new Object[0]);
		if ("1".equals(key)) {
			return whsyjsf;
		}
		return whsyjsf;
	}

	private String getZzsTaxtype(String key) {
		String zzs = ResManager.loadKDString("增值税", "DataSynchronizeServiceImpl_11", "taxc-tam", new Object[0]);
		String fjsf = ResManager.loadKDString("附加税费", "DataSynchronizeServiceImpl_12", "taxc-tam", new Object[0]);
		String cswhjss = ResManager.loadKDString("城市维护建设税", "DataSynchronizeServiceImpl_13", "taxc-tam", new Object[0]);
		String jyffj = ResManager.loadKDString("教育费附加", "DataSynchronizeServiceImpl_14", "taxc-tam", new Object[0]);
		String dfjyfj = ResManager.loadKDString("地方教育附加", "DataSynchronizeServiceImpl_15", "taxc-tam", new Object[0]);
		// A null or unknown line number falls back to the value-added tax label. Numbers 1 to 5
		// map to value-added tax, additional taxes and fees, urban maintenance and construction
		// tax, education surcharge and local education surcharge.
		if (key == null) {
			return zzs;
		}
		switch (key) {
			case "1":
				return zzs;
			case "2":
				return fjsf;
			case "3":
				return cswhjss;
			case "4":
				return jyffj;
			case "5":
				return dfjyfj;
			default:
				return zzs;
		}
	}

	/**
	 * 构造 tam申报明细实体
	 *
	 * @param parentId 申报表id
	 * @param taxtype  税种
	 * @param bqybtse  本期应补退税额
	 */
	private DynamicObject synchronizeDataToTamEntry(Long parentId, String taxtype, BigDecimal bqybtse, int seq,Long orgId) {
		String tamEntry = "tam_declare_entry";
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(tamEntry);
		object.set("sbbid", parentId);
		object.set("taxtype", taxtype);
		object.set("bqybtse", bqybtse);
		object.set("sequence", seq);
		//零申报
		if (!StringUtil.isBlank(TaxTypeZeroDeclareEnum.getAppNumberBytaxType(taxtype))) {
			boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(TaxTypeZeroDeclareEnum.getAppNumberBytaxType(taxtype),TaxTypeZeroDeclareEnum.getParamKeyBytaxType(taxtype),orgId);
			// The flag is stored as the text "true" or "false", not as a boolean value.
			object.set("zerodeclare", Boolean.toString(zerodeclare));
		} else {
			object.set("zerodeclare", Boolean.FALSE.toString());
		}
		return object;
	}

	/**
	 * 构造 tam申报明细实体
	 * @param parentId 申报表id
	 * @param seq 序号
	 */
	private DynamicObject synchronizeCwbbToTamEntry(Long parentId, int seq,Long orgId) {
		String tamEntry = "tam_declare_entry";
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(tamEntry);
		object.set("sbbid", parentId);
		object.set("sequence", seq);
		// The financial statement parameter is used directly, since these entries have no tax
		// label to look it up by.
		boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(TaxTypeZeroDeclareEnum.CWBB.getAppNumber(),TaxTypeZeroDeclareEnum.CWBB.getParamKey(),orgId);
		object.set("zerodeclare", Boolean.toString(zerodeclare));
		return object;
	}
}
