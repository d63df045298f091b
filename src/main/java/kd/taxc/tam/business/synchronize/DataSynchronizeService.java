/*
 * A one-method contract that maps a SynchronizeParam to an EngineResponse, driven in tests through
 * DataSynchronizeServiceImpl.
 */
package kd.taxc.tam.business.synchronize;

import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.vo.EngineResponse;

/**
 * 申报明细数据同步服务
 */
public interface DataSynchronizeService {

	EngineResponse dataSynchronize(SynchronizeParam synchronizeParam);
}
