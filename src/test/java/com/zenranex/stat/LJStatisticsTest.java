package com.zenranex.stat;

import static org.junit.Assert.assertEquals;

import com.android.gbox3.Launched;

import org.junit.Test;

import java.util.Map;

public class LJStatisticsTest extends Launched {

	@Test
	public void payReportCarriesTheOrderProductAndMoney() throws Exception {
		LJStatistics.getInstance().onPay(activity, "p1", "r1", "Hero", "s1", LJStatistics.PAY_TYPE.OTHER,
				"app-order-7", "channel-order-8", "gold", "6.00");
		Map<String, String> q = awaitRequest("/api/OnBuy.ashx");
		assertEquals("app-order-7", q.get("AppOrderId"));
		assertEquals("channel-order-8", q.get("ChannelOrderId"));
		assertEquals("gold", q.get("ProductId"));
		assertEquals("6.00", q.get("Money"));
		assertEquals("20001", q.get("GameId"));
		assertEquals(Utils.getMD5("gbox3-game-key" + "20001" + q.get("SerialNo") + q.get("Time")), q.get("Sign"));
	}
}
