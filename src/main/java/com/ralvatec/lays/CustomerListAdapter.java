/*
 * Shows a list of customers in a RecyclerView, one row each, and reports row taps through
 * CustomerListInterface. addItems replaces both the full list and the shown list. Three separate
 * paths narrow the shown list from the full one: the Filter from getFilter works off the UI
 * thread, searchValue matches the same text query synchronously, and filter applies date, zone and
 * sequence criteria from a map. Each path ends with notifyDataSetChanged so the rows are rebound.
 */
package com.ralvatec.lays;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatec.lays.models.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter over customers. customers holds the full list and filteredCustomers the
 * shown subset. Every position refers to filteredCustomers.
 */
public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.MyViewHolder> implements Filterable {

    /**
     * Holds the row's text views, looked up once when the row is inflated so binding does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_customer_city, txt_customer_name, txt_customer_number, txt_customer_status, txt_customer_zone,
                txt_customer_date, txt_customer_sequence;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_customer_city = itemView.findViewById(R.id.txt_customer_city);
            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            txt_customer_number = itemView.findViewById(R.id.txt_customer_number);
            txt_customer_status = itemView.findViewById(R.id.txt_customer_status);
            txt_customer_zone = itemView.findViewById(R.id.txt_customer_zone);
            txt_customer_date = itemView.findViewById(R.id.txt_customer_date);
            txt_customer_sequence = itemView.findViewById(R.id.txt_customer_sequence);
        }
    }

    /**
     * Receives row taps; supplied once in the constructor.
     */
    private CustomerListInterface customerListInterface;
    private final String TAG = "CustomerListAdapter";
    private List<Customer> customers;
    private List<Customer> filteredCustomers;

    public CustomerListAdapter(CustomerListInterface customerListInterface) {
        this.customerListInterface = customerListInterface;
        this.customers = new ArrayList<>();
        this.filteredCustomers = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Reads from the shown list, so the position matches what getItemCount reported.
        final Customer customer = filteredCustomers.get(position);

        holder.txt_customer_city.setText((customer.getCity()));
        holder.txt_customer_name.setText(customer.getCustomer_name());
        holder.txt_customer_number.setText(customer.getCustomer_number());
        holder.txt_customer_zone.setText(customer.getZone());
        holder.txt_customer_date.setText(customer.getDay());

        // Without a sequence, the row shows none.
        if (customer.getSequence() != null)
            holder.txt_customer_sequence.setText(customer.getSequence());
        else
            holder.txt_customer_sequence.setText("");

        // The status indexes the customer_status string array. An out-of-range value or failed
        // lookup shows no status text.
        try {
            String[] customerStatus = holder.itemView.getContext().getResources().getStringArray(R.array.customer_status);
            String status = customerStatus[customer.getStatus()];
            holder.txt_customer_status.setText(status);
        } catch (Exception ex) {
            holder.txt_customer_status.setText("");
        }

        // Statuses 1 and 2 have their own background; any other status has the plain one.
        switch (customer.getStatus()) {
            case 0:
                holder.itemView.setBackgroundColor(Intermediate.whiteColor);
                break;
            case 1:
                holder.itemView.setBackgroundColor(Intermediate.completeColor);
                break;
            case 2:
                holder.itemView.setBackgroundColor(Intermediate.pendingColor);
                break;
            default:
                holder.itemView.setBackgroundColor(Intermediate.whiteColor);
        }
        // The listener captures the customer and position from this bind call. The position passed
        // on a tap is the one the row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerListInterface.onCustomerClick(customer, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredCustomers.size();
    }

    public void search(String name) {
    }

    @Override
    public Filter getFilter() {
        // The worker thread reads only this copy, taken on the calling thread, and builds its own
        // list; the shown list changes only in publishResults, on the UI thread.
        final List<Customer> all = new ArrayList<>(customers);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise a customer matches on a
                // case-insensitive substring of name, number or city; a null field does not match.
                String charString = charSequence.toString();
                List<Customer> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList.addAll(all);
                } else {
                    for (Customer customer : all) {
                        if (customer.getCustomer_name() != null && customer.getCustomer_name().toLowerCase().contains(charString.toLowerCase()) ||
                                customer.getCustomer_number() != null && customer.getCustomer_number().toLowerCase().contains(charString.toLowerCase()) ||
                                customer.getCity() != null && customer.getCity().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(customer);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A null result empties the shown list. Otherwise the worker's list replaces it;
                // the cast holds because performFiltering always returns an ArrayList.
                if (filterResults.values == null)
                    filteredCustomers.clear();
                else
                    filteredCustomers = (ArrayList<Customer>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Synchronous counterpart of getFilter, reading customers directly on the calling thread. An
     * empty query refills the existing shown list in place; any other query swaps in a new list.
     * Example: "san" matches a name "Sanchez" or a city "San Jose".
     */
    public void searchValue(CharSequence s) {
        String charString = s.toString();
        if (charString.isEmpty()) {
            filteredCustomers.clear();
            filteredCustomers.addAll(customers);
        } else {
            List<Customer> filteredList = new ArrayList<>();
            for (Customer customer : customers) {
                if (customer.getCustomer_name() != null && customer.getCustomer_name().toLowerCase().contains(charString.toLowerCase()) ||
                        customer.getCustomer_number() != null && customer.getCustomer_number().toLowerCase().contains(charString.toLowerCase()) ||
                        customer.getCity() != null && customer.getCity().toLowerCase().contains(charString.toLowerCase())) {
                    filteredList.add(customer);
                }
            }
            filteredCustomers = filteredList;
        }
        if (filteredCustomers == null)
            filteredCustomers.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps customers that meet every criterion present in the map. "date" must hold a Long of
     * epoch milliseconds; it is formatted as MM/dd/yyyy and compared with getDay. "zone" and
     * "sequence" must equal the customer's value exactly, case included. A customer with no
     * sequence passes the sequence test. An empty map, or one with none of these keys, keeps every
     * customer.
     */
    public void filter(HashMap<String,Object> data) {
        if (data.isEmpty()) {
            filteredCustomers.clear();
            filteredCustomers.addAll(customers);
            notifyDataSetChanged();
        } else {
            List<Customer> filteredList = new ArrayList<>();
            String currentDate = null;
            boolean foundDate;
            if(data.containsKey("date")){
                // The value must be boxed as a Long; any other type throws ClassCastException on
                // this unboxing cast.
                currentDate = DateUtils.formatTime((long) data.get("date"), "MM/dd/yyyy");
            }

            String zone = null;
            boolean foundZone;
            if (data.containsKey("zone"))
                zone = (String) data.get("zone");

            String sequence = null;
            boolean foundSequence;
            if(data.containsKey("sequence"))
                sequence = (String) data.get("sequence");

            for (Customer customer : customers) {
                foundDate = true;
                foundZone = true;
                foundSequence = true;

                if(currentDate != null && !currentDate.equals(customer.getDay())){
                    foundDate = false;
                }

                if(zone!=null && !zone.equals(customer.getZone()))
                    foundZone = false;

                if(sequence!=null && customer.getSequence() != null && !sequence.equals(customer.getSequence()))
                    foundSequence = false;

                if(foundDate && foundZone && foundSequence) {
                    filteredList.add(customer);
                }
            }
            filteredCustomers = filteredList;
            notifyDataSetChanged();
        }
    }

    /**
     * Both lists receive the same items in the same order but remain separate list objects, so
     * later filtering never changes the full list. A null items throws at size() before anything
     * is cleared.
     */
    public void addItems(List<Customer> items) {

        Log.d(TAG, "addItems: " + items.size());

        filteredCustomers.clear();
        customers.clear();
        filteredCustomers.addAll(items);
        customers.addAll(items);
        notifyDataSetChanged();

    }

    /**
     * Called on a row tap with the bound customer and its position in the shown list.
     */
    public interface CustomerListInterface {
        void onCustomerClick(Customer customer, int pos);
    }

}
