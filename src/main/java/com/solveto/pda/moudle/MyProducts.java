/*
 * Holds one product record: ids, display strings, quantity, stock counts and discount values, each
 * exposed through a plain getter and setter with no checks or conversion. TJAdapter reads most of
 * the String fields, plus num and discountb, to fill a row. isChecked starts true, so a record
 * counts as checked until it is set otherwise. Prices, item total and discountb are kept as
 * Strings and shown as given, while discount, stock totals and num are ints.
 */
package com.solveto.pda.moudle;

public class MyProducts {
    private int id;
    private int order_id;
    private String img;
    /**
     * Defaults to true; only setChecked or the four-argument constructor changes it.
     */
    private boolean isChecked = true;
    private String name;
    private int num;
    /**
     * Kept as text, and no number parsing happens here, so its format is whatever the caller
     * stores.
     */
    private String prices;

    /**
     * Package-private, unlike the fields above, so classes in this package can read them directly
     * as well as through the accessors.
     */
    String purchase_contract_num;
    String bar_code;
    String system_certification;
    String ingredients;
    String level;
    String producing_area;
    String specifications;
    String supplier;
    String supplier_address;
    String supplier_mobile;
    /**
     * Two discounts coexist: int discount and String discountb. They are stored independently, and
     * nothing here keeps them in step.
     */
    int discount;
    int sell_type;
    int all_stock_num;
    /**
     * stock is a String while all_stock_num and sjkc are ints; each one is set separately.
     */
    String stock;
    int sjkc;
    String discountb;

    public int getSjkc() {
        return sjkc;
    }

    public void setSjkc(int sjkc) {
        this.sjkc = sjkc;
    }

    public int getAll_stock_num() {
        return all_stock_num;
    }

    public void setAll_stock_num(int all_stock_num) {
        this.all_stock_num = all_stock_num;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getDiscountb() {
        return discountb;
    }

    public void setDiscountb(String discountb) {
        this.discountb = discountb;
    }

    public String getItem_total() {
        return item_total;
    }

    public void setItem_total(String item_total) {
        this.item_total = item_total;
    }

    /**
     * Declared after its accessors, which Java allows. Like the fields above, it is
     * package-private.
     */
    String item_total;
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getSell_type() {
        return sell_type;
    }

    public void setSell_type(int sell_type) {
        this.sell_type = sell_type;
    }




    /**
     * Leaves every field at its Java default (0 or null) except isChecked, which stays true.
     */
    public MyProducts() {
    }

    /**
     * Sets only these four fields; every other String stays null and every other int stays 0 until
     * its setter is called.
     */
    public MyProducts(boolean ischecked, String name, int num, String prices) {
        this.isChecked = ischecked;
        this.name = name;
        this.num = num;
        this.prices = prices;
    }

    public String getPurchase_contract_num() {
        return purchase_contract_num;
    }

    public void setPurchase_contract_num(String purchase_contract_num) {
        this.purchase_contract_num = purchase_contract_num;
    }

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public String getSystem_certification() {
        return system_certification;
    }

    public void setSystem_certification(String system_certification) {
        this.system_certification = system_certification;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getProducing_area() {
        return producing_area;
    }

    public void setProducing_area(String producing_area) {
        this.producing_area = producing_area;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getSupplier_address() {
        return supplier_address;
    }

    public void setSupplier_address(String supplier_address) {
        this.supplier_address = supplier_address;
    }

    public String getSupplier_mobile() {
        return supplier_mobile;
    }

    public void setSupplier_mobile(String supplier_mobile) {
        this.supplier_mobile = supplier_mobile;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }


}
