/*
 * Shows equipment entries as cards and keeps them in step with a shared dataset in
 * DataCenter.dataSets, under the key "tables" of the dataset chosen by id. addItem writes an
 * item's fields into a new map appended to that table and to the adapter's own list. removeItem
 * deletes the matching entry from both lists at one shared position, so the two must stay in the
 * same order. onBindViewHolder turns each item's stored indices into text by looking them up in
 * string-array resources, decodes its Base64 photo and puts a confirmation dialog in front of
 * deletion.
 */
package com.ralvatec.lays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvatec.lays.models.TableItem;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolder> {

    /**
     * Items in display order; each position is expected to match the same position in the
     * dataset's "tables" list, since removeItem removes by a shared index.
     */
    private List<TableItem> list;
    private ListListener listListener;
    /**
     * Key into DataCenter.dataSets selecting which dataset's "tables" entry this adapter reads and
     * writes.
     */
    private int id;

    public TableAdapter(ListListener listListener, int id) {
        this.listListener = listListener;
        this.id = id;
        list = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false leaves adding the row to the parent to RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        TableItem tableItem = list.get(position);

        Log.d("TableAdapter", "onBindViewHolder " + tableItem.getDisplayArrayId());

        String display;
        String category = null;
        String company = null;
        String type = null;
        String doorsOrWidth;
        String size = null;
        String model = null;

        // Unlike the fields below, display has no guard, so every item needs a valid display array
        // resource and an in-range display index or this line throws.
        display = context.getResources().getStringArray(tableItem.getDisplayArrayId())[tableItem.getDisplay()];

        // An array id of 0 means no resource was set and an index of -1 means nothing was chosen;
        // either leaves the field null, so its line is left out of the text.
        if (tableItem.getCategoryArrayId() > 0 && tableItem.getCategory() > -1)
            category = context.getResources().getStringArray(tableItem.getCategoryArrayId())[tableItem.getCategory()];

        if (tableItem.getCompanyArrayId() > 0 && tableItem.getCompany() > -1)
            company = context.getResources().getStringArray(tableItem.getCompanyArrayId())[tableItem.getCompany()];

        if (tableItem.getTypeArrayId() > 0 && tableItem.getType() > -1)
            type = context.getResources().getStringArray(tableItem.getTypeArrayId())[tableItem.getType()];

        // Starts as the raw stored string, so a width or any other non-numeric value is shown as
        // entered.
        doorsOrWidth = tableItem.getDoorsOrWidth();

        // A digits-only value is treated as an index into the doors array when one is set, e.g.
        // "2" is replaced by the third entry of that array; without a doors array the digits are
        // shown unchanged.
        if (tableItem.getDoorsArrayId() > 0 && tableItem.getDoorsOrWidth() != null && !tableItem.getDoorsOrWidth().isEmpty() && tableItem.getDoorsOrWidth().matches("[0-9]+"))
            doorsOrWidth = context.getResources().getStringArray(tableItem.getDoorsArrayId())[Integer.parseInt(tableItem.getDoorsOrWidth())];

        if (tableItem.getSizeArrayId() > 0 && tableItem.getSize() > -1)
            size = context.getResources().getStringArray(tableItem.getSizeArrayId())[tableItem.getSize()];

        if (tableItem.getModelsArrayId() > 0 && tableItem.getModel() > -1)
            model = context.getResources().getStringArray(tableItem.getModelsArrayId())[tableItem.getModel()];

        String text = context.getString(R.string.label_display_equipment) + " : " + display + "\n";
        if (category != null) text += context.getString(R.string.label_category) + " : " + category + "\n";
        if (company != null) text += context.getString(R.string.label_company) + " : " + company + "\n";
        if (type != null) text += context.getString(R.string.label_type) + " : " + type + "\n";
        // The label depends on the final value: if it is all digits (a raw number, or a doors
        // array entry made of digits) it is shown as the number of doors, otherwise as the cooler
        // width.
        if (doorsOrWidth != null && !doorsOrWidth.isEmpty()) {
            if (doorsOrWidth.matches("[0-9]+"))
                text += context.getString(R.string.num_of_doors) + " : " + doorsOrWidth + "\n";
            else
                text += context.getString(R.string.cooler_width) + " : " + doorsOrWidth + "\n";
        }
        if (size != null) text += context.getString(R.string.label_size) + " : " + size + "\n";
        if (model != null) text += context.getString(R.string.label_model) + " : " + model + "\n";

        holder.txt_title.setText(text);

        // The photo is a Base64 string, the same value addItem stores under "photo".
        byte[] decodedBytes = Base64.decode(tableItem.getPhoto(), Base64.DEFAULT);

        // Reduce image size by sample size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;

        // Glide is handed an already decoded Bitmap, so the decoding itself happens here on every
        // bind.
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
        Glide.with(holder.itemView.getContext()).load(decodedBitmap).into(holder.img);

        // The listener captures the tableItem of this bind, so a click removes the item shown when
        // the row was last bound.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(v.getContext())
                        .title("Are you sure you want to remove this item ?")
                        .positiveText("Yes")
                        .negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Runs only after the user confirms; Cancel just closes the
                                // dialog.
                                removeItem(tableItem);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Expects DataCenter.dataSets to already hold an entry for id; only the "tables" list inside
     * it is created on first use.
     */
    public void addItem(TableItem item, Context context) {

        if (DataCenter.dataSets.get(id).get("tables") != null) {
            // The cast relies on "tables" holding a list of maps, as this method writes it.
            List<HashMap<String, Object>> table = (List<HashMap<String, Object>>) DataCenter.dataSets.get(id).get("tables");
            //add key value pair of the item to dataset
            HashMap<String, Object> valuesMap = new HashMap<>();
            // The map also carries the resource array ids and the item id under the _dummy keys,
            // so a stored entry holds everything needed to look its strings up again.
            valuesMap.put("display", item.getDisplay());
            valuesMap.put("category", item.getCategory());
            valuesMap.put("company", item.getCompany());
            valuesMap.put("pepsi_serial_number", item.getPepsiSerialNumber());
            valuesMap.put("pepsi_asset_number", item.getPepsiAssetNumber());
            valuesMap.put("cooler_logo", item.getCoolerLogo());
            valuesMap.put("pepsi_products_percentage", item.getPepsiProductsPercentage());
            valuesMap.put("foreign_products_percentage", item.getForeignProductsPercentage());
            valuesMap.put("products_emptiness_percentage", item.getProductsEmptinessPercentage());
            valuesMap.put("pepsi_cooler_location", item.getCoolerLocation());
            valuesMap.put("retail_is_cooler_first", item.getIsPepsiCoolerFirst());
            valuesMap.put("eatery_cooler_visibility", item.getIsPepsiCoolerVisible());
            valuesMap.put("eatery_cooler_accessibility", item.getIsPepsiCoolerAccessible());
            valuesMap.put("type", item.getType());
            valuesMap.put("doors_or_width", item.getDoorsOrWidth());
            valuesMap.put("size", item.getSize());
            valuesMap.put("photo", item.getPhoto());
            valuesMap.put("id_dummy", item.getId());
            valuesMap.put("model", item.getModel());
            valuesMap.put("standSize", item.getStandSize());
            valuesMap.put("standLocation", item.getStandLocation());
            valuesMap.put("categoryArrayId_dummy", item.getCategoryArrayId());
            valuesMap.put("displayArrayId_dummy", item.getDisplayArrayId());
            valuesMap.put("companyArrayId_dummy", item.getCompanyArrayId());
            valuesMap.put("typeArrayId_dummy", item.getTypeArrayId());
            valuesMap.put("doorsArrayId_dummy", item.getDoorsArrayId());
            valuesMap.put("sizeArrayId_dummy", item.getSizeArrayId());
            valuesMap.put("modelArrayId_dummy", item.getModelsArrayId());
            valuesMap.put("standSizeArrayId_dummy", item.getStandSizeArrayId());
            valuesMap.put("locationArrayId_dummy", item.getLocationArrayId());


            table.add(valuesMap);
            // The list was changed in place, so this stores the same reference again under the
            // same key.
            DataCenter.dataSets.get(id).put("tables", table);

        } else {
            //add key value pair of the item to dataset
            HashMap<String, Object> valuesMap = new HashMap<>();
            valuesMap.put("display", item.getDisplay());
            valuesMap.put("category", item.getCategory());
            valuesMap.put("company", item.getCompany());
            valuesMap.put("pepsi_serial_number", item.getPepsiSerialNumber());
            valuesMap.put("pepsi_asset_number", item.getPepsiAssetNumber());
            valuesMap.put("cooler_logo", item.getCoolerLogo());
            valuesMap.put("pepsi_products_percentage", item.getPepsiProductsPercentage());
            valuesMap.put("foreign_products_percentage", item.getForeignProductsPercentage());
            valuesMap.put("products_emptiness_percentage", item.getProductsEmptinessPercentage());
            valuesMap.put("pepsi_cooler_location", item.getCoolerLocation());
            valuesMap.put("retail_is_cooler_first", item.getIsPepsiCoolerFirst());
            valuesMap.put("eatery_cooler_visibility", item.getIsPepsiCoolerVisible());
            valuesMap.put("eatery_cooler_accessibility", item.getIsPepsiCoolerAccessible());
            valuesMap.put("type", item.getType());
            valuesMap.put("doors_or_width", item.getDoorsOrWidth());
            valuesMap.put("size", item.getSize());
            valuesMap.put("photo", item.getPhoto());
            valuesMap.put("id_dummy", item.getId());
            valuesMap.put("model", item.getModel());
            valuesMap.put("standSize", item.getStandSize());
            valuesMap.put("standLocation", item.getStandLocation());
            valuesMap.put("categoryArrayId_dummy", item.getCategoryArrayId());
            valuesMap.put("displayArrayId_dummy", item.getDisplayArrayId());
            valuesMap.put("companyArrayId_dummy", item.getCompanyArrayId());
            valuesMap.put("typeArrayId_dummy", item.getTypeArrayId());
            valuesMap.put("doorsArrayId_dummy", item.getDoorsArrayId());
            valuesMap.put("sizeArrayId_dummy", item.getSizeArrayId());
            valuesMap.put("modelArrayId_dummy", item.getModelsArrayId());
            valuesMap.put("standSizeArrayId_dummy", item.getStandSizeArrayId());
            valuesMap.put("locationArrayId_dummy", item.getLocationArrayId());


            // The first item for this dataset starts a fresh table list.
            List<HashMap<String, Object>> table = new ArrayList<>();
            table.add(valuesMap);
            DataCenter.dataSets.get(id).put("tables", table);
        }

        // Appended last on both sides, keeping this list and the dataset table in the same order.
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with every map value that is a TableItem, skipping other values; the
     * order follows the map's iteration order, which a HashMap does not fix.
     */
    public void addItems(Map<String, Object> dataset) {

        List<TableItem> items = new ArrayList<>();

        for (Map.Entry<String, Object> entry : dataset.entrySet()) {
            if (entry.getValue() instanceof TableItem)
                items.add((TableItem) entry.getValue());
        }
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();

    }

    public void addItems(JSONObject tables) {
    }

    /**
     * Appends rather than replaces, so calling it twice with the same tables shows each entry
     * twice.
     */
    public void addItems(List<HashMap<String, Object>> tables) {
        for (HashMap<String, Object> m : tables) {

            // Each map goes through JSONObject and then Gson, so keys become JSON names and Gson
            // fills the TableItem fields whose names match; keys with no matching field are
            // dropped.
            JSONObject object = new JSONObject(m);

            TableItem tableItem = new Gson().fromJson(object.toString(), TableItem.class);

            list.add(tableItem);
        }

        notifyDataSetChanged();
    }

    /**
     * Finds the entry whose "id_dummy", turned into a string, equals the item's id, then removes
     * that position from both the dataset table and this list.
     */
    private void removeItem(TableItem item) {

        List<HashMap<String, Object>> table = (List<HashMap<String, Object>>) DataCenter.dataSets.get(id).get("tables");

        for (int i = 0; i < table.size(); i++) {
            // Every table entry must hold an id_dummy value, since toString is called on it
            // directly.
            if (table.get(i).get("id_dummy").toString().equals(item.getId())) {
                table.remove(i);
                DataCenter.dataSets.get(id).put("tables", table);
                // Reuses the table's index for this list, which is why both must be kept in the
                // same order.
                list.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    public interface ListListener {
        void onItemDelete(TableItem tableItem);
    }

    /**
     * Holds the three views of a table_item row, found once when the row is created so binding
     * does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageButton btn_delete;
        private TextView txt_title;
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_title);
            img = itemView.findViewById(R.id.img);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }

}
