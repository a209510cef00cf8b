package sysavia.servers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linetest.net.NetworkTest;

public class ServerInfo {
	
	//Map containing the host code of each city
	private static final Map<City, String> cityCodes = new HashMap<>();
	
	//Populating cityCodes
	static {
		cityCodes.put(City.AUCKLAND, "akl4");
		cityCodes.put(City.CHRISTCHURCH, "chch.iperf");
	}
	
	//Domain to iperf test
	public final static String IPERF_SERVER = "linetest.example";
	
	/**
	 * Gets the host code of a parameter city for iperf testing
	 * @param city the city we want the host code of
	 * @return the host code of the parameter city
	 */
	public static String getCityCodeFromCity(City city) {
		return cityCodes.get(city);
	}
	
	/**
	 * Gets the code of the closest city in terms of latency
	 * @return the code of the closest city in terms of latency
	 */
	public static String getClosestCityCode() {
		// HashMap gives no fixed order, so when latencies tie, the winner depends on iteration
		// order.
		List<String> cityCodes = new ArrayList<>(ServerInfo.cityCodes.values());
		// Starts with the first code so that something is returned even if no latency beats
		// Integer.MAX_VALUE.
		String closestCityCode = cityCodes.get(0);
		int latency = Integer.MAX_VALUE;
		for (String cityCode : cityCodes) {
			// Builds a host such as "akl4.linetest.example".
			int newLatency = NetworkTest.latencyTo(cityCode + "." + IPERF_SERVER);
			// A strict comparison keeps the earlier code when latencies are equal.
			if (newLatency < latency) {
				closestCityCode = cityCode;
				latency = newLatency;
			}
		}
		
		return closestCityCode;
	}
}
