/*
 * Holds three strings that are set only through the three-argument constructor and read through
 * getters; the empty constructor leaves all three null.
 */
package com.weldelia.vesseltracking.model;

public class History {
    private String rade;
    private String quai;
    private String fini;

    public History(){}

    public History(String rade, String quai, String fini) {
        this.rade = rade;
        this.quai = quai;
        this.fini = fini;
    }

    public String getRade() {
        return rade;
    }

    public String getQuai() {
        return quai;
    }

    public String getFini() {
        return fini;
    }
}
