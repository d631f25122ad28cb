/*
 * Supplies one ParadasActivityFragment page per route. The constructor takes the route list and
 * the line from the args bundle, and getItem gives each page its route as an int plus the line.
 * The page count is the tab count passed in, not the size of the route list.
 */
package com.jallevan.android.tussantander;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SublineasPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    ArrayList<String> rutas;
    String linea;
    public SublineasPagerAdapter(FragmentManager fm, int NumOfTabs, Bundle args) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.rutas = args.getStringArrayList("rutas");
        this.linea = args.getString("linea");
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end of the route list return null instead of a fragment.
        if (position<rutas.size()){

            Bundle args = new Bundle();
            // Each route string is parsed as an int, so a non-numeric entry throws
            // NumberFormatException here.
            args.putInt("ruta", Integer.parseInt(rutas.get(position)));
            args.putString("linea", linea);

            ParadasActivityFragment fragment = new ParadasActivityFragment();
            fragment.setArguments(args);
            return fragment;
        }else
            return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
