/*
 * Lays out the audit report's fields and ties each one to data set 0 (setID) of DataCenter. Build
 * fills a holder with titles and fields in a fixed order through helpers. Each helper reads the
 * stored value, shows it, writes back on every change and registers a FormObject in objects, the
 * list Ready later walks. The chain and chiller fields sit in sub-holders whose visibility a
 * FormReference switches from the controlling field's listener. Build must run before any helper,
 * since all of them make views on the activity it stores.
 */
package com.ralvatec.lays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvatec.lays.Library.ResponseListener;
import com.ralvatec.lays.Library.Support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ATFSDK FormManager
 * Opens the Form and builds its objects on data set 0 of DataCenter.
 */

public class FormManager {

    /**
     * The blank first entry of every value-selector list. A selector left on it is not set.
     */
    public static final String listBlank = "Select";
    /**
     * Arabic counterpart of listBlank; Selector shows whichever of the two matches
     * Support.english.
     */
    public static final String listBlankAr = "اختر";

    /**
     * Replaced by an empty list on each Build, so it holds only the fields of the latest Form, in
     * screen order.
     */
    public static ArrayList<FormObject> objects = new ArrayList<>();

    /**
     * Context for every view made here. Build sets it, and it stays held statically after that
     * activity ends.
     */
    private static AppCompatActivity activity;
    /**
     * Every field reads and writes this single data set.
     */
    private static final int setID = 0;

