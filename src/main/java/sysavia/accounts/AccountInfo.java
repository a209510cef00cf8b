package sysavia.accounts;

import java.util.HashMap;
import java.util.Map;

public class AccountInfo {
	
	//Map containing the speeds of each plan, with download as the first item and upload as the second
	private static final Map<Plan, long[]> speedInBits = new HashMap<>();
	
	//Hardcoded speeds in bits
	static {
		// xDSL has no fixed speed, so -1 marks both directions as unknown and callers must check
		// for it before using the value.
		speedInBits.put(Plan.xDSL, new long[] {-1, -1});
		speedInBits.put(Plan.UFB30_10, new long[] {30_000_000, 10_000_000});
		speedInBits.put(Plan.UFB50_10, new long[] {50_000_000, 10_000_000});
		speedInBits.put(Plan.UFB100_20, new long[] {100_000_000, 20_000_000});
		speedInBits.put(Plan.UFB100_50, new long[] {100_000_000, 50_000_000});
		speedInBits.put(Plan.UFB200_20, new long[] {200_000_000, 20_000_000});
		speedInBits.put(Plan.UFB200_200, new long[] {200_000_000, 200_000_000});
		speedInBits.put(Plan.UFB1000_500, new long[] {1_000_000_000, 500_000_000});
	}
		
	
	/**
	 * Gets the download speed of a parameter plan
	 * @param plan the plan we want the download speed of
	 * @return the download speed of the parameter plan
	 */
	public static long getDownloadSpeedFromPlan(Plan plan) {
		// Every Plan constant has an entry, so this only fails with a NullPointerException when
		// plan is null.
		return speedInBits.get(plan)[0];
	}
	
	/**
	 * Gets the upload speed of a parameter plan
	 * @param plan the plan we want the upload speed of
	 * @return the upload speed of the parameter plan
	 */
	public static long getUploadSpeedFromPlan(Plan plan) {
		return speedInBits.get(plan)[1];
	}
	
	/**
	 * Gets the speeds in a long[] of a parameter plan
	 * @param plan the plan we want the speed of
	 * @return the speed of the parameter plan, with download at index 0 and upload at index 1
	 */
	public static long[] getSpeedsFromPlan(Plan plan) {
		// Returns the stored array itself, so writing into it changes the speeds for every later
		// caller.
		return speedInBits.get(plan);
	}
	
	/**
	 * Gets the plan enum type from the string in the plan label
	 * @param plan the plan string we want to convert to a plan type
	 * @return the plan enum type
	 */
	public static Plan getPlanFromString(String plan) {
		// A null plan throws here. Any label not listed, including unexpected text, falls back to
		// xDSL. No label maps to UFB100_50, so this method never returns it.
		if (plan.equals("ADSL/VDSL")) return Plan.xDSL;
		else if (plan.equals("Fibre 30/10")) return Plan.UFB30_10;
		else if (plan.equals("Fibre 50/10")) return Plan.UFB50_10;
		else if (plan.equals("Fibre 100/20")) return Plan.UFB100_20;
		else if (plan.equals("Fibre 200/20")) return Plan.UFB200_20;
		else if (plan.equals("Fibre 200/200")) return Plan.UFB200_200;
		else if (plan.equals("Gigantic Fibre")) return Plan.UFB1000_500;
		else return Plan.xDSL;
	}
}
