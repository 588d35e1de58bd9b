package com.solveto.pda.moudle;

/**
 * One entry of the sell screen's discount list: discount is a percentage, 100 = full price, 0 = free.
 */
public class Discount {

    String name;
    int discount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
