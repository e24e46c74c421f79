/*
 * Checks that getTimeUsed gives the gap from 08:59:30 to 10:00:45 as 01:01:15.
 */
package com.jalnetra.btbike.util;

import static org.junit.Assert.assertEquals;

import com.jalnetra.btbike.JobTestBase;

import org.junit.Test;

public class DateUtilTest extends JobTestBase {

	@Test
	public void timeUsedAcrossAnHour() {
		assertEquals("01:01:15", DateUtil.getTimeUsed("2024-05-10 08:59:30", "2024-05-10 10:00:45"));
	}
}
