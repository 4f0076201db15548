/*
 * Keeps the survey form's answers in memory, rebuilds them from a saved report for editing, and
 * turns them into a flat JSON report that is stored on disk and sent to the server. The two static
 * lists are index-aligned: Prepare resets them, AddDataSet and RemoveDataSet keep them in step,
 * and FetchData reads values back as text. GenerateReport reads only data set 0 together with
 * Intermediate's customer and coordinates, writes a backup file and an outbox file, logs the
 * customer, then either submits or closes the form. Stored outbox files are sent later through
 * SendLocalReport or sendAllReports, which run RxJava Completables, or through the callback-based
 * SendReport, and each path reports back through listener interfaces. All state is static and
 * shared, so Prepare has to run before the form reads or generates data.
 */
package com.ralvatec.lays;

import android.util.Log;

import com.ralvatec.lays.Library.Animator;
import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.ResponseListener;
import com.ralvatec.lays.Library.Support;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {
    //Fields
    public static ArrayList<HashMap> dataSets = new ArrayList<>();
    /**
     * Page descriptor for each data set, matched by index to dataSets; every method that adds or
     * removes a set touches both lists so that an index always names the same page in each.
     */
    public static ArrayList<FormIdentifier> pages = new ArrayList<>();
    /**
     * Batch progress for SendReport in MAIN mode: the counter goes up once per accepted report,
     * and completion fires when it reaches the total, e.g. with a total of 3 the third acceptance
     * calls onComplete and hides the loader.
     */
    public static int localReportsCounter = 0, localReportsTotal = 0;
    /**
     * True only after Prepare has been given a saved report; GenerateReport then reuses the stored
     * date and time instead of reading the clock.
     */
    public static boolean editMode = false;

    /**
     * Resets the form state and, when DATA is not null, rebuilds a single solo data set at index 0
     * from a saved report. Keys read with getString or get without a has check are required: a
     * missing one throws JSONException, and a non-numeric outlet_status throws
     * NumberFormatException. Either failure jumps to the catch, which only logs, so the set may be
     * left partly filled while editMode is already true and the coordinates in Intermediate are
     * not updated.
     */
    public static void Prepare(JSONObject DATA) {
        try {
            //Resetting Data Center
            dataSets = new ArrayList<>();
            pages = new ArrayList<>();
            Support.Log("EDIT", "editing");
            // A null DATA means a fresh report: both lists stay empty and the form is expected to
            // add its own sets.
            if (DATA == null)
                editMode = false;
            else {
                //Preparing report for edit mode
                editMode = true;
                //Creating new data set
                dataSets.add(new HashMap());
                // The set and its page are added together so that index 0 names the same page in
                // both lists.
                pages.add(new FormIdentifier(FormTypes.solo));
                HashMap map = dataSets.get(0);
                //Filling data set
                //General info
                map.put("customerStatus", Integer.parseInt(DATA.getString("outlet_status")));
                map.put("sign_photo", DATA.getString("sign_photo"));
                map.put("tablet_lat", DATA.getString("tablet_lat"));
                map.put("tablet_long", DATA.getString("tablet_long"));
                // Optional keys are copied only when present, so a later FetchData on them returns
                // "" rather than a value from an older report.
                if (DATA.has("distance")) map.put("distance", DATA.getString("distance"));
                map.put("date", DATA.getString("date"));
                map.put("time", DATA.getString("time"));
                if (DATA.has("garmin_lat_decimal_dummy"))
                    map.put("garmin_lat_decimal_dummy", DATA.get("garmin_lat_decimal_dummy"));
                if (DATA.has("garmin_long_decimal_dummy"))
                    map.put("garmin_long_decimal_dummy", DATA.get("garmin_long_decimal_dummy"));
                // toString turns a JSON null into the text "null", so a null in the saved report
                // comes back as a four-letter string and not as an empty field.
                map.put("first_name", DATA.get("first_name").toString());
                map.put("second_name", DATA.get("second_name").toString());
                map.put("street", DATA.get("street").toString());
                map.put("district", DATA.get("district").toString());
                map.put("street_location", DATA.get("street_location").toString());
                map.put("area_status", DATA.get("area_status").toString());
                map.put("location_of_the_store", DATA.get("location_of_the_store").toString());
                map.put("survey_status", DATA.get("survey_status").toString());
                map.put("pepsi_source_purchase", DATA.get("pepsi_source_purchase").toString());
                map.put("csd_weekly_sales", DATA.get("csd_weekly_sales").toString());
                map.put("store_hours_opening_time", DATA.get("store_hours_opening_time").toString());
                map.put("store_hours_closing_time", DATA.get("store_hours_closing_time").toString());
                map.put("store_hours_afternoon_break", DATA.get("store_hours_afternoon_break").toString());
                // The has-guarded block further down copies the same phone keys again with their
                // raw JSON value, so the string stored here is replaced by that value.
                if (DATA.has("telephone_landline"))
                    map.put("telephone_landline", DATA.get("telephone_landline").toString());
                if (DATA.has("telephone_mobile"))
                    map.put("telephone_mobile", DATA.get("telephone_mobile").toString());
                map.put("name_of_store_as_per_license", DATA.get("name_of_store_as_per_license").toString());
                if (DATA.has("shopkeeper_name"))
                    map.put("shopkeeper_name", DATA.get("shopkeeper_name").toString());
                map.put("phone_orders", DATA.get("phone_orders").toString());
                map.put("percentage_phone_orders", DATA.get("percentage_phone_orders").toString());
                map.put("home_delivery", DATA.get("home_delivery").toString());
                map.put("offer_credit", DATA.get("offer_credit").toString());
                map.put("tobacco_handler", DATA.get("tobacco_handler").toString());
                map.put("chain_or_independent", DATA.get("chain_or_independent").toString());
                if (DATA.has("name_of_chain_entered"))
                    map.put("name_of_chain_entered", DATA.get("name_of_chain_entered").toString());
                if (DATA.has("barcodes_nadec_varcode"))
                    map.put("barcodes_nadec_varcode", DATA.get("barcodes_nadec_varcode").toString());
                if (DATA.has("barcodes_al_marai_barcode"))
                    map.put("barcodes_al_marai_barcode", DATA.get("barcodes_al_marai_barcode").toString());
                if (DATA.has("barcodes_ssfl_barcode"))
                    map.put("barcodes_ssfl_barcode", DATA.get("barcodes_ssfl_barcode").toString());
                map.put("pepsi_qahtani", DATA.get("pepsi_qahtani").toString());
                map.put("number_of_cashiers", DATA.get("number_of_cashiers").toString());
                map.put("store_area_m2", DATA.get("store_area_m2").toString());
                map.put("pepsi_products_can250ML", DATA.get("pepsi_products_can250ML").toString());
                map.put("pepsi_products_can330ML", DATA.get("pepsi_products_can330ML").toString());
                map.put("pepsi_products_can300NRB", DATA.get("pepsi_products_can300NRB").toString());
                map.put("pepsi_products_can250RB", DATA.get("pepsi_products_can250RB").toString());
                map.put("pepsi_products_pet1L", DATA.get("pepsi_products_pet1L").toString());
                map.put("pepsi_products_pet225L", DATA.get("pepsi_products_pet225L").toString());
                map.put("any_lipton", DATA.get("any_lipton").toString());
                map.put("any_fruts", DATA.get("any_fruts").toString());
                map.put("any_aquafina", DATA.get("any_aquafina").toString());
                map.put("any_coca_cola", DATA.get("any_coca_cola").toString());
                map.put("any_mahmoud", DATA.get("any_mahmoud").toString());
                map.put("any_esayi", DATA.get("any_esayi").toString());
                map.put("a_availability_barbican", DATA.get("a_availability_barbican").toString());
                map.put("a_availability_vimto", DATA.get("a_availability_vimto").toString());
                map.put("a_availability_rani", DATA.get("a_availability_rani").toString());
                map.put("confirmed_dummy", DATA.get("confirmed_dummy").toString());
                // Unlike the fields above, these keep the raw JSON value, so a number in the saved
                // report stays a number in the map instead of becoming text.
                if (DATA.has("ssf_length"))
                    map.put("ssf_length", DATA.get("ssf_length"));
                if (DATA.has("c_length"))
                    map.put("c_length", DATA.get("c_length"));
                if (DATA.has("license_form_photo"))
                    map.put("license_form_photo", DATA.get("license_form_photo"));
                if (DATA.has("telephone_landline"))
                    map.put("telephone_landline", DATA.get("telephone_landline"));
                if (DATA.has("telephone_mobile"))
                    map.put("telephone_mobile", DATA.get("telephone_mobile"));
                if (DATA.has("telephone_landline_area_code_dummy"))
                    map.put("telephone_landline_area_code_dummy", DATA.get("telephone_landline_area_code_dummy"));
                if (DATA.has("telephone_landline_area_code"))
                    map.put("telephone_landline_area_code", DATA.get("telephone_landline_area_code"));
                if (DATA.has("telephone_mobile_area_code_dummy"))
                    map.put("telephone_mobile_area_code_dummy", DATA.get("telephone_mobile_area_code_dummy"));
                if (DATA.has("telephone_mobile_area_code"))
                    map.put("telephone_mobile_area_code", DATA.get("telephone_mobile_area_code"));
                if (DATA.has("garmin_lat"))
                    map.put("garmin_lat", DATA.get("garmin_lat"));
                if (DATA.has("garmin_long"))
                    map.put("garmin_long", DATA.get("garmin_long"));
                //Tables
                if (DATA.has("tables_dummy")) {
                    //Creating table array
                    List<HashMap<String, Object>> hashMaps = new ArrayList<>();
                    JSONArray jsonArray = DATA.getJSONArray("tables_dummy");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tableItem = jsonArray.getJSONObject(i);
                        HashMap<String, Object> tableMap = new HashMap<>();
                        //Primary keys
                        tableMap.put("display", tableItem.get("display"));
                        tableMap.put("category", tableItem.get("category"));
                        tableMap.put("company", tableItem.get("company"));
                        tableMap.put("type", tableItem.get("type"));
                        tableMap.put("doors_or_width", tableItem.get("doors_or_width"));
                        tableMap.put("size", tableItem.get("size"));
                        tableMap.put("photo", tableItem.get("photo"));
                        tableMap.put("model", tableItem.get("model"));
                        tableMap.put("standSize", tableItem.get("standSize"));
                        tableMap.put("standLocation", tableItem.get("standLocation"));
                        //Keys
                        tableMap.put("id_dummy", tableItem.get("id_dummy"));
                        tableMap.put("pepsi_serial_number", tableItem.get("pepsi_serial_number"));
                        tableMap.put("categoryArrayId_dummy", tableItem.get("categoryArrayId_dummy"));
                        tableMap.put("displayArrayId_dummy", tableItem.get("displayArrayId_dummy"));
                        tableMap.put("companyArrayId_dummy", tableItem.get("companyArrayId_dummy"));
                        tableMap.put("typeArrayId_dummy", tableItem.get("typeArrayId_dummy"));
                        tableMap.put("doorsArrayId_dummy", tableItem.get("doorsArrayId_dummy"));
                        tableMap.put("sizeArrayId_dummy", tableItem.get("sizeArrayId_dummy"));
                        tableMap.put("modelArrayId_dummy", tableItem.get("modelArrayId_dummy"));
                        tableMap.put("standSizeArrayId_dummy", tableItem.get("standSizeArrayId_dummy"));
                        tableMap.put("locationArrayId_dummy", tableItem.get("locationArrayId_dummy"));
                        //Adding to array
                        hashMaps.add(tableMap);
                    }
                    map.put("tables", hashMaps);
                }
                if (DATA.has("trafficLocations_dummy"))
                    map.put("trafficLocations_dummy", DATA.get("trafficLocations_dummy").toString());
                // A landmark is copied only when present, non-empty and not the text "null", which
                // is how a JSON null shows up after toString.
                if (DATA.has("high_traffic_landmark_1") && !DATA.get("high_traffic_landmark_1").toString().isEmpty() && !DATA.get("high_traffic_landmark_1").toString().equals("null"))
                    map.put("high_traffic_landmark_1", DATA.get("high_traffic_landmark_1").toString());
                if (DATA.has("high_traffic_landmark_2") && !DATA.get("high_traffic_landmark_2").toString().isEmpty() && !DATA.get("high_traffic_landmark_2").toString().equals("null"))
                    map.put("high_traffic_landmark_2", DATA.get("high_traffic_landmark_2").toString());
                if (DATA.has("high_traffic_landmark_3") && !DATA.get("high_traffic_landmark_3").toString().isEmpty() && !DATA.get("high_traffic_landmark_3").toString().equals("null"))
                    map.put("high_traffic_landmark_3", DATA.get("high_traffic_landmark_3").toString());
                //Adding garmin info
                if (DATA.has("garmin_lng_number_dummy"))
                    map.put("garmin_lng_number_dummy", DATA.get("garmin_lng_number_dummy").toString());
                if (DATA.has("garmin_lat_number_dummy"))
                    map.put("garmin_lat_number_dummy", DATA.get("garmin_lat_number_dummy").toString());
                if (DATA.has("name_of_chain"))
                    map.put("name_of_chain", DATA.get("name_of_chain").toString());
                //Adding new fields
                if (DATA.has("bd_chiller_availability"))
                    map.put("bd_chiller_availability", DATA.get("bd_chiller_availability").toString());
                if (DATA.has("bd_chiller_length"))
                    map.put("bd_chiller_length", DATA.get("bd_chiller_length").toString());
                if (DATA.has("bd_chiller_photo"))
                    map.put("bd_chiller_photo", DATA.get("bd_chiller_photo").toString());
                if (DATA.has("customer_type_retail"))
                    map.put("customer_type_retail", DATA.get("customer_type_retail").toString());
                if (DATA.has("customer_type_eatery"))
                    map.put("customer_type_eatery", DATA.get("customer_type_eatery").toString());
                // The saved tablet coordinates replace the shared current coordinates, so
                // regenerating an edited report sends the original location rather than a new
                // reading.
                Intermediate.trueLatitude = DATA.getString("tablet_lat");
                Intermediate.trueLongitude = DATA.getString("tablet_long");
            }
        } catch (Exception EXCEPTION) {
            // Only logged; the caller gets no signal that preparation stopped part way through.
            Support.Log("Data Center Preparation Failed: ", EXCEPTION.toString());
        }
    }

    /**
     * Builds the JSON object for one display row that goes into a display_equipments array. For
     * each field whose *ArrayId_dummy is above 0, it looks up that resource array in English and
     * takes the element at the row's stored index; e.g. with a company array id set and company =
     * 2, the third entry of that array is sent. These id and index values must be Integers: a
     * missing key unboxes null and throws NullPointerException, and an index past the array's end
     * throws ArrayIndexOutOfBoundsException. Neither is caught here, so both reach
     * GenerateReport's outer catch.
     */
    private static JSONObject generateTablesJson(HashMap<String, Object> displayEquipmentData) throws JSONException {

        JSONObject tableObject = new JSONObject();

        //pepsi_serial_number
        Object obj = displayEquipmentData.get("pepsi_serial_number");
        // The serial number is left out entirely when it is null or empty, rather than sent as an
        // empty string.
        if (obj != null && !obj.toString().isEmpty()) {
            tableObject.put("pepsi_serial_number", obj);
        }
        //company
        if ((int) displayEquipmentData.get("companyArrayId_dummy") > 0) {
            // The array id is parsed from its text form while the index is cast directly, so the
            // id may be a String or a number but the index must already be an Integer.
            String companyStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("companyArrayId_dummy").toString()))[(int) displayEquipmentData.get("company")];
            tableObject.put("company", companyStr);
        }
        //pepsi_asset_number
        tableObject.put("pepsi_asset_number", displayEquipmentData.get("pepsi_asset_number"));
        //cooler logo
        tableObject.put("cooler_logo", displayEquipmentData.get("cooler_logo"));
        //pepsi_products_percentage
        tableObject.put("pepsi_products_percentage", displayEquipmentData.get("pepsi_products_percentage"));
        //foreign_products_percentage
        tableObject.put("foreign_products_percentage", displayEquipmentData.get("foreign_products_percentage"));
        //products_emptiness_percentage
        tableObject.put("products_emptiness_percentage", displayEquipmentData.get("products_emptiness_percentage"));
        //pepsi_cooler_location
        tableObject.put("pepsi_cooler_location", displayEquipmentData.get("pepsi_cooler_location"));
        //retail_Is_Cooler_first
        tableObject.put("retail_is_cooler_first", displayEquipmentData.get("retail_is_cooler_first"));
        //eatery visibility
        tableObject.put("eatery_cooler_visibility", displayEquipmentData.get("eatery_cooler_visibility"));
        //eatery_cooler_accessibility
        tableObject.put("eatery_cooler_accessibility", displayEquipmentData.get("eatery_cooler_accessibility"));
        //photo
        tableObject.put("photo", displayEquipmentData.get("photo"));
        //type
        if ((int) displayEquipmentData.get("typeArrayId_dummy") > 0) {
            // When typeArrayId_dummy is 0 or less the type key is left out of the object.
            String typeStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("typeArrayId_dummy").toString()))[(int) displayEquipmentData.get("type")];
            tableObject.put("type", typeStr);
        }
        //doors_or_width
        Object object = displayEquipmentData.get("doors_or_width");
        // The raw value is stored first, so it is what gets sent whenever the label lookup below
        // does not apply.
        tableObject.put("doors_or_width", object);
        // Only an all-digit value is treated as an index, e.g. "2" becomes element 2 of the doors
        // array, while free text such as "120cm" keeps the raw value stored above.
        if ((int) displayEquipmentData.get("doorsArrayId_dummy") > 0 && object != null && object.toString().matches("[0-9]+")) {
            String doorsStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("doorsArrayId_dummy").toString()))[Integer.parseInt(String.valueOf(object))];
            tableObject.put("doors_or_width", doorsStr);
        }
        //size
        if ((int) displayEquipmentData.get("sizeArrayId_dummy") > 0) {
            // Same lookup pattern as company and type, written under the size key.
            String sizeStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("sizeArrayId_dummy").toString()))[(int) displayEquipmentData.get("size")];
            tableObject.put("size", sizeStr);
        }
        //standSize
        if ((int) displayEquipmentData.get("standSizeArrayId_dummy") > 0) {
            // The output keys are stand_size and location, which differ from the standSize and
            // standLocation keys used inside the row map.
            String sizeStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("standSizeArrayId_dummy").toString()))[(int) displayEquipmentData.get("standSize")];
            tableObject.put("stand_size", sizeStr);
        }
        //standLocation
        if ((int) displayEquipmentData.get("locationArrayId_dummy") > 0) {
            String locStr = Support.getResourceArrayEnglish(Integer.parseInt(displayEquipmentData.get("locationArrayId_dummy").toString()))[(int) displayEquipmentData.get("standLocation")];
            tableObject.put("location", locStr);
        }
        //Model values are offset by 5 for category 1 / type 1, otherwise by 1
        if ((int) displayEquipmentData.get("modelArrayId_dummy") > 0) {
            // Example: model 0 with category 1 and type 1 is sent as 5, and model 0 in any other
            // combination is sent as 1. The raw model number is sent, not an array label.
            if ((int) displayEquipmentData.get("category") == 1 && (int) displayEquipmentData.get("type") == 1) {
                tableObject.put("model", (int) displayEquipmentData.get("model") + 5);
            } else {
                tableObject.put("model", (int) displayEquipmentData.get("model") + 1);
            }

        }
        // Keys whose array id is 0 or less are missing from the object, except the ones copied
        // unconditionally.
        return tableObject;
    }

    /**
     * Appends one data set per entry of REPORT[NAME][TYPENAMES[x]], paired with a page of type
     * TYPES[x], and copies every key of the entry into the new map. The loop stops at the shorter
     * of the two arrays, e.g. TYPENAMES {"a","b"} with TYPES {3} reads only "a". Sets are appended
     * after the existing ones, and any that were added before a failure stay in the lists, because
     * the catch only logs.
     */
    private static void RecoverDisplay(JSONObject REPORT, String NAME, String[] TYPENAMES, int[] TYPES) {
        try {
            //Getting Equipment JSON Object
            if (REPORT.has(NAME)) {
                JSONObject subReport = REPORT.getJSONObject(NAME);
                //Accessing each equipment type from Equipment object
                for (int x = 0; x < TYPENAMES.length && x < TYPES.length; x++) {
                    //Checking availability of current type in Equipment object
                    if (subReport.has(TYPENAMES[x])) {
                        //Retrieving current Equipment data sub-object from main object
                        JSONArray subReportArray = subReport.getJSONArray(TYPENAMES[x]);
                        //Gathering equipment individually from provided Sub-Report Array
                        int length = subReportArray.length();
                        for (int i = 0; i < length; i++) {
                            //Retrieving current Equipment data object from array
                            JSONObject subReportData = subReportArray.getJSONObject(i);
                            //Creating data set for current equipment
                            dataSets.add(new HashMap());
                            // The page is added together with its set so the pair keeps one shared
                            // index.
                            pages.add(new FormIdentifier(TYPES[x]));
                            //Accessing newly created data set
                            HashMap map = dataSets.get(dataSets.size() - 1);
                            //Filling data set from Sub-Report data object entries
                            Iterator<String> iterator = subReportData.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Values are copied as raw JSON objects, so nested arrays stay
                                // JSONArray and numbers keep their JSON type.
                                map.put(key, subReportData.get(key));
                            }
                        }
                    }
                }
            }
        } catch (Exception EXCEPTION) {
            Support.Log("Display Recovery Failed: ", EXCEPTION.toString());
        }
    }

    /**
     * Appends an empty set and its page together; the new set's index is dataSets.size() - 1 after
     * the call.
     */
    public static void AddDataSet(int TYPE) {
        //Creating new set
        dataSets.add(new HashMap());
        pages.add(new FormIdentifier(TYPE));
    }

    /**
     * List.remove(int) shifts every later element down by one in both lists, so indices held for
     * later pages point one place further on afterwards; an out-of-range ID throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public static void RemoveDataSet(int ID) {
        dataSets.remove(ID);
        pages.remove(ID);
    }

    /**
     * Returns the stored value as text and, as a side effect, fills gaps in the map. A missing or
     * empty survey_status is set to "1" and "1" is returned; any other missing key is stored as ""
     * and "" is returned. Example: FetchData(0, "street") on a fresh set returns "" and leaves
     * street = "" in set 0. A bad SETID throws inside the try, is logged, and also yields "".
     */
    public static String FetchData(int SETID, String KEY) {
        String result = "";
        try {
            if (dataSets.get(SETID) != null) {
                // The default "1" is written back into the map so that GenerateReport later sends
                // it even if the field was never edited.
                if (KEY.equalsIgnoreCase("survey_status") && (dataSets.get(SETID).get(KEY) == null || dataSets.get(SETID).get(KEY).toString().isEmpty())) {
                    dataSets.get(SETID).put(KEY, "1");
                    result = "1";
                } else if (dataSets.get(SETID).get(KEY) != null)
                    result = dataSets.get(SETID).get(KEY).toString();
                else
                    dataSets.get(SETID).put(KEY, "");
            }
        } catch (Exception EXCEPTION) {
            Support.Log("Data Center Fetch Failed: ", EXCEPTION.toString());
        }
        return result;
    }

    /**
     * Builds the report from data set 0 and Intermediate.customer, turns it into JSON, saves a
     * timestamped backup and a per-customer outbox file, logs the customer with status 2, then
     * either submits (SUBMIT) or closes the form. Any exception in either stage sets problem and
     * the exception message, which is shown in an alert before the loader is hidden. With an empty
     * dataSets or a null customer, the first access throws and the report is never written.
     */
    public static void GenerateReport(boolean SUBMIT) {
        boolean problem = false;
        String error = Support.SwitchString(Support.english, "Failed to Generate Report\nPlease try again at a later time", "فشلت عملية حفظ البيانات\nيرجى المحاولة لاحقا");
        try {
            //إظهار شريط التحميل
            Animator.FadeIn(Form.loader, Animator.normalDuration);
            //Retrieving current date
            Calendar calendar = Calendar.getInstance();
            //Initializing report fields
            HashMap<String, Object> dataSet = dataSets.get(0);
            // Plain map that new JSONObject(report) converts at the end; values that are null are
            // dropped by that constructor, so keys missing from the data set are left out of the
            // sent report.
            HashMap<String, Object> report = new HashMap<>();
            // The customer's routing fields are saved here so that SendReport can fill them in
            // later for customers that lack them.
            SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(Support.context);
            JSONObject CUSTOMER = Intermediate.customer;
            if (CUSTOMER.has("zone")) {
                sharedPrefsUtils.setStringPreference("PREF_ZONE", CUSTOMER.get("zone").toString());
            }
            if (CUSTOMER.has("day")) {
                sharedPrefsUtils.setStringPreference("PREF_DAY", CUSTOMER.get("day").toString());
            }
            if (CUSTOMER.has("city")) {
                sharedPrefsUtils.setStringPreference("PREF_CITY", CUSTOMER.get("city").toString());
            }
            if (CUSTOMER.has("sequence")) {
                sharedPrefsUtils.setStringPreference("PREF_SEQUENCE", CUSTOMER.get("sequence").toString());
            }
            Log.d("DataCenter", "city: " + Intermediate.customer.get("city"));
            Log.d("DataCenter", "zone: " + Intermediate.customer.get("zone"));
            Log.d("DataCenter", "day: " + Intermediate.customer.get("day"));


            //Filling report
            //Main
            report.put("auditor_udid", Intermediate.udid);
            //customer_id or customer
            if (Intermediate.customer != null && !Intermediate.customer.has("is_new"))
                report.put("customer_id", Intermediate.customer.getString("id"));
            else {
                // Customers flagged is_new have no server id, so a customer block is sent instead,
                // built from the current coordinates and the zone, city and day of the in-memory
                // customer.
                HashMap<String, Object> customerMap = new HashMap<>();
                customerMap.put("source", "non");
                // The name is the current latitude joined to the customer's stored longitude with
                // "/", e.g. "24.7/46.6".
                customerMap.put("customer_name", Intermediate.trueLatitude + "/" + Intermediate.customer.get("longitude"));
                customerMap.put("latitude", Intermediate.trueLatitude);
                customerMap.put("longitude", Intermediate.trueLongitude);
                //Adding zone and city information
                customerMap.put("city", Intermediate.customer.get("city"));
                customerMap.put("zone", Intermediate.customer.get("zone"));
                customerMap.put("day", Intermediate.customer.get("day"));
                //Saving map object
                report.put("customer", customerMap);
                // Zone, city and day are also repeated at the report's top level next to the
                // is_new flag.
                report.put("is_new", true);
                //Adding zone and city information
                report.put("zone", Intermediate.customer.get("zone"));
                report.put("city", Intermediate.customer.get("city"));
                report.put("day", Intermediate.customer.get("day"));

            }

            //outlet_status
            report.put("outlet_status", dataSet.get("customerStatus"));
            //sign_photo
            report.put("sign_photo", dataSet.get("sign_photo"));
            //tablet_lat
            report.put("tablet_lat", Intermediate.trueLatitude);
            //tablet_long
            report.put("tablet_long", Intermediate.trueLongitude);
            //distance
            if (dataSet.containsKey("distance")) report.put("distance", dataSet.get("distance"));
            //date
            if (editMode) report.put("date", dataSet.get("date"));
            else {
                // "yyyy-M-dd" leaves the month unpadded but pads the day to two digits.
                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-dd");
                report.put("date", DATE_FORMAT.format(calendar.getTime()));
            }
            //time
            if (editMode) report.put("time", dataSet.get("time"));
            else {
                // "H:m:s" pads nothing, so a moment five minutes and seven seconds past nine is
                // written as 9:5:7.
                SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("H:m:s");
                report.put("time", TIME_FORMAT.format(calendar.getTime()));
            }
            //garmin decimals
            report.put("garmin_long_decimal_dummy", dataSet.get("garmin_long_decimal_dummy"));
            report.put("garmin_lat_decimal_dummy", dataSet.get("garmin_lat_decimal_dummy"));
            //first_name
            String firstName = dataSet.get("first_name").toString();
            // A first name of "0" is sent as an empty string.
            if (firstName.equals("0")) firstName = "";
            report.put("first_name", firstName);
            //second_name
            report.put("second_name", dataSet.get("second_name"));
            //street
            report.put("street", dataSet.get("street"));
            //district
            report.put("district", dataSet.get("district"));
            //street_location
            report.put("street_location", dataSet.get("street_location"));
            //area_status
            report.put("area_status", dataSet.get("area_status"));
            //location_of_the_store
            report.put("location_of_the_store", dataSet.get("location_of_the_store"));
            //survey_status
            report.put("survey_status", dataSet.get("survey_status"));
            //pepsi_source_purchase
            report.put("pepsi_source_purchase", dataSet.get("pepsi_source_purchase"));
            //csd_weekly_sales
            report.put("csd_weekly_sales", dataSet.get("csd_weekly_sales"));
            //store_hours_opening_time
            report.put("store_hours_opening_time", dataSet.get("store_hours_opening_time"));
            //store_hours_closing_time
            report.put("store_hours_closing_time", dataSet.get("store_hours_closing_time"));
            //store_hours_afternoon_break
            report.put("store_hours_afternoon_break", dataSet.get("store_hours_afternoon_break"));
            //name_of_store_as_per_license
            report.put("name_of_store_as_per_license", dataSet.get("name_of_store_as_per_license"));
            //license_form_photo
            report.put("license_form_photo", dataSet.get("license_form_photo"));
            //shopkeeper_name
            report.put("shopkeeper_name", dataSet.get("shopkeeper_name"));
            //phone_orders
            report.put("phone_orders", dataSet.get("phone_orders"));
            //percentage_phone_orders
            report.put("percentage_phone_orders", dataSet.get("percentage_phone_orders"));
            //home_delivery
            report.put("home_delivery", dataSet.get("home_delivery"));
            //offer_credit
            report.put("offer_credit", dataSet.get("offer_credit"));
            //tobacco_handler
            report.put("tobacco_handler", dataSet.get("tobacco_handler"));
            //chain_or_independent
            if (dataSet.get("chain_or_independent") != null && dataSet.get("chain_or_independent").toString().length() > 0) {
                // The stored value is an index into R.array.chain; its English label is sent, and
                // a non-numeric value throws NumberFormatException into the outer catch.
                Log.i("chain", "1");
                String chainStr = Support.getResourceArrayEnglish(R.array.chain)[Integer.parseInt(dataSet.get("chain_or_independent").toString())];
                report.put("chain_or_independent", chainStr);
            } else {
                report.put("chain_or_independent", dataSet.get("chain_or_independent"));
                Log.i("chain", "2");
            }
            //name_of_chain
            report.put("name_of_chain", dataSet.get("name_of_chain"));
            //name_of_chain_entered
            report.put("name_of_chain_entered", dataSet.get("name_of_chain_entered"));
            //number_of_cashiers
            report.put("number_of_cashiers", dataSet.get("number_of_cashiers"));
            //pepsi_qahtani
            report.put("pepsi_qahtani", dataSet.get("pepsi_qahtani"));
            //store_area_m2
            report.put("store_area_m2", dataSet.get("store_area_m2"));
            //store_has_bakery
            report.put("store_has_bakery", dataSet.get("store_has_bakery"));
            //store_has_fruits_and_Vegetables
            report.put("store_has_fruits_and_Vegetables", dataSet.get("store_has_fruits_and_Vegetables"));
            //store_has_butchery
            report.put("store_has_butchery", dataSet.get("store_has_butchery"));
            //store_has_meal
            report.put("store_has_meal", dataSet.get("store_has_meal"));
            //pepsi_products_can250ML
            report.put("pepsi_products_can250ML", dataSet.get("pepsi_products_can250ML"));
            //pepsi_products_can330ML
            report.put("pepsi_products_can330ML", dataSet.get("pepsi_products_can330ML"));
            //pepsi_products_can300NRB
            report.put("pepsi_products_can300NRB", dataSet.get("pepsi_products_can300NRB"));
            //pepsi_products_can250RB
            report.put("pepsi_products_can250RB", dataSet.get("pepsi_products_can250RB"));
            //pepsi_products_pet1L
            report.put("pepsi_products_pet1L", dataSet.get("pepsi_products_pet1L"));
            //pepsi_products_pet225L
            report.put("pepsi_products_pet225L", dataSet.get("pepsi_products_pet225L"));
            //any_lipton
            report.put("any_lipton", dataSet.get("any_lipton"));
            //any_fruts
            report.put("any_fruts", dataSet.get("any_fruts"));
            //any_aquafina
            report.put("any_aquafina", dataSet.get("any_aquafina"));
            //any_coca_cola
            report.put("any_coca_cola", dataSet.get("any_coca_cola"));
            //any_mahmoud
            report.put("any_mahmoud", dataSet.get("any_mahmoud"));
            //any_esayi
            report.put("any_esayi", dataSet.get("any_esayi"));
            //a_availability_barbican
            report.put("a_availability_barbican", dataSet.get("a_availability_barbican"));
            //a_availability_vimto
            report.put("a_availability_vimto", dataSet.get("a_availability_vimto"));
            //a_availability_rani
            report.put("a_availability_rani", dataSet.get("a_availability_rani"));
            //trafficLocations_dummy
            report.put("trafficLocations_dummy", dataSet.get("trafficLocations_dummy"));
            //confirmed_dummy
            report.put("confirmed_dummy", dataSet.get("confirmed_dummy"));
            //telephone_landline
            report.put("telephone_landline", dataSet.get("telephone_landline"));
            //telephone_mobile
            report.put("telephone_mobile", dataSet.get("telephone_mobile"));
            //telephone_landline_area_code
            if (dataSet.containsKey("telephone_landline_area_code_dummy") && !dataSet.get("telephone_landline_area_code_dummy").toString().isEmpty()) {
                // Both the stored index and the label it resolves to in area_code are sent; a
                // missing or empty index leaves both keys out.
                report.put("telephone_landline_area_code_dummy", dataSet.get("telephone_landline_area_code_dummy"));
                int index = Integer.parseInt(dataSet.get("telephone_landline_area_code_dummy").toString());
                report.put("telephone_landline_area_code", Support.activity.getResources().getStringArray(R.array.area_code)[index]);
            }
            //telephone_mobile_area_code_dummy
            if (dataSet.containsKey("telephone_mobile_area_code_dummy") && !dataSet.get("telephone_mobile_area_code_dummy").toString().isEmpty()) {
                // Same pattern for the mobile code, using the mobile_code array.
                report.put("telephone_mobile_area_code_dummy", dataSet.get("telephone_mobile_area_code_dummy"));
                int index = Integer.parseInt(dataSet.get("telephone_mobile_area_code_dummy").toString());
                report.put("telephone_mobile_area_code", Support.activity.getResources().getStringArray(R.array.mobile_code)[index]);
            }
            //high_traffic_landmark_1
            report.put("high_traffic_landmark_1", dataSet.get("high_traffic_landmark_1"));
            //high_traffic_landmark_2
            report.put("high_traffic_landmark_2", dataSet.get("high_traffic_landmark_2"));
            //high_traffic_landmark_3
            report.put("high_traffic_landmark_3", dataSet.get("high_traffic_landmark_3"));
            // These copies are read by the next two conditions, which build the full coordinate
            // only when the whole-number index is present, non-empty and above 0.
            report.put("garmin_lng_number_dummy", dataSet.get("garmin_lng_number_dummy"));
            report.put("garmin_lat_number_dummy", dataSet.get("garmin_lat_number_dummy"));
            //garmin_lat
            if (dataSet.containsKey("garmin_lat_number_dummy") && !report.get("garmin_lat_number_dummy").toString().isEmpty() && Integer.parseInt(report.get("garmin_lat_number_dummy").toString()) > 0)
                report.put("garmin_lat", Support.activity.getResources().getStringArray(R.array.lat)[Integer.parseInt(dataSet.get("garmin_lat_number_dummy").toString())] + "." + dataSet.get("garmin_lat_decimal_dummy"));
            //garmin_long
            if (dataSet.containsKey("garmin_lng_number_dummy") && !report.get("garmin_lng_number_dummy").toString().isEmpty() && Integer.parseInt(report.get("garmin_lng_number_dummy").toString()) > 0)
                report.put("garmin_long", Support.activity.getResources().getStringArray(R.array.lng)[Integer.parseInt(dataSet.get("garmin_lng_number_dummy").toString())] + "." + dataSet.get("garmin_long_decimal_dummy"));
            /**
             * Adding new fields
             */
            //BD chiller available
            report.put("bd_chiller_availability", dataSet.get("bd_chiller_availability"));
            //BD chiller cooler length
            report.put("bd_chiller_length", dataSet.get("bd_chiller_length"));
            //BD chiller photo
            report.put("bd_chiller_photo", dataSet.get("bd_chiller_photo"));
            //Is Retail
            boolean is_retail = false;
            // is_retail feeds Utils.findJsonKey for every table row below, so it must be settled
            // before the row loop.
            if (dataSet.containsKey("customer_type_retail")) {
                report.put("customer_type_retail", dataSet.get("customer_type_retail"));
                try {
                    // Objects.equals also compares types, so only the String "1" marks retail; an
                    // Integer 1 stored by Prepare's raw copy would leave is_retail false.
                    if (Objects.equals(dataSet.get("customer_type_retail"), "1")) {
                        is_retail = true;
                    }
                } catch (NullPointerException e) {
                    Log.e("Customer Type Cast", e.getLocalizedMessage());
                }
            }
            //Is Eatery
            if (dataSet.containsKey("customer_type_eatery")) {
                report.put("customer_type_eatery", dataSet.get("customer_type_eatery"));
            }

            //displayEquipments
            if (dataSet.get("tables") != null) {
                // The raw rows are echoed so that Prepare can rebuild the "tables" list when this
                // report is edited.
                report.put("tables_dummy", dataSet.get("tables"));
                // Counts how many rows share each flattened name so that each row gets its own
                // numbered key prefix.
                HashMap<String, Integer> map = new HashMap<>();
                // Unchecked cast: the value must be the List built by Prepare or by the form.
                List<HashMap<String, Object>> hashMaps = (List) dataSet.get("tables");
                JSONObject displayEquipmentsJson = new JSONObject();
                for (int i = 0; i < hashMaps.size(); i++) {
                    // The display-category key with the retail flag decides which branch a row
                    // takes.
                    String name = Utils.findJsonKey(hashMaps.get(i).get("display") + "-" + hashMaps.get(i).get("category"), is_retail);
                    int count;
                    // Rows in these two groups go into arrays under display_equipments; every
                    // other group is flattened into numbered top-level keys.
                    if (name.equals("carbonated_soft_drinks_coolers") || name.equals("fountain_stands") ) {
                        //Logic to fill display_equipments table in report sent to server  
                        JSONObject tableObject = generateTablesJson(hashMaps.get(i));
                        // The array for a name is created on its first row and appended to for
                        // later rows, so the rows keep their original order.
                        if (displayEquipmentsJson.has(name)) {
                            displayEquipmentsJson.getJSONArray(name).put(tableObject);
                        } else {
                            displayEquipmentsJson.put(name, new JSONArray());
                            displayEquipmentsJson.getJSONArray(name).put(tableObject);
                        }
                    } else {
                        // The first row of a name gets count 0 and the suffix count + 1, so three
                        // rows named x yield x1_, x2_ and x3_ keys.
                        if (map.containsKey(name)) {
                            count = map.get(name) + 1;
                        } else {
                            count = 0;
                        }
                        map.put(name, count);
                        //pepsi_serial_number
                        Object obj = hashMaps.get(i).get("pepsi_serial_number");
                        if (obj != null && !obj.toString().isEmpty()) {
                            // Serial numbers that are null or empty are left out, matching
                            // generateTablesJson.
                            report.put(name + (count + 1) + "_pepsi_serial_number", obj);
                        }
                        //company
                        if ((int) hashMaps.get(i).get("companyArrayId_dummy") > 0) {
                            // The index is cast directly, so it must already be an Integer.
                            String companyStr = Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("companyArrayId_dummy").toString()))[(int) hashMaps.get(i).get("company")];
                            report.put(name + (count + 1) + "_company", companyStr);
                        }
                        //photo
                        report.put(name + (count + 1) + "_photo", hashMaps.get(i).get("photo"));
                        //type
                        if ((int) hashMaps.get(i).get("typeArrayId_dummy") > 0) {
                            String typeStr = Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("typeArrayId_dummy").toString()))[(int) hashMaps.get(i).get("type")];
                            report.put(name + (count + 1) + "_type", typeStr);
                        }
                        //doors_or_width
                        Log.d("DataCenter", "Equipment Data: " + hashMaps.get(i));
                        // Only this branch logs the full row.
                        if ((int) hashMaps.get(i).get("doorsArrayId_dummy") > 0) {
                            String doorsOrWidth = "" + hashMaps.get(i).get("doors_or_width");
                            Log.d("DataCenter:", "doorsOrWidth " + doorsOrWidth);
                            // As in generateTablesJson, only an all-digit value is swapped for
                            // the array label; free text such as "120cm" is sent unchanged.
                            String doorsStr = !doorsOrWidth.matches("[0-9]+") ? doorsOrWidth : Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("doorsArrayId_dummy").toString()))[Integer.parseInt(doorsOrWidth)];
                            report.put(name + (count + 1) + "_doors", doorsStr);
                        }
                        //size
                        if ((int) hashMaps.get(i).get("sizeArrayId_dummy") > 0) {
                            // Same lookup pattern as in generateTablesJson, written under name +
                            // number + "_size".
                            String sizeStr = Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("sizeArrayId_dummy").toString()))[(int) hashMaps.get(i).get("size")];
                            report.put(name + (count + 1) + "_size", sizeStr);
                        }
                        //standSize
                        if ((int) hashMaps.get(i).get("standSizeArrayId_dummy") > 0) {
                            String sizeStr = Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("standSizeArrayId_dummy").toString()))[(int) hashMaps.get(i).get("standSize")];
                            report.put(name + (count + 1) + "_stand_size", sizeStr);
                        }
                        //standLocation
                        if ((int) hashMaps.get(i).get("locationArrayId_dummy") > 0) {
                            String locStr = Support.getResourceArrayEnglish(Integer.parseInt(hashMaps.get(i).get("locationArrayId_dummy").toString()))[(int) hashMaps.get(i).get("standLocation")];
                            report.put(name + (count + 1) + "_location", locStr);
                        }
                        //Model values are offset by 5 for category 1 / type 1, otherwise by 1
                        if ((int) hashMaps.get(i).get("modelArrayId_dummy") > 0) {
                            if ((int) hashMaps.get(i).get("category") == 1 && (int) hashMaps.get(i).get("type") == 1) {
                                // Example: model 2 with category 1 and type 1 is sent as 7; in
                                // other combinations it is sent as 3.
                                report.put(name + (count + 1) + "_model", (int) hashMaps.get(i).get("model") + 5);
                            } else {
                                report.put(name + (count + 1) + "_model", (int) hashMaps.get(i).get("model") + 1);
                            }

                        }
                    }
                }
                // Always added when tables exist, even as an empty object if no row took the array
                // branch.
                report.put("display_equipments", displayEquipmentsJson);
            }

            try {
                // The nested maps and lists in the report are wrapped as JSON objects and arrays
                // by this constructor.
                JSONObject data = new JSONObject(report);
                String text = data.toString();
                //Saving backup of current report
                //إنشاء صيغة لاسم الملف
                SimpleDateFormat FILE_FRIENDLY_FORMAT = new SimpleDateFormat("dd-M-yyyy H:m:s");
                //إضافة مسار اسم للعميل إضافة لرقم العميل + التاريخ الحالي
                FileManager.Write((Intermediate.customer.getString("customer_number") + "_" + FILE_FRIENDLY_FORMAT.format(calendar.getTime()))
                        //إستبدال المسافة في إسم الملف بمسطرة (_)
                        .replace(" ", "_"),
                        //مسار الدفتر الإحتياطي
                        Intermediate.backupsDirectory,
                        //داتا الإستمارة بأكملها على شكل نص JSON
                        text);
                //إرسال نسخ من الإستمارة لدفتر الإرسال
                FileManager.Write(GenerateReportName(), Intermediate.reportsDirectory, text);
                //إضافة معلومات العميل لسجل الحالات (logs)
                AddToLog(Intermediate.customer, 2);
                //Sending report to server when submitting
                if (SUBMIT) {
                    // On success the form closes through EndReport; on failure the message is
                    // shown and showWait(false) hides the loader, while showWait(true) has no
                    // effect in this listener.
                    sendSingleReport(Intermediate.customer, data.toString(), new NetworkInterface() {
                        @Override
                        public void onError(String message) {
                            Support.Alert(message);
                        }

                        @Override
                        public void showWait(boolean show) {
                            if (!show) HideLoader(true);
                        }

                        @Override
                        public void onComplete() {
                            EndReport();
                        }
                    });
                }
                else {
                    //End report
                    EndReport();
                }
            } catch (Exception EXCEPTION) {
                //Mark as problem occurred
                error = EXCEPTION.getMessage();
                // Flags the failure so that the alert and loader hiding below run once after both
                // try blocks.
                problem = true;
            }
        } catch (Exception EXCEPTION) {
            error = EXCEPTION.getMessage();
            EXCEPTION.printStackTrace();
            problem = true;
        }
        //If exception was caught
        if (problem) {
            // A message-less exception leaves error null, so the alert may have no text.
            Support.Alert(error);
            HideLoader();
        }
    }

    /**
     * Calls showWait(true), then sends on the io scheduler and delivers the result on the Android
     * main thread, always calling showWait(false) before onComplete or onError. The Disposable is
     * not kept, so the request cannot be cancelled from here.
     */
    private static void sendSingleReport(JSONObject customer, String data, NetworkInterface networkInterface) {
        networkInterface.showWait(true);
        NetworkUtils.sendReportCompletable(customer, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        networkInterface.showWait(false);
                        networkInterface.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        networkInterface.showWait(false);
                        networkInterface.onError(e.getMessage());
                    }
                });
    }

    /**
     * Callback-based sender. It saves the customer's routing fields to preferences and fills
     * missing ones back from them, then posts DATA when the device is online. MAIN selects batch
     * mode, where progress is counted in localReportsCounter against localReportsTotal; otherwise
     * the loader is hidden at once and a success closes the form. Success logs the customer with
     * status 1 and sets its status field.
     */
    private static void SendReport(final JSONObject CUSTOMER, final String DATA, final boolean MAIN, SendAllListener sendAllListener) {
        SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(Support.context);
        try {

            // Present fields are saved first, so a value from this customer is what the restore
            // step below would hand to a later customer missing it.
            if (CUSTOMER.has("zone")) {
                sharedPrefsUtils.setStringPreference("PREF_ZONE", CUSTOMER.get("zone").toString());
            }
            if (CUSTOMER.has("day")) {
                sharedPrefsUtils.setStringPreference("PREF_DAY", CUSTOMER.get("day").toString());
            }
            if (CUSTOMER.has("city")) {
                sharedPrefsUtils.setStringPreference("PREF_CITY", CUSTOMER.get("city").toString());
            }
            if (CUSTOMER.has("sequence")) {
                sharedPrefsUtils.setStringPreference("PREF_SEQUENCE", CUSTOMER.get("sequence").toString());
            }
            //Restoring missing zone, day, city and sequence from saved preferences
            if (!CUSTOMER.has("zone")) {
                String zone = sharedPrefsUtils.getStringPreference("PREF_ZONE");
                if (zone != null && !zone.isEmpty()) {
                    CUSTOMER.put("zone", zone);
                } else {
                    CUSTOMER.put("zone", "");
                }

            }
            if (!CUSTOMER.has("day")) {
                String day = sharedPrefsUtils.getStringPreference("PREF_DAY");
                if (day != null && !day.isEmpty()) {
                    CUSTOMER.put("day", day);
                }
            }

            if (!CUSTOMER.has("city")) {
                String city = sharedPrefsUtils.getStringPreference("PREF_CITY");
                if (city != null && !city.isEmpty()) {
                    CUSTOMER.put("city", city);
                }
            }

            if (!CUSTOMER.has("sequence")) {
                String sequence = sharedPrefsUtils.getStringPreference("PREF_SEQUENCE");
                if (sequence != null && !sequence.isEmpty()) {
                    CUSTOMER.put("sequence", sequence);
                }
            }
            //Checking network connectivity
            if (Support.CheckConnectivity()) {
                // Blocks returning to the main screen while the request is open; every reply path
                // and the reply catch clear it again.
                Intermediate.blockReturn = true;
                // The report text is posted under the parameter name "report"; the first listener
                // handles replies and the second handles transport errors.
                Support.ServerPOST("report", new String[]{"report"}, new String[]{DATA}, new ResponseListener() {
                    @Override
                    public void Response(String RESPONSE) {
                        try {
                            if (!MAIN)
                                HideLoader();
                            //Allowing return to main
                            Intermediate.blockReturn = false;
                            //Checking response emptiness
                            if (!Support.IsEmptyText(RESPONSE)) {
                                //Parsing received JSON text and converting to object
                                JSONObject response = new JSONObject(RESPONSE);
                                //Displaying received response
                                Support.Log("Response:", RESPONSE);
                                //Checking success
                                if (response.getInt("status") == 1) {
                                    //Adding customer to logs file
                                    AddToLog(CUSTOMER, 1);
                                    //setting current customer status to completed
                                    CUSTOMER.put("status", 1);
                                    //Checking caller
                                    if (MAIN) {
                                        // Example: with a total of 3, the first two acceptances
                                        // only count, and the third calls onComplete and hides the
                                        // loader.
                                        localReportsCounter++;
                                        //Checking completion
                                        if (localReportsCounter >= localReportsTotal) {
                                            if (sendAllListener != null) {
                                                sendAllListener.onComplete();
                                            }
                                            HideLoader(true);
                                        }
                                    }
                                    //برضو في حالة إرسال تقرير واحد فقط
                                    else {
                                        EndReport();
                                        if (sendAllListener != null) {
                                            sendAllListener.onComplete();
                                        }
                                    }
                                }
                                //In case error occurred from server
                                else {

                                    if (sendAllListener != null) {
                                        sendAllListener.onError(Support.SwitchString(Support.english, "Report Rejected From Server\nPlease try again later", "تم رفض البيانات من السيرفر\nيرجى المحاولة لاحقا"));
                                    }
                                    //In case of sending one report but was rejected by server
                                    if (MAIN && localReportsTotal == 1) {
                                        HideLoader(true);
                                    }
                                }
                            }
                            //لو مريجعش أي رد
                            else {
                                if (sendAllListener != null) {
                                    sendAllListener.onError(Support.SwitchString(Support.english, "Server Did Not Respond\nPlease try again later", "لا توجد إستجابة السيرفر\nيرجى المحاولة لاحقا"));
                                }
                                //لو لسه المعاملة لواحدة أو مش مكتملة المعاملات
                                if (MAIN && localReportsTotal == 1) {
                                    HideLoader(true);
                                }
                            }
                        } catch (Exception EXCEPTION) {
                            Support.Log("Report Transmission Reply Failed: ", EXCEPTION.toString());
                            Support.Alert(Support.SwitchString(Support.english, "Report Submission Failed\nPlease try again later", "فشلت عملية تلقي الإستجابة\nيرجى المحاولة لاحقا"));
                            // On a reply that cannot be parsed, a single-report batch still
                            // reports completion and hides the loader.
                            if (MAIN && localReportsTotal == 1) {
                                if (sendAllListener != null) {
                                    sendAllListener.onComplete();
                                }
                                HideLoader(true);
                            }
                            Intermediate.blockReturn = false;
                        }
                    }
                }, new ResponseListener() {
                    @Override
                    public void Response(String RESPONSE) {
                        try {
                            if (!MAIN) HideLoader();
                            sendAllListener.onError(Support.english ? "Report Transmission Failed from Server\nPlease try again later\n\n" + RESPONSE : "فشلت عملية إرسال البيانات من السيرفر\nيرجى المحاولة لاحقا");
                        } catch (Exception EXCEPTION) {
                            Support.Log("Volley Error Capture Failed: ", EXCEPTION.toString());
                            sendAllListener.onError(Support.english ? "A Communication Error has Occurred\nPlease try again later" + RESPONSE : "حصل خطئ خلال عملية الإتصال\nيرجى المحاولة لاحقا");
                        }
                    }
                });
            }
            //لو مفيش إتصال بالإنترنت
            else {
                // With no connection nothing is posted and the failure goes straight to the
                // listener.
                sendAllListener.onError(Support.SwitchString(Support.english, "No Internet Connection\nPlease try again later", "لا يوجد إتصال بشبكة الإنترنت\nيرجى المحاولة لاحقا"));
                HideLoader();
            }

        } catch (Exception EXCEPTION) {
            Support.Log("Report Transmission Failed: ", EXCEPTION.toString());
            sendAllListener.onError(Support.SwitchString(Support.english, "Failed to Send Report\nPlease Check your Internet Connection and try again", "فشلت عملية إرسال البيانات\nيرجى التأكد من الإتصال بشبكة الإنترنت والمحاولة مجددا"));
            HideLoader();
        }
    }

    /**
     * Reads the outbox file for CUSTOMER and sends it through sendSingleReport; when the file is
     * missing or empty, onError is called without showWait, so the caller's loader is not touched.
     */
    public static void SendLocalReport(JSONObject CUSTOMER, NetworkInterface networkInterface) {
        //Reading local report
        String report = FileManager.Read(GenerateReportName(CUSTOMER), Intermediate.reportsDirectory);
        //Checking emptiness
        if (Support.IsEmptyText(report)) {
            networkInterface.onError(Support.SwitchString(Support.english, "Unable to Send Local Report\nPlease try again later", "فشلت عملية إرسال الملف من الجهاز\nيرجى المحاولة لاحقا"));
        } else sendSingleReport(CUSTOMER, report, networkInterface);
    }

    /**
     * Result callback for SendReport: onError receives text meant to be shown to the user.
     */
    public interface SendAllListener {
        void onError(String message);

        void onComplete();
    }

    /**
     * Sends the outbox file of each listed customer one after another and reports a single
     * outcome. An empty list completes at once, and customers with no stored report are skipped,
     * so if all are skipped the empty chain still completes. showWait(true) is not called here,
     * but showWait(false) always precedes the result.
     */
    public static void sendAllReports(NetworkInterface networkInterface, List<JSONObject> customers) {
        if (customers.isEmpty()) {
            networkInterface.onComplete();
            return;
        }
        List<Completable> completables = new ArrayList<>();
        for (JSONObject customer : customers) {
            String report = FileManager.Read(GenerateReportName(customer), Intermediate.reportsDirectory);
            if (!Support.IsEmptyText(report)) {
                completables.add(NetworkUtils.sendReportCompletable(customer, report));
            }
        }
        // concat subscribes to each send only after the previous one completes, and the first
        // error ends the chain, so later reports in the list are not sent.
        Completable.concat(completables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        networkInterface.showWait(false);
                        networkInterface.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        networkInterface.showWait(false);
                        networkInterface.onError(e.getMessage());
                    }
                });
    }

    /**
     * Uses the in-memory current customer.
     */
    private static String GenerateReportName() {
        return GenerateReportName(null);
    }

    /**
     * Builds "customer-" plus the customer number, e.g. "customer-123"; a null CUSTOMER means
     * Intermediate.customer, and a missing customer_number logs the failure and returns "".
     */
    public static String GenerateReportName(JSONObject CUSTOMER) {
        String result = "";
        JSONObject object = (CUSTOMER == null) ? Intermediate.customer : CUSTOMER;
        try {
            result = "customer-" + object.getString("customer_number");
        } catch (Exception EXCEPTION) {
            Support.Log("Report Name Generation Failed: ", EXCEPTION.toString());
        }
        return result;
    }

    /**
     * Both flags are set before finish() so that the screen returned to can tell that the form
     * closed after a report.
     */
    private static void EndReport() {
        Intermediate.returning = Intermediate.returnToMain = true;
        Support.activity.finish();
    }

    /**
     * Appends an entry {id, primary_key, status} to the logs array file on every call, so repeated
     * sends of one customer add repeated entries. It then appends CUSTOMER to
     * Intermediate.customers and rewrites the customers file when no entry has the same
     * customer_number, and finally sets CUSTOMER's status. A customer without an id or
     * customer_number throws at the first getString; the catch only logs, so nothing is written
     * and the status is left unchanged.
     */
    private static void AddToLog(JSONObject CUSTOMER, int STATUS) {
        try {
            JSONArray group;
            //Reading Log file
            String logs = FileManager.Read("logs", Intermediate.dataDirectory);
            //In case the file is not empty
            if (!Support.IsEmptyText(logs)) group = new JSONArray(logs);
                //If empty
            else group = new JSONArray();
            //Generating customer object with status
            JSONObject customerStatus = new JSONObject();
            customerStatus.put("id", CUSTOMER.getString("customer_number"));
            customerStatus.put("primary_key", CUSTOMER.getString("id"));
            customerStatus.put("status", STATUS);
            //Adding
            group.put(customerStatus);
            //Saving back file
            FileManager.Write("logs", Intermediate.dataDirectory, group.toString());
            //Adding customer object to customers file, in case not already existing
            //Checking customers array availability
            if (Intermediate.customers != null) {
                //Searching for current customer
                boolean found = false;//عموما الحالة بداية على ان العميل مش موجود
                // Matches on customer_number only; an entry that is found is left as it is, and
                // its status is not changed here.
                JSONArray jsonArray = Intermediate.customers;//دي ملف الاكس جيسون للعملاء بتاعت الداتا بيز
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);//بيجيب داتا العميل دلوقتي من اكس جيسون
                    if (object.has("customer_number") && object.getString("customer_number").equals(CUSTOMER.getString("customer_number")))
                    {
                        found = true;//!مهم دي بس بتعمل تحديث للحالة ان العميل اللي عايز تضيفه موجود !مهم
                        //In case current customer was found - we don't care about new customer status
                        break;
                    }
                }
                //In case customer was not found
                if (!found) {
                    // put at index length() appends to the end of the array.
                    Intermediate.customers.put(Intermediate.customers.length(), CUSTOMER);
                    //Saving updated data back to customers file
                    FileManager.Write("customers", Intermediate.dataDirectory, Intermediate.customers.toString());
                }
            }

            //Updating current customer status
            CUSTOMER.put("status", STATUS);
        } catch (Exception EXCEPTION) {
            Support.Log("Status Update Failed: ", EXCEPTION.toString());
        }
    }

    /**
     * Returns the index of the first page, from index 2 onward, whose type is one of TYPES, or -1
     * when none matches; indices 0 and 1 are never checked. Example: page types [a, b, 5, 7] with
     * TYPES {7} give 3.
     */
    private static int ContainsTypes(int[] TYPES) {
        int position = -1;
        boolean found = false;
        for (int i = 2, pagesSize = pages.size(); i < pagesSize && !found; i++) {
            FormIdentifier page = pages.get(i);
            for (int y = 0; y < TYPES.length && !found; y++) {
                if (page.type == TYPES[y]) found = true;
            }
            if (found) position = i;
        }
        return position;
    }

    /**
     * Same delayed fade-out as the one-argument form, with MAIN false.
     */
    private static void HideLoader() {
        HideLoader(false);
    }

    /**
     * Waits Animator.normalDuration on a Timer thread and then fades the loader out over
     * quickDuration; a failure of the fade is only logged.
     */
    private static void HideLoader(boolean MAIN) {
        //Starting timer
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    //إخفاء شريط التحميل
                    Animator.FadeOut(Form.loader, Animator.quickDuration);
                } catch (Exception EXCEPTION) {
                    Support.Log("Form Loader Hide Failed: ", EXCEPTION.toString());
                }
            }
        }, Animator.normalDuration);
    }
}
