/*
 * Immutable entry of the favourites list: either a stop or, when numero is empty, a section
 * header, which is how the adapter treats it.
 */
package com.jallevan.android.tussantander.classes;

public class Parada {
    private int id;
    private String numero;
    private String nombre;
    private String lineas;
    /**
     * Shown as the section title when this entry is a header.
     */
    private int tipo;
    private int orden;

    public Parada(int id, String numero, String nombre, String lineas, int tipo, int orden) {
        this.id = id;
        this.numero = numero;
        this.nombre = nombre;
        this.lineas = lineas;
        this.tipo = tipo;
        this.orden = orden;
    }

    /**
     * Field-by-field copy; the new object refers to the same String instances.
     */
    public Parada(Parada parada) {
        this.id = parada.id;
        this.numero = parada.numero;
        this.nombre = parada.nombre;
        this.lineas = parada.lineas;
        this.tipo = parada.tipo;
        this.orden = parada.orden;
    }

    public int getId() {
        return id;
    }

    public String getNumero() {
        return numero;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLineas() {
        return lineas;
    }

    public int getTipo() {
        return tipo;
    }

    public int getOrden() {
        return orden;
    }
}