    /**
     * Opens the Form on what DataCenter holds. Callers run on Timer threads, so the start is posted
     * to the UI thread.
     */
    public static void Initialize() {
        try {
            // Needs Support.activity to be set. A failure to post is only logged.
            Support.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Support.GoTo(Form.class);
                        Support.SetPendingAnimations(R.anim.slide_in, R.anim.slide_out);
                    } catch (Exception e) {
                        Support.Log("Form Launch Failed: ", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Support.Log("Form Manager Initialization Failed: ", e.toString());
        }
    }

    /**
     * Builds the report's fields into HOLDER. Each field stores into data set 0 under its dbID as
     * it changes and starts from the stored value, so a prepared report (Edit) shows again.
     */
    public static void Build(AppCompatActivity ACTIVITY, LinearLayout HOLDER) {
        // Must come first, because Title and the other helpers create their views on this
        // activity.
        activity = ACTIVITY;
        // A fresh list, so fields from an earlier Form never count in Ready.
        objects = new ArrayList<>();

        if (Intermediate.customer != null) {
            String name = Intermediate.customer.optString("customer_name");
            // The customer's name heads the form in the large font, with the same text for both
            // languages; there is no heading when there is no customer.
            Title(HOLDER, name, name).setTextSize(Intermediate.formLargeFontSize);
        }
        Spinner(HOLDER, "Outlet status", "حالة المحل", "customerStatus", R.array.outlet_status, true, null);
        Spinner(HOLDER, "Survey status", "حالة الاستبيان", "survey_status", R.array.survey_status, true, new ResponseListener() {
            @Override
            public void Response(String value) {
                // The last answer says the survey was refused, which frees the survey fields
                Support.refusedAudit = value.equals("2");
            }
        });
        Image(HOLDER, "Sign photo", "صورة اللوحة", "sign_photo", true);
        Choice(HOLDER, "Customer type", "نوع العميل", "customer_type_retail", "Retail", "تجزئة", "Eatery", "مطعم", false, new ResponseListener() {
            @Override
            public void Response(String value) {
                // Keeps the eatery flag opposite to the retail one: "1" stores "0", "0" stores
                // "1", and a pair with neither box checked stores "" in both.
                DataCenter.dataSets.get(setID).put("customer_type_eatery", value.equals("1") ? "0" : value.equals("0") ? "1" : "");
            }
        });
        Input(HOLDER, "First name", "الاسم الأول", "first_name", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Second name", "الاسم الثاني", "second_name", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Street", "الشارع", "street", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "District", "الحي", "district", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Street location", "موقع الشارع", "street_location", true, InputType.TYPE_CLASS_TEXT);
        Selector(HOLDER, "Area status", "حالة المنطقة", "area_status", R.array.area_status, true);
        Input(HOLDER, "Location of the store", "موقع المحل", "location_of_the_store", true, InputType.TYPE_CLASS_TEXT);
        Selector(HOLDER, "Source of purchase", "مصدر الشراء", "pepsi_source_purchase", R.array.source_purchase, true);
        Input(HOLDER, "Weekly soft drink sales", "مبيعات المشروبات الغازية الأسبوعية", "csd_weekly_sales", true, InputType.TYPE_CLASS_NUMBER);
        Input(HOLDER, "Opening time", "وقت الفتح", "store_hours_opening_time", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Closing time", "وقت الإغلاق", "store_hours_closing_time", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Afternoon break", "استراحة الظهيرة", "store_hours_afternoon_break", true, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "Store name as per license", "اسم المحل حسب الرخصة", "name_of_store_as_per_license", true, InputType.TYPE_CLASS_TEXT);
        Image(HOLDER, "License photo", "صورة الرخصة", "license_form_photo", false);
        Input(HOLDER, "Shopkeeper name", "اسم صاحب المحل", "shopkeeper_name", false, InputType.TYPE_CLASS_TEXT);
        // Stored as the selected index rather than as the code's text.
        Spinner(HOLDER, "Landline area code", "مفتاح الهاتف الأرضي", "telephone_landline_area_code_dummy", R.array.area_code, false, null);
        Input(HOLDER, "Landline", "الهاتف الأرضي", "telephone_landline", false, InputType.TYPE_CLASS_PHONE);
        Spinner(HOLDER, "Mobile code", "مفتاح الجوال", "telephone_mobile_area_code_dummy", R.array.mobile_code, false, null);
        Input(HOLDER, "Mobile", "الجوال", "telephone_mobile", false, InputType.TYPE_CLASS_PHONE);
        Choice(HOLDER, "Phone orders", "طلبات هاتفية", "phone_orders", true);
        Input(HOLDER, "Phone orders percentage", "نسبة الطلبات الهاتفية", "percentage_phone_orders", true, InputType.TYPE_CLASS_NUMBER);
        Choice(HOLDER, "Home delivery", "توصيل للمنازل", "home_delivery", true);
        Choice(HOLDER, "Offers credit", "البيع بالآجل", "offer_credit", true);
        Choice(HOLDER, "Sells tobacco", "يبيع التبغ", "tobacco_handler", true);

        // The chain's name applies only to a chain store
        final FormReference chainReference = new FormReference();
        Spinner(HOLDER, "Chain or independent", "سلسلة أم مستقل", "chain_or_independent", R.array.chain, true, new ResponseListener() {
            @Override
            public void Response(String value) {
                // Position 2 of the chain list shows the sub-holder; any other position hides it.
                chainReference.SetVisibility(value.equals("2"));
            }
        });
        LinearLayout chainHolder = SubHolder(HOLDER);
        // Runs after Spinner, whose Dropdown has already rewritten the stored value as an index,
        // so a report that kept the English label still compares as "2" here.
        chainReference.AddHolder(chainHolder, DataCenter.FetchData(setID, "chain_or_independent").equals("2"));
        // The chain fields go into chainHolder so the reference can hide them together; they are
        // also entered in objects like any other field.
        chainReference.addSubObject(Input(chainHolder, "Chain name", "اسم السلسلة", "name_of_chain", false, InputType.TYPE_CLASS_TEXT));
        chainReference.addSubObject(Input(chainHolder, "Chain name as entered", "اسم السلسلة المدخل", "name_of_chain_entered", false, InputType.TYPE_CLASS_TEXT));

        Choice(HOLDER, "Qahtani supply", "توريد القحطاني", "pepsi_qahtani", true);
        Input(HOLDER, "Number of cashiers", "عدد الكاشير", "number_of_cashiers", true, InputType.TYPE_CLASS_NUMBER);
        Input(HOLDER, "Store area (m²)", "مساحة المحل (م²)", "store_area_m2", true, InputType.TYPE_CLASS_NUMBER);
        Choice(HOLDER, "Bakery", "مخبز", "store_has_bakery", false);
        Choice(HOLDER, "Fruits and vegetables", "خضار وفواكه", "store_has_fruits_and_Vegetables", false);
        Choice(HOLDER, "Butchery", "ملحمة", "store_has_butchery", false);
        Choice(HOLDER, "Meals", "وجبات", "store_has_meal", false);
        Choice(HOLDER, "Can 250 ml", "علبة 250 مل", "pepsi_products_can250ML", true);
        Choice(HOLDER, "Can 330 ml", "علبة 330 مل", "pepsi_products_can330ML", true);
        Choice(HOLDER, "Can 300 NRB", "علبة 300 غير مرتجعة", "pepsi_products_can300NRB", true);
        Choice(HOLDER, "Can 250 RB", "علبة 250 مرتجعة", "pepsi_products_can250RB", true);
        Choice(HOLDER, "PET 1 L", "عبوة 1 لتر", "pepsi_products_pet1L", true);
        Choice(HOLDER, "PET 2.25 L", "عبوة 2.25 لتر", "pepsi_products_pet225L", true);
        Choice(HOLDER, "Any Lipton", "أي ليبتون", "any_lipton", true);
        Choice(HOLDER, "Any Fruts", "أي فروتس", "any_fruts", true);
        Choice(HOLDER, "Any Aquafina", "أي أكوافينا", "any_aquafina", true);
        Choice(HOLDER, "Any Coca-Cola", "أي كوكا كولا", "any_coca_cola", true);
        Choice(HOLDER, "Any Mahmoud", "أي محمود", "any_mahmoud", true);
        Choice(HOLDER, "Any Esayi", "أي العيسائي", "any_esayi", true);
        Choice(HOLDER, "Barbican available", "باربيكان متوفر", "a_availability_barbican", true);
        Choice(HOLDER, "Vimto available", "فيمتو متوفر", "a_availability_vimto", true);
        Choice(HOLDER, "Rani available", "راني متوفر", "a_availability_rani", true);
        Input(HOLDER, "High traffic landmark 1", "معلم مزدحم 1", "high_traffic_landmark_1", false, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "High traffic landmark 2", "معلم مزدحم 2", "high_traffic_landmark_2", false, InputType.TYPE_CLASS_TEXT);
        Input(HOLDER, "High traffic landmark 3", "معلم مزدحم 3", "high_traffic_landmark_3", false, InputType.TYPE_CLASS_TEXT);
        Spinner(HOLDER, "Garmin latitude", "خط العرض (جارمن)", "garmin_lat_number_dummy", R.array.lat, false, null);
        Input(HOLDER, "Latitude decimals", "كسور خط العرض", "garmin_lat_decimal_dummy", false, InputType.TYPE_CLASS_NUMBER);
        Spinner(HOLDER, "Garmin longitude", "خط الطول (جارمن)", "garmin_lng_number_dummy", R.array.lng, false, null);
        Input(HOLDER, "Longitude decimals", "كسور خط الطول", "garmin_long_decimal_dummy", false, InputType.TYPE_CLASS_NUMBER);

        // The chiller's length and photo apply only when there is one
        final FormReference chillerReference = new FormReference();
        // Uses the long Choice form to pass a listener. Yes stores "1", which shows the chiller
        // fields.
        Choice(HOLDER, "BD chiller available", "ثلاجة BD متوفرة", "bd_chiller_availability", "Yes", "نعم", "No", "لا", false, new ResponseListener() {
            @Override
            public void Response(String value) {
                chillerReference.SetVisibility(value.equals("1"));
            }
        });
        LinearLayout chillerHolder = SubHolder(HOLDER);
        // Choice stores nothing while building, so this reads the saved answer. The sub-holder
        // starts hidden when the answer is "0" or missing.
        chillerReference.AddHolder(chillerHolder, DataCenter.FetchData(setID, "bd_chiller_availability").equals("1"));
        chillerReference.addSubObject(Input(chillerHolder, "BD chiller length", "طول ثلاجة BD", "bd_chiller_length", false, InputType.TYPE_CLASS_NUMBER));
        chillerReference.addSubObject(Image(chillerHolder, "BD chiller photo", "صورة ثلاجة BD", "bd_chiller_photo", false));

        Choice(HOLDER, "Data confirmed", "تم تأكيد البيانات", "confirmed_dummy", true);
    }

    /**
     * Calls Ready on each essential object and stops at the first that fails, which shows its own
     * message.
     */
    public static boolean Ready() {
        // Fields are checked in screen order, so the message shown belongs to the topmost failing
        // field. Fields that are not essential are never checked, even when empty.
        for (FormObject object : objects) {
            if (object.essential && !object.Ready()) return false;
        }
        return true;
    }

    /**
     * A quarter-size bitmap of a Base64 JPEG photo.
     */
    public static Bitmap Thumbnail(String PHOTO) {
        // Base64.decode throws IllegalArgumentException on text that isn't Base64, which Image
        // catches when it shows a stored photo.
        byte[] bytes = Base64.decode(PHOTO, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every 4th pixel in each direction: a 2000×1600 photo comes out 500×400, a
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Adds a heading in the current language above a field. The returned view lets Build enlarge
     * the customer name.
     */
    public static TextView Title(LinearLayout HOLDER, String ENGLISH, String ARABIC) {
        TextView title = new TextView(activity);
        title.setText(Support.SwitchString(Support.english, ENGLISH, ARABIC));
        title.setTextSize(Intermediate.formFontSize);
        title.setTextColor(Intermediate.darkColor);
        title.setPadding(0, Intermediate.formSubTitlePadding, 0, 0);
        HOLDER.addView(title);
        return title;
    }

    public static Button Button(LinearLayout HOLDER, String ENGLISH, String ARABIC, View.OnClickListener LISTENER) {
        Button button = new Button(activity);
        button.setText(Support.SwitchString(Support.english, ENGLISH, ARABIC));
        button.setOnClickListener(LISTENER);
        HOLDER.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Intermediate.formButtonHeight));
        return button;
    }

    /**
     * An empty vertical group placed at this point of HOLDER, so fields added to it later still
     * appear here in order.
     */
    private static LinearLayout SubHolder(LinearLayout HOLDER) {
        LinearLayout holder = new LinearLayout(activity);
        holder.setOrientation(LinearLayout.VERTICAL);
        HOLDER.addView(holder);
        return holder;
    }

    /**
     * Wraps the view as a FormObject on data set 0 and records it in objects. Essential fields get
     * always_essential and the rest get basic_essential.
     */
    private static FormObject Add(View OBJECT, String TITLE, int TYPE, String DBID, boolean ESSENTIAL) {
        FormObject object = new FormObject(OBJECT, TITLE, TYPE, setID, DBID, ESSENTIAL, ESSENTIAL ? EssentialLevels.always_essential : EssentialLevels.basic_essential);
        objects.add(object);
        return object;
    }

    private static FormObject Input(LinearLayout HOLDER, String ENGLISH, String ARABIC, final String DBID, boolean ESSENTIAL, int INPUT_TYPE) {
        Title(HOLDER, ENGLISH, ARABIC);
        EditText input = new EditText(activity);
        input.setInputType(INPUT_TYPE);
        input.setTextSize(Intermediate.formFontSize);
        // Starts from the stored text, so an edited report shows what was saved.
        input.setText(DataCenter.FetchData(setID, DBID));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes on every keystroke, so the data set always matches the box without a
                // separate save; clearing the box stores "".
                DataCenter.dataSets.get(setID).put(DBID, s.toString());
            }
        });
        HOLDER.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Intermediate.formInputHeight));
        return Add(input, ENGLISH, FormObjectTypes.input, DBID, ESSENTIAL);
    }

    /**
     * Stores the selected position, so index-valued fields keep the index DataCenter resolves.
     */
    private static FormObject Spinner(LinearLayout HOLDER, String ENGLISH, String ARABIC, String DBID, int ARRAY, boolean ESSENTIAL, ResponseListener CHANGE) {
        Title(HOLDER, ENGLISH, ARABIC);
        List<String> items = Arrays.asList(activity.getResources().getStringArray(ARRAY));
        // A report keeps some of these as their English label, which maps back to its position
        String stored = DataCenter.FetchData(setID, DBID);
        // Digits are read as a position and other text is looked up as a label: "3" gives 3, a
        // label at index 1 gives 1, and an unknown label gives 0.
        int position = stored.matches("[0-9]+") ? Integer.parseInt(stored) : Math.max(0, items.indexOf(stored));
        // A stored position past the end, such as 7 in a five-entry list, falls back to the first
        // entry.
        Spinner spinner = Dropdown(HOLDER, DBID, items, position < items.size() ? position : 0, false, CHANGE);
        return Add(spinner, ENGLISH, FormObjectTypes.spinner, DBID, ESSENTIAL);
    }

    /**
     * Stores the selected text. The first entry is the blank one.
     */
    private static FormObject Selector(LinearLayout HOLDER, String ENGLISH, String ARABIC, String DBID, int ARRAY, boolean ESSENTIAL) {
        Title(HOLDER, ENGLISH, ARABIC);
        List<String> items = new ArrayList<>();
        // The blank entry sits at index 0, so every resource entry moves down by one.
        items.add(Support.SwitchString(Support.english, listBlank, listBlankAr));
        items.addAll(Arrays.asList(activity.getResources().getStringArray(ARRAY)));
        // Stored text must match a label exactly. Text that isn't found, such as a label saved in
        // the other language, selects the blank entry.
        Spinner spinner = Dropdown(HOLDER, DBID, items, Math.max(0, items.indexOf(DataCenter.FetchData(setID, DBID))), true, null);
        return Add(spinner, ENGLISH, FormObjectTypes.valueSelector, DBID, ESSENTIAL);
    }

    /**
     * A spinner on ITEMS starting at POSITION that stores under DBID the selected text (TEXT) or
     * position, now and as it changes.
     */
    private static Spinner Dropdown(LinearLayout HOLDER, final String DBID, final List<String> ITEMS, int POSITION, final boolean TEXT, final ResponseListener CHANGE) {
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, ITEMS));
        spinner.setSelection(POSITION, false);
        // Stores the starting value at once, so the data set holds it even if the user never
        // touches the field: an unset Selector stores the blank label, and a Spinner stores its
        // position as text.
        DataCenter.dataSets.get(setID).put(DBID, TEXT ? ITEMS.get(POSITION) : String.valueOf(POSITION));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = TEXT ? ITEMS.get(position) : String.valueOf(position);
                DataCenter.dataSets.get(setID).put(DBID, value);
                // CHANGE gets the same string that was stored. It is called only from selection
                // events, never for the starting value written above.
                if (CHANGE != null) CHANGE.Response(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        HOLDER.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Intermediate.formSpinnerHeight));
        return spinner;
    }

    private static FormObject Choice(LinearLayout HOLDER, String ENGLISH, String ARABIC, String DBID, boolean ESSENTIAL) {
        return Choice(HOLDER, ENGLISH, ARABIC, DBID, "Yes", "نعم", "No", "لا", ESSENTIAL, null);
    }

    /**
     * Two boxes of which one at most is checked: the first stores "1", the second "0", none "".
     */
    private static FormObject Choice(LinearLayout HOLDER, String ENGLISH, String ARABIC, final String DBID, String FIRST, String FIRST_AR, String SECOND, String SECOND_AR, boolean ESSENTIAL, final ResponseListener CHANGE) {
        Title(HOLDER, ENGLISH, ARABIC);
        LinearLayout pair = new LinearLayout(activity);
        final CheckBox box1 = new CheckBox(activity), box2 = new CheckBox(activity);
        box1.setText(Support.SwitchString(Support.english, FIRST, FIRST_AR));
        box2.setText(Support.SwitchString(Support.english, SECOND, SECOND_AR));
        pair.addView(box1, new LinearLayout.LayoutParams(Intermediate.formChoiceWidth, Intermediate.formChoiceHeight));
        pair.addView(box2, new LinearLayout.LayoutParams(Intermediate.formChoiceWidth, Intermediate.formChoiceHeight));
        HOLDER.addView(pair);
        String stored = DataCenter.FetchData(setID, DBID);
        // Any stored value other than "1" or "0", including "", leaves both boxes clear.
        box1.setChecked(stored.equals("1"));
        box2.setChecked(stored.equals("0"));
        final FormObject object = Add(pair, ENGLISH, FormObjectTypes.choice, DBID, ESSENTIAL);
        // Both boxes are handed to the FormObject along with the pair view.
        object.choice = new FormChoice(box1, box2);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking one box clears the other. Unchecking the checked box leaves neither
                // checked, which stores "".
                CheckBox other = v == box1 ? box2 : box1;
                if (((CheckBox) v).isChecked()) other.setChecked(false);
                // Example: tapping No while Yes is checked clears Yes and stores "0".
                String value = box1.isChecked() ? "1" : box2.isChecked() ? "0" : "";
                DataCenter.dataSets.get(setID).put(DBID, value);
                if (CHANGE != null) CHANGE.Response(value);
            }
        };
        box1.setOnClickListener(listener);
        box2.setOnClickListener(listener);
        return object;
    }

    /**
     * Tapping the image opens the camera, which stores the photo under DBID and shows its
     * thumbnail here.
     */
    private static FormObject Image(LinearLayout HOLDER, String ENGLISH, String ARABIC, final String DBID, boolean ESSENTIAL) {
        Title(HOLDER, ENGLISH, ARABIC);
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder stays when there is no stored photo or the stored one can't be decoded.
        image.setImageDrawable(Intermediate.formPlaceholderImage);
        String stored = DataCenter.FetchData(setID, DBID);
        if (!Support.IsEmptyText(stored)) {
            try {
                image.setImageBitmap(Thumbnail(stored));
            } catch (Exception e) {
                Support.Log("Form Image Display Failed: ", e.toString());
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intermediate holds one pending image target at a time: the data set, key and
                // view of the last image tapped before CameraControl opens.
                Intermediate.imageSetID = setID;
                Intermediate.imageDBID = DBID;
                Intermediate.imageView = image;
                Support.GoTo(CameraControl.class);
            }
        });
        // A square view; CENTER_CROP fills it without distorting the photo.
        HOLDER.addView(image, new LinearLayout.LayoutParams(Intermediate.formImageSize, Intermediate.formImageSize));
        return Add(image, ENGLISH, FormObjectTypes.image, DBID, ESSENTIAL);
    }
}
