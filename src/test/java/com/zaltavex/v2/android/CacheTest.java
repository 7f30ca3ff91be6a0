/*
 * Checks the local cache for the fee and test function ids. The same record, with empty date and
 * empty report, is inserted twice with different gson. getDataByReportName must then return a
 * single row holding the second gson.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthData;
import com.zaltavex.v2.android.data.SQLHandle;

/** 本地缓存: 没有日期的费用、没有名称的报告再存一次, 更新已有的那一行 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	@Test
	public void undatedFeeAndUnnamedReportAreUpdatedInPlace() {
		SQLHandle h = new SQLHandle(RuntimeEnvironment.getApplication());
		for (int f : new int[] { IhealthConfig.F_FEE, IhealthConfig.F_TEST }) {
			IhealthData d = new IhealthData();
			d.setFunctionId(f);
			d.setUid(7);
			d.setDateTime("");
			d.setReport("");
			d.setGson("{\"v\":1}");
			h.insertData(d);
			// The same object with only gson changed, so both inserts share uid, function id, date
			// and report.
			d.setGson("{\"v\":2}");
			h.insertData(d);
			List<IhealthData> rows = h.getDataByReportName(f, 7, "");
			assertEquals(1, rows.size());
			assertEquals("{\"v\":2}", rows.get(0).getGson());
		}
		h.close();
	}
}
