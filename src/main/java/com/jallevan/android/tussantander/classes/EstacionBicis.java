package com.jallevan.android.tussantander.classes;

/**
 * Mutable holder with no checks on its values. Every field is 0 until it is set, and negative
 * counts are stored as given.
 */
public class EstacionBicis {
    private int _codigo;
    private int _puestoslibres;
    private int _bicislibres;

    /**
     * Obtiene el código de la estación
     *
     */
    public int get_codigo() {
        return _codigo;
    }

    /**
     * Establece el código de la estación
     *
     * @param codigo El código de la estación
     */
    public void set_codigo(int codigo) {
        this._codigo = codigo;
    }

    /**
     * Obtiene los puestos libres de la estación
     *
     */
    public int get_puestoslibres() {
        return _puestoslibres;
    }

    /**
     * Establece los puestos libres de la estación
     *
     * @param puestoslibres Los puestos libres
     */
    public void set_puestoslibres(int puestoslibres) {
        this._puestoslibres = puestoslibres;
    }

    public int get_bicislibres() {
        return _bicislibres;
    }

    public void set_bicislibres(int bicislibres) {
        this._bicislibres = bicislibres;
    }
}
