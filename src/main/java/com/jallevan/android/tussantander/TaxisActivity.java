package com.jallevan.android.tussantander;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class TaxisActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxis);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The taxi list lives in TaxisActivityFragment. This activity only hosts it inside
        // taxis_fragment_container. A recreated activity gets it back from the fragment manager.
        if (savedInstanceState == null) {
            TaxisActivityFragment fragment = new TaxisActivityFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.taxis_fragment_container, fragment);
            trans.commit();
        }
    }

}
