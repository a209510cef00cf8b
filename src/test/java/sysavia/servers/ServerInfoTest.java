/*
 * Checks that ServerInfo gives a host prefix for every City value and that the closest-city lookup
 * returns one of the known prefixes.
 */
package sysavia.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerInfoTest {
	
	@Test
	void everyCityHasAHostCodeAndTheClosestIsOneOfThem() {
		assertEquals("akl4", ServerInfo.getCityCodeFromCity(City.AUCKLAND));
		// A prefix can have more than one label, as with chch.iperf.
		assertEquals("chch.iperf", ServerInfo.getCityCodeFromCity(City.CHRISTCHURCH));
		for (City city : City.values()) {
			// The city's name is the failure message, so a newly added city without a code is
			// named.
			assertNotNull(ServerInfo.getCityCodeFromCity(city), city.name());
		}
		// Both hosts, akl4.linetest.example and chch.iperf.linetest.example, are this machine here.
		assertTrue(List.of("akl4", "chch.iperf").contains(ServerInfo.getClosestCityCode()));
	}
	
}
