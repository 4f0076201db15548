/*
 * Wraps server calls in RxJava Completables that send a visit report, refresh the customer list,
 * and post or fetch checkpoint visits. Each one merges the reply into the shared Intermediate
 * state and into the JSON files in Intermediate.dataDirectory. Nothing runs until subscription;
 * the work happens inside subscribe, and most completion or error signals come from the listeners
 * handed to Support.ServerPOST. The customers, locations and logs files are read and rewritten
 * whole as JSON text, so a later call sees what an earlier one stored. Zone, day, city and
 * sequence values are kept in SharedPrefsUtils so that a later new customer can take the last
 * values seen.
 */
package com.ralvatec.lays;

import android.util.Log;

import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.ResponseListener;
import com.ralvatec.lays.Library.Support;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class NetworkUtils {

    /**
     * Returns a Completable that, on subscribe, records the customer's placement fields and posts
     * the report text. The customer object is changed in place, both before the post and after an
     * accepted reply.
     */
    public static Completable sendReportCompletable(final JSONObject customer, final String report) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter e) {
                try {

                    // The preferences are built from Support.context, so that context has to be
                    // set before subscription.
                    SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(Support.context);

                    // Each field present on the customer overwrites its stored preference, so the
                    // last reported customer's values become the defaults. Values are stored
                    // through toString, so a number 3 is kept as "3".
                    if (customer.has("zone")) {
                        sharedPrefsUtils.setStringPreference("PREF_ZONE", customer.get("zone").toString());
                    }
                    if (customer.has("day")) {
                        sharedPrefsUtils.setStringPreference("PREF_DAY", customer.get("day").toString());
                    }
                    if (customer.has("city")) {
                        sharedPrefsUtils.setStringPreference("PREF_CITY", customer.get("city").toString());
                    }
                    if (customer.has("sequence")) {
                        sharedPrefsUtils.setStringPreference("PREF_SEQUENCE", customer.get("sequence").toString());
                    }

                    // Only for a new customer, a missing zone or city is filled from the
                    // preferences. A missing or empty stored zone becomes an empty zone, while
                    // city is added only when one is stored, so that key can stay absent.
                    if (customer.has("is_new")) {

                        if (!customer.has("zone")) {
                            String zone = sharedPrefsUtils.getStringPreference("PREF_ZONE");
                            if (zone != null && !zone.isEmpty()) {
                                customer.put("zone", zone);
                            } else {
                                customer.put("zone", "");
                            }
                        }

                        if (!customer.has("city")) {
                            String city = sharedPrefsUtils.getStringPreference("PREF_CITY");
                            if (city != null && !city.isEmpty()) {
                                customer.put("city", city);
                            }
                        }

                    }

                } catch (JSONException error) {
                    e.onError(error);
                }

                // Only the report string is posted, under the key "report". The customer object is
                // used only for the local log after a success.
                Support.ServerPOST("report", new String[]{"report"}, new String[]{report}, new ResponseListener() {
                    @Override
                    public void Response(String response) {

                        Log.d("NetworkUtils", "ServerPOST: " + response);

                        try {

                            // The flag is cleared on every reply before parsing, and again in the
                            // catch below, so a failed parse also clears it.
                            Intermediate.blockReturn = false;
                            // An empty reply is an error. Otherwise the body must be JSON with an
                            // integer status, where 1 means accepted; any other value, e.g. 0,
                            // gives an error whose English text ends with "status : 0".
                            if (!Support.IsEmptyText(response)) {

                                JSONObject result = new JSONObject(response);
                                if (result.getInt("status") == 1) {

                                    // The log entry and the customers file are written before
                                    // onComplete, so subscribers see the files already updated.
                                    AddToLog(customer, 1);
                                    customer.put("status", 1);

                                    e.onComplete();

                                } else {
                                    e.onError(new Throwable(Support.SwitchString(Support.english, "Report Rejected From Server" + "\nPlease try again later" + ", status : " + result.getInt("status"), "تم رفض البيانات من السيرفر" + "\nيرجى المحاولة لاحقا")));
                                }
                            } else {
                                e.onError(new Throwable(Support.SwitchString(Support.english, "Server Did Not Respond" + "\nPlease try again later", "لا توجد إستجابة السيرفر" + "\nيرجى المحاولة لاحقا")));
                            }

                        } catch (Exception exception) {
                            // Parse failures, such as a non-JSON body or a missing status key, log
                            // the error, show an alert and fail the Completable with the exception
                            // message.
                            Support.Log("Report Transmission Reply Failed: ", exception.toString());
                            Support.Alert(Support.SwitchString(Support.english, "Report Submission Failed\nPlease try again later", "فشلت عملية تلقي الإستجابة\nيرجى المحاولة لاحقا"));
                            Intermediate.blockReturn = false;
                            e.onError(new Throwable(exception.getMessage()));
                        }
                    }
                }, new ResponseListener() {
                    @Override
                    public void Response(String error) {
                        try {
                            // The English message appends the server's error text after a blank
                            // line; the other language's message leaves it out.
                            if (Support.english) {
                                error = "Report Transmission Failed from Server\nPlease try again later\n\n" + error;
                            } else {
                                error = "فشلت عملية إرسال البيانات من السيرفر\nيرجى المحاولة لاحقا";
                            }
                            e.onError(new Throwable(error));
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends an entry with customer_number, id and status to the logs file. It then adds the
     * customer to Intermediate.customers and the customers file if no entry with that
     * customer_number is there yet. Any failure, such as a missing customer_number or id, is only
     * logged, so the report still completes.
     */
    private static void AddToLog(JSONObject customer, int status) {

        try {

            String logs = FileManager.Read("logs", Intermediate.dataDirectory);
            JSONArray array;
            // An empty logs file starts a new array; the whole file is rewritten with the new
            // entry at the end.
            if (!Support.IsEmptyText(logs)) {
                array = new JSONArray(logs);
            } else {
                array = new JSONArray();
            }

            JSONObject entry = new JSONObject();
            entry.put("id", customer.getString("customer_number"));
            entry.put("primary_key", customer.getString("id"));
            entry.put("status", status);    // documenting status

            array.put(entry);
            FileManager.Write("logs", Intermediate.dataDirectory, array.toString());

            // When no list is loaded, the customer is logged but added to no list and no customers
            // file is written.
            if (Intermediate.customers != null) {
                boolean found = false;
                JSONArray customers = Intermediate.customers;
                for (int i = 0; i < customers.length(); i++) {
                    JSONObject temp = customers.getJSONObject(i);
                    if (temp.has("customer_number") && temp.getString("customer_number").equals(customer.getString("customer_number"))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Putting at index length() appends. The customers file is rewritten only when
                    // something was added.
                    Intermediate.customers.put(Intermediate.customers.length(), customer);
                    FileManager.Write("customers", Intermediate.dataDirectory, Intermediate.customers.toString());
                }
            }

            customer.put("status", status);

        } catch (Exception exception) {
            Support.Log("Status Update Failed: ", exception.toString());
        }
    }
    //syncing CustomerList

    public static Completable syncCustomersCompletable() {
        // Requests the customer list for Intermediate.udid. On status 1 it trims stored locations
        // to visit entries, merges locally created customers in, and replaces both the customers
        // file and Intermediate.customers.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter e) {
                try {


                    // The in-memory list is replaced only by a successful reply; on a failure the
                    // list already loaded stays.
                    Support.ServerPOST("customers", new String[]{"udid"}, new String[]{Intermediate.udid}, new ResponseListener() {
                        @Override
                        public void Response(String response) {

                            try {

                                if (!Support.IsEmptyText(response)) {

                                    JSONObject result = new JSONObject(response);
                                    // meta is cleared for any parsable reply, before its status is
                                    // checked.
                                    Intermediate.meta = null;
                                    if (result.getInt("status") == 1) {

                                        Support.Log("CUSTOMERS", result.toString());
                                        JSONArray customers = result.getJSONArray("data");
                                        // keep only stored locations with source visit
                                        JSONArray visitLocations = new JSONArray();
                                        String storedLocations = FileManager.Read("locations", Intermediate.dataDirectory);

                                        if (!storedLocations.isEmpty()) {
                                            JSONArray storedLocationsArray = new JSONArray(storedLocations);

                                            for (int i = 0; i < storedLocationsArray.length(); i++) {
                                                // A stored location without a source key throws
                                                // here, which fails the whole sync through the catch
                                                // below with the connection message.
                                                if (storedLocationsArray.getJSONObject(i).get("source").toString().equalsIgnoreCase("visit")) {
                                                    visitLocations.put(storedLocationsArray.getJSONObject(i));
                                                }
                                            }
                                        }

                                        // When no stored entry is a visit, the locations file and
                                        // Intermediate.locations are left as they were rather than
                                        // emptied.
                                        if (visitLocations.length() > 0) {
                                            Intermediate.locations = visitLocations;
                                            FileManager.Write("locations", Intermediate.dataDirectory, Intermediate.locations.toString());
                                        }
                                        String customerLocal = FileManager.Read("customers", Intermediate.dataDirectory);
                                        if (!customerLocal.isEmpty()) {
                                            JSONArray dataLocal = new JSONArray(customerLocal);
                                            for (int i = 0; i < dataLocal.length(); i++) {
                                                JSONObject local = dataLocal.getJSONObject(i);


                                                // A local entry is kept only when all of these hold:
                                                // it has a source other than Checkpoint (case
                                                // ignored), it carries is_new, the server list has
                                                // no entry with its id, and its status is 1. For
                                                // example, a new customer with status 1 whose id the
                                                // server does not return yet stays in the list.
                                                if (local.has("source") && !local.get("source").toString().equalsIgnoreCase("Checkpoint") && local.has("is_new")) {

                                                    String localId = local.getString("id");
                                                    boolean found = false;
                                                    for (int j = 0; j < customers.length(); j++) {
                                                        JSONObject remote = customers.getJSONObject(j);
                                                        if (remote.getString("id").equals(localId)) {
                                                            found = true;

                                                        }
                                                    }
                                                    // getInt throws when status is missing, which fails
                                                    // the sync through the catch below.
                                                    if (!found && local.getInt("status") == 1) {
                                                        customers.put(customers.length(), local);
                                                    }
                                                }
                                            }
                                        }
                                        // The merged list is written to the file before it
                                        // replaces Intermediate.customers.
                                        FileManager.Write("customers", Intermediate.dataDirectory, customers.toString());

                                        Intermediate.customers = customers;
                                        e.onComplete();

                                    } else {
                                        e.onError(new Throwable(Support.SwitchString(Support.english, "An error has occurred", "حدث خطأ")));
                                    }

                                } else {
                                    if (Support.english) {
                                        e.onError(new Throwable("Failed to Reach Server"));
                                    } else {
                                        e.onError(new Throwable("فشلت عملية التواصل مع السيرفر"));
                                    }
                                }
                                e.onComplete();

                            } catch (Exception exception) {

                                // Any JSON failure, whether in the reply or in a local file, ends
                                // with the same connection message.
                                Support.Log("Login Failed: ", exception.toString());
                                e.onError(new Throwable(Support.SwitchString(Support.english, "Cannot Connect", "فشلت عملية التواصل")));
                            }
                        }
                    }, new ResponseListener() {
                        @Override
                        public void Response(String error) {

                            // The error text from the server call is dropped in favour of a fixed
                            // message.
                            e.onError(new Throwable(Support.SwitchString(Support.english, "Cannot Connect", "فشلت عملية التواصل")));
                        }
                    });
                } catch (Exception ee) {
                    // Only exceptions thrown while issuing the request land here; failures inside
                    // the listeners are handled there.
                    if (Support.english) {
                        e.onError(new Throwable("Customer List Data Acquisition Failed"));
                    } else {
                        e.onError(new Throwable("فشلت عملية الحصول على لائحة العملاء"));
                    }
                }
            }
        });
    }

    //post checkpoint
    public static Completable postCheckpoint(String[] params, long id) {
        // Posts params matched by position to the seven keys lat, long, udid, city, zone, date,
        // time. The reply's data object is turned into a visit location and stored in
        // Intermediate.locations and the locations file.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {

                Support.ServerPOST("checkpoint/visit", new String[]{"lat", "long", "udid", "city", "zone", "date", "time"}, params, new ResponseListener() {
                    @Override
                    public void Response(String response) {
                        super.Response(response);
                        try {
                            JSONObject result = new JSONObject(response);
                            // The reply's data must hold tablet_lat and tablet_long. They are
                            // copied to latitude and longitude and source is set to visit, the
                            // same shape getCheckpointsCompletable builds.
                            JSONObject data = result.getJSONObject("data");
                            if (Intermediate.locations != null) {
                                // With an id, the location whose id text equals it is replaced in
                                // place; e.g. id 42 matches an entry whose id is 42 or "42". If
                                // none matches, nothing is added, but the file is still rewritten.
                                // An id of -1 appends instead.
                                if (id != -1) {
                                    for (int i = 0; i < Intermediate.locations.length(); i++) {
                                        JSONObject location = Intermediate.locations.getJSONObject(i);
                                        String locationId = location.get("id").toString();
                                        if (locationId.equals("" + id)) {
                                            data.put("latitude", data.get("tablet_lat"));
                                            data.put("longitude", data.get("tablet_long"));
                                            data.put("source", "visit");
                                            Intermediate.locations.put(i, data);
                                            break;
                                        }

                                    }
                                } else {
                                    data.put("latitude", data.get("tablet_lat"));
                                    data.put("longitude", data.get("tablet_long"));
                                    data.put("source", "visit");
                                    Intermediate.locations.put(Intermediate.locations.length(), data);
                                }
                                FileManager.Write("locations", Intermediate.dataDirectory, Intermediate.locations.toString());

                            } else {
                                // With no locations loaded, the reply starts a new one-entry list,
                                // which replaces the file.
                                data.put("latitude", data.get("tablet_lat"));
                                data.put("longitude", data.get("tablet_long"));
                                data.put("source", "visit");
                                JSONArray array = new JSONArray();
                                array.put(data);
                                Intermediate.locations = array;
                                FileManager.Write("locations", Intermediate.dataDirectory, Intermediate.locations.toString());

                            }
                            emitter.onComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Throwable(Support.SwitchString(Support.english, "An error has occurred", "حدث خطأ")));
                        }

                    }
                }, new ResponseListener() {
                    @Override
                    public void Response(String error) {

                        Support.Log("checkpont Failed: ", error);
                        emitter.onError(new Throwable(Support.SwitchString(Support.english, "Failed to Connect to Server", "فشلت عملية التواصل مع السيرفر")));

                    }
                });
            }
        });

    }

    //get Checkpoints
    public static Completable getCheckpointsCompletable() {
        // Fetches confirmed visits for Intermediate.udid and builds Intermediate.locations from
        // them, then from new entries in the checkpoints file, then from new entries in the
        // locations file, and rewrites the locations file.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter e) {
                Support.ServerPOST("checkpoint/visitconfirmation", new String[]{"udid"}, new String[]{Intermediate.udid}, new ResponseListener() {
                    @Override
                    public void Response(String response) {
                        super.Response(response);
                        if (!Support.IsEmptyText(response)) {

                            try {
                                JSONObject result = new JSONObject(response);
                                if (result.getInt("status") == 1) {

                                    JSONArray data = result.getJSONArray("data");

                                    // Every server entry gets source visit and latitude and
                                    // longitude copied from tablet_lat and tablet_long; a missing
                                    // key throws and fails with the general message.
                                    for (int i = 0; i < data.length(); i++) {
                                        data.getJSONObject(i).put("source", "visit");
                                        data.getJSONObject(i).put("latitude", data.getJSONObject(i).get("tablet_lat"));
                                        data.getJSONObject(i).put("longitude", data.getJSONObject(i).get("tablet_long"));

                                    }
                                    // Stored entries are appended only when no entry with the
                                    // same id is there yet, so fetching again adds no copies.
                                    Set<String> ids = new HashSet<>();
                                    // Server ids go into the set first, so a server entry wins
                                    // over a stored entry with the same id. Entries without an id
                                    // share one key, so only the first of them is kept.
                                    for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).optString("id"));
                                    String checkpointsLocal = FileManager.Read("checkpoints", Intermediate.dataDirectory);

                                    if (!checkpointsLocal.isEmpty()) {
                                        JSONArray checkpoints = new JSONArray(checkpointsLocal);
                                        for (int i = 0; i < checkpoints.length(); i++) {
                                            if (ids.add(checkpoints.getJSONObject(i).optString("id"))) data.put(checkpoints.getJSONObject(i));
                                        }
                                    }


                                    // Locations are merged after checkpoints, so a checkpoint
                                    // entry wins over a stored location with the same id.
                                    String locationsLocal = FileManager.Read("locations", Intermediate.dataDirectory);
                                    if (!locationsLocal.isEmpty()) {
                                        JSONArray dataLocal = new JSONArray(locationsLocal);
                                        for (int i = 0; i < dataLocal.length(); i++) {
                                            if (ids.add(dataLocal.getJSONObject(i).optString("id"))) data.put(dataLocal.getJSONObject(i));
                                        }

                                    }
                                    // The merged array replaces both the in-memory and the stored
                                    // locations; e.g. 3 server visits plus 2 stored entries with
                                    // new ids give 5 entries.
                                    Intermediate.locations = data;
                                    FileManager.Write("locations", Intermediate.dataDirectory, Intermediate.locations.toString());
                                    e.onComplete();

                                } else {
                                    if (Support.english) {
                                        e.onError(new Throwable("An error has occurred"));
                                    } else {
                                        e.onError(new Throwable("حدث خطأ"));
                                    }
                                }

                            } catch (JSONException exception) {
                                if (Support.english) {
                                    e.onError(new Throwable("An error has occurred"));
                                } else {
                                    e.onError(new Throwable("حدث خطأ"));
                                }
                            }
                        } else {
                            if (Support.english) {
                                e.onError(new Throwable("Failed to Reach Server"));
                            } else {
                                e.onError(new Throwable("فشلت عملية التواصل مع السيرفر"));
                            }
                        }

                    }
                }, new ResponseListener() {
                    @Override
                    public void Response(String error) {

                        // The failure text is passed on unchanged as the error message.
                        e.onError(new Throwable(error));
                    }
                });
            }
        });
    }
}
