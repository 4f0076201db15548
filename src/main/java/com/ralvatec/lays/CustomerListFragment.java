/*
 * Shows the customer records in Intermediate.customers as a searchable, filterable list and offers
 * per-customer actions and batch uploads. queryCustomersSingle runs on the computation scheduler.
 * It overlays each customer's latest status from the "logs" file onto both the Customer object and
 * the shared JSON array, applies the optional date/zone/sequence filter in map, and hands the
 * result to the adapter on the main thread. Tapping a row opens either a map dialog for checkpoint
 * entries or a status-dependent menu for form entries. Refresh, send-all and checkpoint posting
 * show the loader overlay while they work and reload the list on success; filter choices return
 * from FilterActivity and are reported to the host through CustomerInterface.
 */
package com.ralvatec.lays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvatec.lays.Library.Animator;
import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.Support;
import com.ralvatec.lays.models.Customer;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ralvatec.lays.Library.Animator.FadeIn;
import static com.ralvatec.lays.Library.Animator.FadeOut;
import static com.ralvatec.lays.Library.Animator.normalDuration;
import static com.ralvatec.lays.Library.Support.IsEmptyText;
import static com.ralvatec.lays.Library.Support.SwitchString;
import static com.ralvatec.lays.Library.Support.english;

public class CustomerListFragment extends Fragment implements CustomerListAdapter.CustomerListInterface, SearchView.OnQueryTextListener {
    /**
     * Key used both for the fragment argument and for the Intent extra sent to and read back from
     * FilterActivity, so all three places exchange the same HashMap.
     */
    public static final String EXTRA_FILTER = "EXTRA_FILTER";
    /**
     * Request code matched in onActivityResult; results with any other code are ignored.
     */
    private static final int REQUEST_FILTER = 999;
    private RecyclerView recyclerView;
    private CustomerListAdapter adapter;
    private static final String TAG = "CustomerListFragment";

