package com.jallevan.android.tussantander;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevan.android.tussantander.data.TusContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the tests: tasks run in place, the bundled load, waiting for loaders, texts. */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks run their background work in place; their results arrive on the next idle. */
    static void tasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the app's own first-run load of the bundled files. */
    static void loadBundledData() {
        tasksInPlace();
        new ObtenerEstructuraTask(context(), null).execute();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; loaders run on their own threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** A favourite stop as the stop screen stores it: no parent, tipo 1. */
    static void addFavourite(int codigo, String nombre, int orden) {
        ContentValues values = new ContentValues();
        values.put("codigo", codigo);
        values.put("descripcion", nombre);
        values.put("orden", orden);
        values.put("padre", -1);
        values.put("tipo", 1);
        context().getContentResolver().insert(TusContract.FavoritasEntry.CONTENT_URI, values);
    }

    static List<String> column(Uri uri, int column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = context().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(column));
            }
        }
        return values;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
