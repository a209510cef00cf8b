/*
 * Checks how AccountInfo turns plan labels into Plan values and plans into download and upload
 * speeds in bit/s.
 */
package sysavia.accounts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AccountInfoTest {
	
	@Test
	void planLabelsMapToPlansAndAnyOtherLabelToXdsl() {
		assertEquals(Plan.xDSL, AccountInfo.getPlanFromString("ADSL/VDSL"));
		assertEquals(Plan.UFB30_10, AccountInfo.getPlanFromString("Fibre 30/10"));
		assertEquals(Plan.UFB200_200, AccountInfo.getPlanFromString("Fibre 200/200"));
		// Not every label names its speeds: "Gigantic Fibre" maps to the 1000/500 plan.
		assertEquals(Plan.UFB1000_500, AccountInfo.getPlanFromString("Gigantic Fibre"));
		// A label matching no plan falls back to xDSL rather than failing.
		assertEquals(Plan.xDSL, AccountInfo.getPlanFromString(""));
	}
	
	@Test
	void speedsListDownloadBeforeUploadAndXdslAsUnknown() {
		assertArrayEquals(new long[] { 100_000_000, 20_000_000 }, AccountInfo.getSpeedsFromPlan(Plan.UFB100_20));
		assertEquals(100_000_000, AccountInfo.getDownloadSpeedFromPlan(Plan.UFB100_20));
		assertEquals(20_000_000, AccountInfo.getUploadSpeedFromPlan(Plan.UFB100_20));
		// xDSL has no fixed speed, so -1 stands for unknown.
		assertEquals(-1, AccountInfo.getDownloadSpeedFromPlan(Plan.xDSL));
		// Every plan must give exactly two speeds, so callers can take index 0 as download and 1
		// as upload.
		for (Plan plan : Plan.values()) {
			assertEquals(2, AccountInfo.getSpeedsFromPlan(plan).length, plan.name());
		}
	}
	
}
