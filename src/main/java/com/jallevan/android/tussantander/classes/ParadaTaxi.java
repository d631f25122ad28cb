/*
 * Mutable pair of integers, _codigo and _ntaxis, each with a getter and setter and no checks.
 */
package com.jallevan.android.tussantander.classes;

public class ParadaTaxi {
    private int _codigo;
    private int _ntaxis;

    public int get_ntaxis() {
        return _ntaxis;
    }

    public void set_ntaxis(int _ntaxis) {
        this._ntaxis = _ntaxis;
    }

    public int get_codigo() {
        return _codigo;
    }

    public void set_codigo(int _codigo) {
        this._codigo = _codigo;
    }
}
