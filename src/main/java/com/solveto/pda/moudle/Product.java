package com.solveto.pda.moudle;

/**
 * One row of confirm_str. discount stays null, and Gson leaves it out, except on the sell screen.
 */
public class Product {

    int id;//商品id
    int num;//数量
    int sell_type;//出库类型
    Integer discount;//折扣

    public void setId(int id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSell_type(int sell_type) {
        this.sell_type = sell_type;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
