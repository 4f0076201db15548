/*
 * Maps an equipment id built from display and category indices to the JSON key prefix for that
 * equipment, with one table for retail and another for other outlets. The same id can map to
 * different keys, e.g. "0-1" gives "cc_chiller_" for retail but "djc_cooler_" otherwise. Unknown
 * ids throw IllegalArgumentException instead of returning null.
 */
package com.ralvatec.lays;

public class Utils {

    public static String findJsonKey(String equipmentId, boolean isRetail) {
        if (isRetail) {
            switch (equipmentId) {
                case "0-0":
                    return "carbonated_soft_drinks_coolers";
                case "0-1":
                    return "cc_chiller_";
                case "0-2":
                    return "djc_cooler_";
                case "0-3":
                    return "m_cooler_";
                case "1-0":
                    return "icf_freezer_";
                // A category of -1 shows up as a double hyphen, so "1--1" is display 1 with no
                // category and maps to the same key as "1-0".
                case "1--1":
                    return "icf_freezer_";
                case "2-0":
                    return "bs_stand_";
                case "2-1":
                    return "n_stand_";
                case "2-2":
                    return "b_stand_";
                case "2-3":
                    return "sss_stand_";
                default:
                    // Ids that are valid only in the other branch throw here too, e.g. "3--1" or
                    // "0-2" as retail.
                    throw new IllegalArgumentException("did not find in retail " + equipmentId);
            }
        } else {
            switch (equipmentId) { // "<display index>-<category index>"
                case "0-0":
                    return "carbonated_soft_drinks_coolers";
                case "0-1":
                    return "djc_cooler_";
                case "0-2":
                    return "water_";
                case "0-3":
                    return "m_cooler_";
                case "1--1":
                    return "fountain_stands";
                case "2-0":
                    return "bs_stand_";
                case "2-1":
                    return "n_stand_";
                case "2-2":
                    return "b_stand_";
                case "2-3":
                    return "sss_stand_";
                // Displays 3 and 4 are mapped only in this non-retail branch.
                case "3--1":
                    return "sscd_stand_";
                case "4-0":
                    return "bge_stand_";
                case "4-1":
                    return "nge_stand_";
                case "4-2":
                    return "bcge_stand_";
                case "4-3":
                    return "ssge_stand_";
                case "4-4":
                    return "cge_stand_";
                default:
                    throw new IllegalArgumentException("did not find " + equipmentId);
            }
        }
    }
}