    private ImageView refreshButton;
    private TextView sendAllButton;
    private TextView topLeftMessage;
    private ImageButton img_filter;
    private SearchView searchView;
    private RelativeLayout loader;
    private TextView txt_no_customer;
    /**
     * When true, queryCustomersSingle keeps only customers that pass every criterion in map; when
     * false, every parsed customer is listed. Set from the arguments in onCreate and recomputed in
     * filter().
     */
    public boolean isFilter;
    /**
     * Criteria keyed "date", "zone" and "sequence", each cast to String when read; a missing key
     * means that criterion is not checked. Replaced whole in onCreate and onActivityResult rather
     * than merged.
     */
    public HashMap<String, Object> map = new HashMap<>();
    /**
     * Set in onAttach only when the host context implements CustomerInterface; filter() calls it
     * directly.
     */
    private CustomerInterface customerInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so initRecycler can attach the same adapter
        // each time the view is built.
        adapter = new CustomerListAdapter(this);
        // Arguments are present when the fragment was built through newinstance, which stores both
        // keys read here.
        if (getArguments() != null) {
            isFilter = getArguments().getBoolean("filter");
            map = (HashMap<String, Object>) getArguments().getSerializable(EXTRA_FILTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        img_filter = view.findViewById(R.id.filter);
        searchView = view.findViewById(R.id.searchView);
        loader = view.findViewById(R.id.loader);
        txt_no_customer = view.findViewById(R.id.txt_no_customer);
        searchView.setOnQueryTextListener(this);
        topLeftMessage = view.findViewById(R.id.topLeftMessage);
        // Shows Intermediate.udid as a fixed label; it is not refreshed later.
        topLeftMessage.setText("UDID: " + Intermediate.udid);
        refreshButton = view.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
            }
        });
        sendAllButton = view.findViewById(R.id.sendAllButton);
        sendAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SendAll handles JSONException itself; this catch logs any other exception so
                    // a tap never propagates it.
                    SendAll();
                } catch (Exception e) {
                    Support.Log("Send-All Failed: ", e.toString());
                }
            }
        });

        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current map goes out as the extra, and the result comes back under the same
                // key to onActivityResult.
                startActivityForResult(new Intent(getContext(), FilterActivity.class)
                        .putExtra(EXTRA_FILTER, map), REQUEST_FILTER);
            }
        });

        // Sets the filter icon from the isFilter value read in onCreate, before the user changes
        // anything.
        updateFilter();
    }

    /**
     * Runs the customer sync and then the checkpoint fetch on the io scheduler; the second only
     * starts after the first completes. On success the loader hides and the list is rebuilt from
     * Intermediate.customers; on failure the loader hides, the message is alerted and the list is
     * left as it was.
     */
    private void sync()
    {
        Animator.FadeIn(loader, Animator.normalDuration);
        NetworkUtils.syncCustomersCompletable()
            .subscribeOn(Schedulers.io())
            .andThen(NetworkUtils.getCheckpointsCompletable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CompletableObserver()
            {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onComplete()
                {
                    Animator.FadeOut(loader, Animator.normalDuration);
                    queryCustomers();
                }

                @Override
                public void onError(Throwable e)
                {
                    Animator.FadeOut(loader, Animator.normalDuration);
                    Support.Alert(e.getMessage());
                }
            });
    }

    /**
     * LinearLayoutManager gives a single vertical column; the adapter is the one made in onCreate.
     */
    private void initRecycler(View view)
    {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Subscribes to queryCustomersSingle and switches to the main thread before touching views. An
     * empty result shows the no-customer text but is still passed to the adapter, and a failure
     * only raises a toast, leaving the shown items unchanged.
     */
    private void queryCustomers()
    {
        queryCustomersSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<List<Customer>>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onSuccess(List<Customer> customerList) {
                if(customerList.isEmpty()){
                    txt_no_customer.setVisibility(View.VISIBLE);
                }else {
                    txt_no_customer.setVisibility(View.GONE);
                }
                adapter.addItems(customerList);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the displayed list on the computation scheduler. Logs are scanned from last to first,
     * so the newest entry for a customer wins. Example: logs [{primary_key "7", status 1},
     * {primary_key "7", status 2}] gives customer 7 status 2, because j starts at 1 and the flag
     * stops the scan there.
     */
    private Single<List<Customer>> queryCustomersSingle()
    {
        return Single.create(new SingleOnSubscribe<List<Customer>>()
        {
            @Override
            public void subscribe(SingleEmitter<List<Customer>> emitter) throws Exception
            {
                List<Customer> customerList = new ArrayList<>();

                // Get Local Customer Logs to Update Display
                String localLogs = FileManager.Read("logs", Intermediate.dataDirectory);
                JSONArray logs = new JSONArray();
                // An empty or unreadable logs file leaves logs as an empty array, so every
                // customer keeps the status stored in its own JSON.
                if (!IsEmptyText(localLogs)) {
                    try {
                        logs = new JSONArray(localLogs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Support.Log("Failed to Extract Logs: ", e.toString());
                    }
                }

                int customerCount = Intermediate.customers.length();
                // Index of the last log entry; with no logs it is -1, so the inner loop never
                // runs.
                int logCount = logs.length() - 1;
                for (int i = 0; i < customerCount; i++) {
                    JSONObject current;
                    try {
                        current = Intermediate.customers.getJSONObject(i);
                        Customer customer = new Gson().fromJson(current.toString(), Customer.class);

                        // If Customer has Existing Logs, Change the Status Accordingly
                        String key = customer.getId() + "";
                        boolean flag = false;
                        for (int j = logCount; j >= 0; j--) {
                            if (flag) {
                                break;
                            }
                            JSONObject currentLog = logs.getJSONObject(j);
                            if (currentLog.getString("primary_key").equals(key)) {
                                customer.setStatus(currentLog.getInt("status"));
                                // Update JSON Elements As Well
                                current.put("status", currentLog.getInt("status"));
                                Intermediate.customers.put(i, current);
                                // Break Inner Loop
                                flag = true;
                            }
                        }

                        // Each criterion passes when absent, and the present ones are compared
                        // case-insensitively. Example: map {"zone": "north"} keeps a customer
                        // whose zone is "North". Because equalsIgnoreCase returns false for a null
                        // argument, a set date or zone filter drops customers whose day or zone is
                        // null.
                        if (isFilter) {
                            String dateFilter=null;
                            String zoneFilter=null;
                            String sequenceFilter=null;

                            if (map.containsKey("date")) {
                                dateFilter=(String)map.get("date");
                            }
                            if (map.containsKey("zone")) {
                                zoneFilter=(String)map.get("zone");
                            }
                            if (map.containsKey("sequence")) {
                                sequenceFilter=(String)map.get("sequence");
                            }

                            boolean date=true;
                            boolean zone=true;
                            boolean sequence=true;

                            if (dateFilter != null) {
                                if (!dateFilter.equalsIgnoreCase(customer.getDay())) {
                                    date= false;
                                }
                            }
                            if (zoneFilter!=null) {
                                if (!zoneFilter.equalsIgnoreCase(customer.getZone())) {
                                    zone= false;
                                }
                            }
                            if (sequenceFilter!=null) {
                                // A customer with no sequence passes a sequence filter, unlike the
                                // date and zone checks.
                                if (customer.getSequence()!=null) {
                                    if (!sequenceFilter.equalsIgnoreCase(customer.getSequence())) {
                                        sequence= false;
                                    }
                                }
                            }
                            if (date&&zone&&sequence) {
                                customerList.add(customer);
                            }

                        }else {
                            customerList.add(customer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Support.Log("Failed to Extract Logs: ", e.toString());
                    }
                }

                // Always emits, possibly an empty list; errors inside the loop never reach the
                // emitter.
                emitter.onSuccess(customerList);
            }
        })
        .subscribeOn(Schedulers.computation());
    }

    @Override
    public void onCustomerClick(final Customer customer, int index)
    {
        try {
            // The index-based pick stands only if no entry's id matches; when one does, the id
            // search below replaces it. This matters when the tapped position comes from a
            // filtered or searched list. An index outside the array throws and is caught at the
            // end of the method.
            Intermediate.customer = Intermediate.customers.getJSONObject(index);
            for (int i = 0; i < Intermediate.customers.length(); i++) {
                JSONObject jObj = Intermediate.customers.getJSONObject(i);
                if (jObj.has("id") && jObj.getLong("id") == customer.getId()) {
                    Intermediate.customer = jObj;
                    break;
                }
            }

            if (Intermediate.customer == null)
                return;
            // Checkpoint entries get only a list of R.array.map items, and any choice opens the
            // same geo URI. Example: latitude "24.1", longitude "46.7" and name "Shop" give
            // "geo:24.1,46.7?q=24.1,46.7 (Shop)".
            if (Intermediate.customer.has("source") && Intermediate.customer.get("source").toString().equalsIgnoreCase("Checkpoint")){
                new MaterialDialog.Builder(getContext())
                        .title(customer.getCustomer_name())
                        .items(R.array.map)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                try {
                                    String latitude = Intermediate.customer.getString("latitude"),
                                            longitude = Intermediate.customer.getString("longitude");
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + " (" + Intermediate.customer.getString("customer_name") + ")"));
                                    startActivity(mapIntent);

                                } catch (Exception e) {
                                    Support.Log("Failed to Display Location: ", e.toString());
                                }
                            }
                        })
                        .show();
                return;
            }

            // Captured as a final local so the button listeners keep this customer even if
            // Intermediate.customer is reassigned by a later tap.
            final JSONObject customerObject = Intermediate.customer;

            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.customer_menu);
            if (Support.english) {
                dialog.setTitle("Customer");
            } else {
                dialog.setTitle("العميل");
            }

            TextView button1 = dialog.findViewById(R.id.button1);
            final TextView button2 = dialog.findViewById(R.id.button2);
            final TextView button3 = dialog.findViewById(R.id.button3);
            TextView button4 = dialog.findViewById(R.id.button4);
            TextView title = dialog.findViewById(R.id.title);
            if (customer.getCustomer_name() != null && !customer.getCustomer_name().isEmpty()) {
                title.setText(customer.getCustomer_name());
            }

            // The status comes from the log-overlaid Customer. 0 gives Form and Location. 1 gives
            // only Reset and Location. 2 adds Edit and Submit. Any other value adds Edit and
            // Re-Submit.
            int status = customer.getStatus();
            switch (status) {
                case 0:
                    //A New Local Form is To Be Deployed
                    if (Support.english) {
                        button1.setText("Form");
                    } else {
                        button1.setText("إستمارة");
                    }
                    // The loader fades in at once, while the form setup runs on the Timer's own
                    // thread after normalDuration milliseconds. The menu is dismissed without
                    // waiting for it.
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                FadeIn(loader, normalDuration);
                                new java.util.Timer().schedule(
                                        new java.util.TimerTask() {
                                            @Override
                                            public void run() {
                                                DataCenter.Prepare(null);
                                                FormManager.Initialize();
                                                FadeOut(loader, normalDuration);
                                            }
                                        }, normalDuration);
                                dialog.dismiss();
                            } catch (Exception e) {
                                Support.Log("Form Initialization Failed: ", e.toString());
                            }
                        }
                    });

                    if (Support.english) {
                        button2.setText("Location");
                    } else {
                        button2.setText("الموقع");
                    }
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowLocation(dialog);
                        }
                    });

                    // Hiding buttons 3 and 4 leaves a two-button menu for new customers.
                    button3.setVisibility(View.GONE);
                    button4.setVisibility(View.GONE);
                    break;
                default:
                    //Customer has an Existing Form
                    if (Support.english) {
                        button1.setText("Edit");
                    } else {
                        button1.setText("تعديل");
                    }
                    // For status 1, Edit and Submit are hidden, so only Reset (button2) and
                    // Location (button4) remain.
                    if (status == 1) {
                        // Hide Button for Completed Drafts & Reports
                        button1.setVisibility(View.GONE);
                        button3.setVisibility(View.GONE);
                    } else {
                        button3.setVisibility(View.VISIBLE);
                    }
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The report is found by the name DataCenter.GenerateReportName
                                // derives from this customer. An empty read shows the
                                // corrupted-data alert without showing the loader.
                                String data = FileManager.Read(DataCenter.GenerateReportName(customerObject), Intermediate.reportsDirectory);
                                if (!IsEmptyText(data)) {
                                    FadeIn(loader, normalDuration);
                                    new java.util.Timer().schedule(
                                            new java.util.TimerTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // A report that does not parse as JSON shows the
                                                        // load-failure alert.
                                                        DataCenter.Prepare(new JSONObject(data));
                                                        FormManager.Initialize();
                                                        FadeOut(loader, normalDuration);
                                                    } catch (Exception e) {
                                                        FadeOut(loader, normalDuration);
                                                        Support.Alert(Support.SwitchString(Support.english, "Failed to load the relevant data\nPlease try again later or deploy a backup", "فشلت عملية جلب المعلومات\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"));
                                                    }
                                                }
                                            }, normalDuration);
                                } else {
                                    Support.Alert(Support.SwitchString(Support.english, "Local Stored Data appears to be corrupted\nPlease try again later or deploy a backup",
                                            "إن السجلات المحفوظة على الجهاز غير صالحة للإستعمال\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"));
                                }
                                // Dismissed whether the report was scheduled for loading or the
                                // alert was shown.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Support.Log("Form Edit Failed: ", e.toString());
                                Support.Alert(Support.SwitchString(Support.english, "Failed to activate edit file\nPlease try again later or deploy a backup", "فشلت عملية إستخراج بيانات التعديل\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"));
                                dialog.dismiss();
                            }
                        }
                    });

                    // Reset takes the same path as the new-form button: Prepare(null) with no
                    // saved report data, then Initialize.
                    button2.setText(Support.SwitchString(Support.english, "Reset", "إعادة تعبئة"));
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FadeIn(loader, normalDuration);
                            new java.util.Timer().schedule(
                                    new java.util.TimerTask() {
                                        @Override
                                        public void run() {
                                            DataCenter.Prepare(null);
                                            FormManager.Initialize();
                                            FadeOut(loader, normalDuration);
                                        }
                                    }, normalDuration);
                            dialog.dismiss();
                        }
                    });

                    // Status 1 never reaches the user here because button3 was hidden above;
                    // statuses 3 and up get the Re-Submit label.
                    if (status == 2) {
                        //Form is complete but not yet sent
                        if (Support.english) {
                            button3.setText("Submit");
                        } else {
                            button3.setText("إرسال");
                        }
                    } else {
                        if (Support.english) {
                            button3.setText("Re-Submit");
                        } else {
                            button3.setText("إعادة إرسال");
                        }
                    }
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The NetworkInterface callbacks drive the loader through
                                // showWait, report failures as a short toast, and rebuild the list
                                // on completion so the new status shows.
                                DataCenter.SendLocalReport(customerObject, new NetworkInterface() {
                                    @Override
                                    public void onError(String description) {
                                        ShowError(description);
                                    }

                                    @Override
                                    public void showWait(boolean show) {
                                        if (!show) {
                                            FadeOut(loader, normalDuration);

                                        } else {
                                            FadeIn(loader, normalDuration);

                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        queryCustomers();
                                    }
                                });
                                dialog.dismiss();
                            } catch (Exception e) {
                                Support.Log("Form Local Submission Failed: ", e.toString());
                            }
                        }
                    });
                    // Made visible explicitly because the status-0 branch hides it; every non-zero
                    // status shows Location.
                    button4.setVisibility(View.VISIBLE);
                    if (Support.english) {
                        button4.setText("Location");
                    } else {
                        button4.setText("الموقع");
                    }
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowLocation(dialog);
                        }
                    });
                    break;
            }

            // Shown only after every branch has set its texts, visibilities and listeners.
            dialog.show();
        }
        catch (Exception e) {
            Support.Log("Customer Menu Display Failed: ", e.toString());
        }
    }

    /**
     * Sends every customer whose JSON status is exactly 2, the value queryCustomersSingle writes
     * back from the logs. Example: statuses [0, 2, 3, 2] send two objects. A customer object
     * without "status" throws JSONException, which aborts the whole send with an alert before
     * anything is sent.
     */
    private void SendAll()
    {
        try {
            // The loader stays visible into sendAllReports, whose showWait(false) is left to hide
            // it; the early return and the catch hide it themselves.
            FadeIn(loader, normalDuration);

            int customerCount = Intermediate.customers.length();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < customerCount; i++) {
                JSONObject currentCustomer = Intermediate.customers.getJSONObject(i);
                int status = currentCustomer.getInt("status");
                if (status == 2) {
                    //List Completed However not Sent Forms
                    list.add(currentCustomer);
                }
            }

            // Even with no pending forms, stored checkpoints are still posted after the alert.
            if (list.isEmpty()) {
                //No Pending Customers
                FadeOut(loader, normalDuration);
                Support.Alert(getString(R.string.no_pending));
                allCheckPoint();
                return;
            }

            //Start Transfer
            DataCenter.sendAllReports(new NetworkInterface() {
                @Override
                public void onError(String description) {
                    ShowError(description);
                }

                @Override
                public void showWait(boolean show) {
                    if (show) {
                        FadeIn(loader, normalDuration);
                    } else {
                        FadeOut(loader, normalDuration);
                    }
                }

                @Override
                public void onComplete() {
                    // After a successful batch the list is rebuilt and any stored checkpoints are
                    // posted too.
                    queryCustomers();
                    allCheckPoint();
                }
            }, list);
        } catch (JSONException e) {
            e.printStackTrace();
            FadeOut(loader, normalDuration);
            Support.Alert(e.getMessage());
        }

    }

    private void ShowError(String theError, String theResolve)
    {
        // Joins the error and the resolution on two lines in a long toast.
        Toast.makeText(getContext(), theError + "\n" + theResolve, Toast.LENGTH_LONG).show();
    }

    /**
     * The completed flag is ignored; the list is always rebuilt.
     */
    private void SubAcquireData(boolean completed)
    {
        queryCustomers();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A leftover search query is cleared without submitting, and focus is dropped so the
        // keyboard does not reopen.
        if(!searchView.getQuery().toString().isEmpty()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

        Log.d(TAG, "onResume: ");
        // Rebuilding on every resume reapplies statuses and filters that changed while another
        // screen was open, including a filter just returned by FilterActivity.
        queryCustomers();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView; matching happens on each keystroke
        // instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change passes the whole current text to the adapter; returning true marks the
        // change as handled.
        adapter.searchValue(newText);
        return true;
    }

    /**
     * Reads the coordinates and name from Intermediate.customer, the entry chosen in
     * onCustomerClick, and builds the same geo URI as the checkpoint dialog. The menu is dismissed
     * only when the intent starts; on failure the error is logged and the dialog stays open.
     */
    private void ShowLocation(Dialog dialog)
    {
        try {
            String latitude = Intermediate.customer.getString("latitude"),
                    longitude = Intermediate.customer.getString("longitude");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + " (" + Intermediate.customer.getString("customer_name") + ")"));
            startActivity(mapIntent);
            dialog.dismiss();
        } catch (Exception e) {
            Support.Log("Failed to Display Location: ", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled FilterActivity returns a different result code, so the current filter stays
        // as it was.
        if(requestCode==REQUEST_FILTER && resultCode==Activity.RESULT_OK){
            map = (HashMap<String, Object>)data.getSerializableExtra(EXTRA_FILTER);
            filter(map);
        }
    }

    /**
     * An empty map turns filtering off and a non-empty one turns it on. The host is told the flag
     * and then the map, with no null check on customerInterface, so the host must implement
     * CustomerInterface. The list itself is rebuilt by the queryCustomers in onResume, not here.
     */
    private void filter(HashMap<String, Object>map) {
        isFilter =!map.isEmpty();
        customerInterface.isFilter(isFilter);
        this.map=map;
        customerInterface.newMap(map);
        updateFilter();
    }

    /**
     * A yellow icon marks an active filter and a black one marks none.
     */
    private void updateFilter() {
        if (isFilter){
            img_filter.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_list_yellow_36dp));
        }else {
            img_filter.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_list_black_36dp));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof CustomerInterface){
            customerInterface =(CustomerInterface)context;
        }
    }

    /**
     * Stores the flag and map under the keys that onCreate reads back.
     */
    public static CustomerListFragment newinstance(boolean isFilter, HashMap<String, Object>map){
        CustomerListFragment fragment = new CustomerListFragment();
        Bundle args = new Bundle();
        args.putBoolean("filter", isFilter);
        args.putSerializable(EXTRA_FILTER, map);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host keep the fragment's filter state; filter() calls isFilter first and newMap
     * second.
     */
    public interface CustomerInterface{
        void isFilter(boolean isFilter);
        void newMap(HashMap<String, Object>map);
    }

    /**
     * Posts every stored checkpoint one after another with Completable.concat, which stops at the
     * first failure. The "checkpoints" file is cleared only after all posts succeed, so a failed
     * batch is retried whole next time. An empty file string skips the method entirely.
     */
    private void allCheckPoint(){
        String checkpoints = FileManager.Read("checkpoints", Intermediate.dataDirectory);
        if (!checkpoints.isEmpty()) {
            try {
                final List<Completable> completables = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(checkpoints);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject checkpoint = jsonArray.getJSONObject(i);
                    String lat = checkpoint.getString("latitude");
                    String lng = checkpoint.getString("longitude");
                    String udid = checkpoint.getString("udid");
                    // optString with a null fallback yields null for a missing city or zone; they
                    // are turned into empty strings below, so they stay optional while the other
                    // fields are required.
                    String city = checkpoint.optString("city", null);
                    String zone = checkpoint.optString("zone", null);
                    String date = checkpoint.getString("date");
                    String time = checkpoint.getString("time");
                    // A missing field other than city or zone throws before any request is made,
                    // so none of the batch is posted.
                    long id = checkpoint.getLong("id");
                    if (zone == null) zone = "";
                    if (city == null) city = "";
                    // Field order in the array is latitude, longitude, udid, city, zone, date,
                    // time, with the id passed separately.
                    completables.add(NetworkUtils.postCheckpoint(new String[]{lat, lng, udid, city, zone, date, time}, id));
                }

                // Shown only after every entry has parsed, so a parse failure leaves the loader
                // hidden and posts nothing.
                FadeIn(loader, normalDuration);

                Completable.concat(completables)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onComplete() {
                                FadeOut(loader, normalDuration);
                                // Clearing the file after success keeps these checkpoints from
                                // being posted again on the next send.
                                FileManager.Write("checkpoints", Intermediate.dataDirectory, "");
                                queryCustomers();
                            }

                            @Override
                            public void onError(Throwable e) {
                                FadeOut(loader, normalDuration);
                                ShowError(SwitchString(english, "Failed to Connect to Server", "فشلت عملية التواصل مع السيرفر"));
                            }
                        });
            } catch (JSONException e) {
                Support.Log("checkpont Failed: ", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * One-line short toast used by the network callbacks and by a failed checkpoint post.
     */
    private void ShowError(String theError)
    {
        Toast.makeText(getContext(), theError, Toast.LENGTH_SHORT).show();
    }
}
