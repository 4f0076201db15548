/*
 * Holds one mutable record whose values Gson can read from or write to JSON. Each field has a
 * getter and setter that store or return it directly, with no checks or conversion. Many values
 * come in pairs: a plain int and a matching ArrayId int. The id and ArrayId fields are bound to
 * JSON keys ending in _dummy through @SerializedName, while every other field uses its own name as
 * the key under Gson's default naming. Instances share no state and need no call order.
 */
package com.ralvatec.lays.models;

import com.google.gson.annotations.SerializedName;

public class TableItem {
    /**
     * In JSON this value sits under the key id_dummy, not id, so a payload that only carries a
     * plain id key leaves this field null after Gson reads it.
     */
    @SerializedName("id_dummy")
    private String id;
    private String title;
    /**
     * With no explicit constructor, the ints start at 0 and most Strings start at null. A JSON key
     * that is absent therefore reads back as 0, which cannot be told apart from a value that
     * really is 0.
     */
    private int display;
    /**
     * Worked example: reading {"display":2,"displayArrayId_dummy":3} gives display 2 and
     * displayArrayId 3. Reading {"displayArrayId":3} leaves displayArrayId at 0, because that key
     * does not match the annotated name.
     */
    @SerializedName("displayArrayId_dummy")
    private int displayArrayId;
    private int category;
    @SerializedName("categoryArrayId_dummy")
    private int categoryArrayId;
    private int company;
    @SerializedName("companyArrayId_dummy")
    private int companyArrayId;
    private int type;
    @SerializedName("typeArrayId_dummy")
    private int typeArrayId;
    /**
     * This is the only field with an initializer, so a fresh instance returns an empty string here
     * rather than null until setDoorsOrWidth or JSON input replaces it.
     */
    private String doorsOrWidth="";
    /**
     * This id is an int even though its paired value doorsOrWidth is a String, so the two are set
     * and read separately.
     */
    @SerializedName("doorsArrayId_dummy")
    private int doorsArrayId;
    private int size;
    @SerializedName("sizeArrayId_dummy")
    private int sizeArrayId;
    private String photo;

    private String pepsiSerialNumber;
    private int model;
    @SerializedName("modelArrayId_dummy")
    private int modelArrayId;

    private int standSize;
    @SerializedName("standSizeArrayId_dummy")
    private int standSizeArrayId;

    /**
     * The matching id for this value is locationArrayId, below, not a field named after
     * standLocation.
     */
    private int standLocation;

    @SerializedName("locationArrayId_dummy")
    private int locationArrayId;

    /**
     * These three percentages are plain ints. The setters accept any int, including negatives or
     * values above 100, and nothing here checks that they add up to any total.
     */
    private int pepsiProductsPercentage;
    private int foreignProductsPercentage;
    private int productsEmptinessPercentage;

    private String coolerLocation;
    /**
     * These flags are kept as Strings, not booleans, so callers compare the text themselves. A
     * null means the value was never set or was absent from the JSON.
     */
    private String isPepsiCoolerFirst;
    private String isPepsiCoolerVisible;
    private String isPepsiCoolerAccessible;
    private String pepsiAssetNumber;
    private String coolerLogo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDoorsOrWidth() {
        return doorsOrWidth;
    }

