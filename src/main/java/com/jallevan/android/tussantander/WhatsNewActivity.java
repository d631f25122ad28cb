/*
 * Shows the what's-new screen. The title is the whatsnew_title string formatted with the first
 * entry of Utils.getAppVersions. The body is the whatsnew_text string rendered as HTML with
 * tappable links.
 */
package com.jallevan.android.tussantander;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.jallevan.android.tussantander.classes.Utils;

public class WhatsNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        Resources resources = getResources();
        //Set title to the screen
        String version = Utils.getAppVersions(this)[0];
        String stitle = resources.getString(R.string.whatsnew_title);
        stitle = String.format(stitle, version);
        TextView txtTitle = (TextView) findViewById(R.id.whatsnew_version);
        txtTitle.setText(stitle);
        //Set text related with current version of the application
        String stext = resources.getString(R.string.whatsnew_text);
        // Formatting with no arguments still processes format specifiers, so "%%" in the resource
        // becomes a single "%".
        stext = String.format(stext);
        TextView txtText = (TextView) findViewById(R.id.whatsnew_texto);
        // LinkMovementMethod makes the links from Html.fromHtml respond to taps. Without it they
        // render but do nothing when tapped.
        txtText.setMovementMethod(LinkMovementMethod.getInstance());
        txtText.setText(Html.fromHtml(stext));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
