/*
 * Declares numbered integer protocol codes as private static fields in groups, two static flags,
 * and a lookup that accepts only the nine group-5 values. validCode compares its argument against
 * those nine numbers and returns the argument when it matches, otherwise 0. No method in this
 * class reads or writes the fields.
 */
package calnelin.weike.bluetooth;

public final class ProtocolCodes {
	/**
	 * Group 5 values (81 to 84, 86, 88, 89, 90, 92) are exactly the codes validCode accepts.
	 */
	private static int group5Code89 = 89;
	private static int group5Code90 = 90;
	private static int group5Code92 = 92;
	private static int group6Code15 = 15;
	private static int group7Code1 = 1;
	private static int group7Code2 = 2;
	private static int group7Code3 = 3;
	private static int group7Code4 = 4;
	private static int group7Code5 = 5;
	private static int group7Code6 = 6;
	private static int group7Code7 = 7;
	private static int group7Code8 = 8;
	private static int group7Code9 = 9;
	private static int group7Code10 = 10;
	private static int group7Code11 = 11;
	private static int group8Code20 = 20;
	private static int group8Code21 = 21;
	private static int group8Code22 = 22;
	private static int group8Code23 = 23;
	private static int group8Code24 = 24;
	private static int group8Code25 = 25;
	private static int group8Code26 = 26;
	private static int group9Code30 = 30;
	private static int group9Code31 = 31;
	private static int group9Code32 = 32;
	/**
	 * Many groups reuse the same small numbers; group7Code1, group10Code1 and group11Code1 are all
	 * 1, so a value alone does not identify its group.
	 */
	private static int group10Code1 = 1;
	/**
	 * Public flag left at its default false by this class.
	 */
	public static boolean supported;
	private static int group11Code1 = 1;
	private static int group11Code2 = 2;
	private static int group11Code3 = 3;
	private static int group11Code4 = 4;
	private static int group11Code5 = 5;
	private static int group11Code6 = 6;
	private static int group11Code7 = 7;
	private static int group11Code8 = 8;
	private static int group11Code9 = 9;
	private static int group11Code10 = 10;
	private static int group11Code11 = 11;
	private static int group12Code1 = 1;
	private static int group12Code2 = 2;
	private static int group12Code3 = 3;
	private static int group12Code4 = 4;
	private static int group12Code5 = 5;
	/**
	 * Private flag, false by default and never set within this class.
	 */
	private static boolean ready;
	private static int group1Code1 = 1;
	private static int group1Code2 = 2;
	private static int group1Code3 = 3;
	private static int group1Code4 = 4;
	private static int group2Code1 = 1;
	private static int group2Code2 = 2;
	private static int group3Code1 = 1;
	private static int group3Code2 = 2;
	private static int group3Code3 = 3;
	private static int group3Code4 = 4;
	private static int group3Code5 = 5;
	private static int group3Code6 = 6;
	private static int group4Code10 = 10;
	private static int group4Code11 = 11;
	private static int group4Code12 = 12;
	private static int group4Code13 = 13;
	private static int group4Code14 = 14;
	private static int group4Code15 = 15;
	private static int group5Code81 = 81;
	private static int group5Code82 = 82;
	private static int group5Code83 = 83;
	private static int group5Code84 = 84;
	private static int group5Code86 = 86;
	private static int group5Code88 = 88;

	// Returns the code itself when it is one of the known values, otherwise 0
	private static int validCode(int code) {
		// Starting at 0 means any unlisted code, such as 85, 87 or 91, returns 0. Since 0 also
		// comes back for an input of 0, callers cannot tell that input apart from a rejected one.
		int result = 0;
		switch (code) {
		case 81:
			result = 81;
			break;
		case 82:
			result = 82;
			break;
		case 83:
			result = 83;
			break;
		case 84:
			result = 84;
			break;
		case 86:
			result = 86;
			break;
		case 88:
			result = 88;
			break;
		case 89:
			result = 89;
			break;
		case 90:
			result = 90;
			break;
		case 92:
			result = 92;
			break;
		default:
			break;
		}
		return result;
	}
}