    /**
     * Passing null replaces the initial empty string, so callers cannot rely on this getter being
     * non-null once the setter has been used.
     */
    public void setDoorsOrWidth(String doorsOrWidth) {
        this.doorsOrWidth = doorsOrWidth;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPepsiSerialNumber() {
        return pepsiSerialNumber;
    }

    public void setPepsiSerialNumber(String pepsiSerialNumber) {
        this.pepsiSerialNumber = pepsiSerialNumber;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getDisplayArrayId() {
        return displayArrayId;
    }

    public void setDisplayArrayId(int displayArrayId) {
        this.displayArrayId = displayArrayId;
    }

    public int getCategoryArrayId() {
        return categoryArrayId;
    }

    public void setCategoryArrayId(int categoryArrayId) {
        this.categoryArrayId = categoryArrayId;
    }

    public int getCompanyArrayId() {
        return companyArrayId;
    }

    public void setCompanyArrayId(int companyArrayId) {
        this.companyArrayId = companyArrayId;
    }

    public int getTypeArrayId() {
        return typeArrayId;
    }

    public void setTypeArrayId(int typeArrayId) {
        this.typeArrayId = typeArrayId;
    }

    public int getDoorsArrayId() {
        return doorsArrayId;
    }

    public void setDoorsArrayId(int doorsArrayId) {
        this.doorsArrayId = doorsArrayId;
    }

    /**
     * This accessor pair is spelled with "Models" while the field is modelArrayId, so tools that
     * match getters to field names by reflection will not pair them.
     */
    public int getModelsArrayId() {
        return modelArrayId;
    }

    public void setModelsArrayId(int modelsArrayId) {
        this.modelArrayId = modelsArrayId;
    }

    public int getSizeArrayId() {
        return sizeArrayId;
    }

    public void setSizeArrayId(int sizeArrayId) {
        this.sizeArrayId = sizeArrayId;
    }

    public int getStandSizeArrayId() {
        return standSizeArrayId;
    }

    public void setStandSizeArrayId(int standSizeArrayId) {
        this.standSizeArrayId = standSizeArrayId;
    }

    public int getLocationArrayId() {
        return locationArrayId;
    }

    public void setLocationArrayId(int locationArrayId) {
        this.locationArrayId = locationArrayId;
    }

    public int getStandSize() {
        return standSize;
    }

    public void setStandSize(int standSize) {
        this.standSize = standSize;
    }

    public int getStandLocation() {
        return standLocation;
    }

    public void setStandLocation(int standLocation) {
        this.standLocation = standLocation;
    }

    public int getPepsiProductsPercentage() {
        return pepsiProductsPercentage;
    }

    public void setPepsiProductsPercentage(int pepsiProductsPercentage) {
        this.pepsiProductsPercentage = pepsiProductsPercentage;
    }

    public int getForeignProductsPercentage() {
        return foreignProductsPercentage;
    }

    public void setForeignProductsPercentage(int foreignProductsPercentage) {
        this.foreignProductsPercentage = foreignProductsPercentage;
    }

    public int getProductsEmptinessPercentage() {
        return productsEmptinessPercentage;
    }

    public void setProductsEmptinessPercentage(int productsEmptinessPercentage) {
        this.productsEmptinessPercentage = productsEmptinessPercentage;
    }

    public String getCoolerLocation() {
        return coolerLocation;
    }

    public void setCoolerLocation(String coolerLocation) {
        this.coolerLocation = coolerLocation;
    }

    public String getIsPepsiCoolerFirst() {
        return isPepsiCoolerFirst;
    }

    public void setIsPepsiCoolerFirst(String isPepsiCoolerFirst) {
        this.isPepsiCoolerFirst = isPepsiCoolerFirst;
    }

    public String getIsPepsiCoolerVisible() {
        return isPepsiCoolerVisible;
    }

    public void setIsPepsiCoolerVisible(String isPepsiCoolerVisible) {
        this.isPepsiCoolerVisible = isPepsiCoolerVisible;
    }

    public String getIsPepsiCoolerAccessible() {
        return isPepsiCoolerAccessible;
    }

    public void setIsPepsiCoolerAccessible(String isPepsiCoolerAccessible) {
        this.isPepsiCoolerAccessible = isPepsiCoolerAccessible;
    }

    public String getPepsiAssetNumber() {
        return pepsiAssetNumber;
    }

    public void setPepsiAssetNumber(String pepsiAssetNumber) {
        this.pepsiAssetNumber = pepsiAssetNumber;
    }

    public String getCoolerLogo() {
        return coolerLogo;
    }

    public void setCoolerLogo(String coolerLogo) {
        this.coolerLogo = coolerLogo;
    }
}
