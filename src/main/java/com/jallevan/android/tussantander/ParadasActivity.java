/*
 * Shows the variants of one bus line as tabs over a ViewPager, each page listing the stops of one
 * route. The data Uri from the launching Intent drives a CursorLoader; when its rows arrive,
 * onLoadFinished creates one tab per row and passes the route ids and the line label to
 * SublineasPagerAdapter. The tab strip and the pager are wired both ways so swiping and tapping
 * stay in step.
 */
package com.jallevan.android.tussantander;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ParadasActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final int SUBLINEAS_LOADER=0;
    /**
     * Query target for the loader, taken unchanged from the launching Intent.
     */
    Uri contentUri;
    /**
     * Optional LINEA extra, forwarded to every page through the adapter arguments; stays null
     * without extras.
     */
    String linea;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paradas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
            linea =extras.getString("LINEA");
        contentUri = getIntent().getData();
        getSupportLoaderManager().initLoader(SUBLINEAS_LOADER, null, this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        return new CursorLoader(this,
                contentUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tabs are built only on the first load, so a later reload of the cursor does not add
        // duplicate tabs.
        if (tabLayout.getTabCount()==0)
        {
            ArrayList<String> arrayRutas = new ArrayList<String>();

            data.moveToFirst();
            // Moving back to before the first row lets the while loop below visit every row,
            // including the first.
            data.moveToPrevious();
            // With fewer than three rows the tabs are fixed and stretched to full width instead of
            // scrolling.
            if (data.getCount()<3)
            {
                tabLayout.setTabMode (TabLayout.MODE_FIXED);
                tabLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            }
            while(data.moveToNext()){
                TabLayout.Tab tab = tabLayout.newTab();
                // Column 1 is split on "-": when column 2 equals 1 the first two parts keep their
                // order, otherwise they swap, e.g. "A-B-C" becomes "A-B" or "B-A"; a name with no
                // dash is shown as is.
                String sText = (data.getInt(2)==1) ?
                        (data.getString(1).split("-").length==1) ? data.getString(1) : data.getString(1).split("-")[0]+"-"+data.getString(1).split("-")[1] :
                        (data.getString(1).split("-").length==1) ? data.getString(1) : data.getString(1).split("-")[1]+"-"+data.getString(1).split("-")[0];
                // Route ids are kept in tab order so page i and tab i refer to the same row.
                arrayRutas.add(Integer.toString(data.getInt(0)));
                tab.setText(sText);
                tab.setTag(data.getInt(0));
                tabLayout.addTab(tab);
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            if (viewPager != null)
            {

                Bundle args = new Bundle();
                args.putStringArrayList("rutas",arrayRutas);
                args.putString("linea",linea);
                // The page count equals the number of tabs just added.
                SublineasPagerAdapter adapter = new SublineasPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount(),args);

                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }
}
