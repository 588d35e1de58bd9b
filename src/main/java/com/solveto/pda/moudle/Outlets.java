/*
 * A store with a numeric id and a name, held as plain fields with getters and setters.
 */
package com.solveto.pda.moudle;

/**
 * 门店
 */
public class Outlets {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
