package com.jallevan.android.tussantander.classes;

/**
 * What a map marker stands for: its code, and tipo 0 for a stop, 1 for a taxi stand or 2 for a
 * bike station.
 */
public class MarkerClass {
    private int codigo;
    private int tipo;

    public MarkerClass(int codigo, int tipo) {
        this.codigo = codigo;
        this.tipo = tipo;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getTipo() {
        return tipo;
    }
}
