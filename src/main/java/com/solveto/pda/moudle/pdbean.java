/*
 * Pairs a product id with its real-time stock count, each read and written through plain
 * accessors.
 */
package com.solveto.pda.moudle;

public class pdbean
{

    int id;//商品id
    int real_stock;//实时库存

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReal_stock() {
        return real_stock;
    }

    public void setReal_stock(int real_stock) {
        this.real_stock = real_stock;
    }
}
