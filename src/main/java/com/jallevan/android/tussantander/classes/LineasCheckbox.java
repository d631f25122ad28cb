/*
 * Carries one line's id, linea code, description, checked state, display colour and a list of
 * Polyline arrays, and can travel in a Parcel. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them: id, linea, descripcion, a checked byte, a presence byte
 * followed by the list when present, and colour last. Changing one side without the other misreads
 * every later field.
 */
package com.jallevan.android.tussantander.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

public class LineasCheckbox implements Parcelable {
    private int _id;
    private String _linea;
    private String _descripcion;
    private boolean _checked;
    private int color;
    private ArrayList<Polyline[]> polilineas;

    public ArrayList<Polyline[]> getPolilineas() {
        return polilineas;
    }

    public void setPolilineas(ArrayList<Polyline[]> polilineas) {
        this.polilineas = polilineas;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public boolean is_checked() {
        return _checked;
    }

    public void set_checked(boolean _checked) {
        this._checked = _checked;
    }

    public String get_descripcion() {
        return _descripcion;
    }

    public void set_descripcion(String _descripcion) {
        this._descripcion = _descripcion;
    }

    public String get_linea() {
        return _linea;
    }

    public void set_linea(String _linea) {
        this._linea = _linea;
    }

    public LineasCheckbox() {
    }

    public LineasCheckbox(Parcel in) {
        _id = in.readInt();
        _linea = in.readString();
        _descripcion = in.readString();
        // Any nonzero byte reads as checked; writeToParcel only ever writes 0 or 1.
        _checked = in.readByte() != 0;

        // A presence byte of 1 means a list follows; otherwise polilineas comes back null, which
        // keeps null apart from an empty list.
        if (in.readByte() == 1) {
            polilineas = new ArrayList<>();
            in.readList(polilineas, Polyline[].class.getClassLoader());
        } else {
            polilineas = null;
        }
        color = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_linea);
        dest.writeString(_descripcion);
        dest.writeByte((byte) (_checked ? 1 : 0));
        if (polilineas == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(polilineas);
        }
        dest.writeInt(color);
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<LineasCheckbox> CREATOR = new Parcelable.Creator<LineasCheckbox>() {
        @Override
        public LineasCheckbox createFromParcel(Parcel source) {
            return new LineasCheckbox(source);
        }

        @Override
        public LineasCheckbox[] newArray(int size) {
            return new LineasCheckbox[size];
        }
    };

}
