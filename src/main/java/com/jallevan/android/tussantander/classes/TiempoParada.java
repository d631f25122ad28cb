/*
 * Mutable record for one linea and sublinea that holds two entries, each with a destination, an
 * integer tiempo and distancia and separate string forms of both, plus a fechaActual Date. The
 * only logic is in get_destino1, which adds a prefix; every other getter returns the stored value
 * as set.
 */
package com.jallevan.android.tussantander.classes;

import java.util.Date;

public class TiempoParada {

    private String _linea;
    private String _sublinea;

    private String _destino1;
    private String _destino2;
    private int _tiempo1;
    private int _distancia1;
    private int _tiempo2;
    private int _distancia2;
    /**
     * Stored and returned as the same Date object, so changes made to it through either side show
     * here.
     */
    private Date _fechaActual;
    /**
     * The string forms are set independently; nothing here derives them from the integer fields.
     */
    private String _stiempo2;
    private String _stiempo1;
    private String _sDistancia1;
    private String _sDistancia2;

    public String get_sDistancia1() {
        return _sDistancia1;
    }

    public void set_sDistancia1(String _sDistancia1) {
        this._sDistancia1 = _sDistancia1;
    }

    public String get_sDistancia2() {
        return _sDistancia2;
    }

    public void set_sDistancia2(String _sDistancia2) {
        this._sDistancia2 = _sDistancia2;
    }

    public String get_stiempo2() {
        return _stiempo2;
    }

    public void set_stiempo2(String _stiempo2) {
        this._stiempo2 = _stiempo2;
    }

    public String get_stiempo1() {
        return _stiempo1;
    }

    public void set_stiempo1(String _stiempo1) {
        this._stiempo1 = _stiempo1;
    }

    public int get_tiempo1() {
        return _tiempo1;
    }

    public void set_tiempo1(int _tiempo1) {
        this._tiempo1 = _tiempo1;
    }

    public int get_distancia1() {
        return _distancia1;
    }

    public void set_distancia1(int _distancia1) {
        this._distancia1 = _distancia1;
    }

    public String get_destino1() {
        // Prefixes "Dir. ": "Centro" becomes "Dir. Centro", and an unset destino1 yields "Dir.
        // null" by string concatenation.
        return "Dir. " + _destino1;
    }

    public void set_destino1(String _destino1) {
        this._destino1 = _destino1;
    }

    public int get_tiempo2() {
        return _tiempo2;
    }

    public void set_tiempo2(int _tiempo2) {
        this._tiempo2 = _tiempo2;
    }

    public int get_distancia2() {
        return _distancia2;
    }

    public void set_distancia2(int _distancia2) {
        this._distancia2 = _distancia2;
    }

    public String get_destino2() {
        // Unlike get_destino1, returns the value without the prefix.
        return _destino2;
    }

    public void set_destino2(String _destino2) {
        this._destino2 = _destino2;
    }

    public Date get_fechaActual() {
        return _fechaActual;
    }

    public void set_fechaActual(Date _fechaActual) {
        this._fechaActual = _fechaActual;
    }

    public String get_linea() {
        return _linea;
    }

    public void set_linea(String _linea) {
        this._linea = _linea;
    }

    public String get_sublinea() {
        return _sublinea;
    }

    public void set_sublinea(String _sublinea) {
        this._sublinea = _sublinea;
    }
}
