package com.jallevan.android.tussantander.classes;

import android.graphics.Color;

/**
 * Palette of twenty colours, parsed once when the class loads. A malformed hex string here would
 * throw on first use of the class.
 */
public class Colores {
    /**
     * Valid indexes are 0 to 19. An index of 20 or more throws ArrayIndexOutOfBoundsException, so
     * cycling through the palette needs index % 20.
     */
    public static final int[] KELLY_COLORS = {
            Color.parseColor("#FFB300"),    //Vivid Yellow
            Color.parseColor("#803E75"),    //Strong Purple
            Color.parseColor("#FF6800"),    //Vivid Orange
            Color.parseColor("#A6BDD7"),    //Very Light Blue
            Color.parseColor("#C10020"),    //Vivid Red
            Color.parseColor("#CEA262"),    //Grayish Yellow
            Color.parseColor("#817066"),    //Medium Gray
            Color.parseColor("#007D34"),    //Vivid Green
            Color.parseColor("#F6768E"),    //Strong Purplish Pink
            Color.parseColor("#00538A"),    //Strong Blue
            Color.parseColor("#FF7A5C"),    //Strong Yellowish Pink
            Color.parseColor("#53377A"),    //Strong Violet
            Color.parseColor("#FF8E00"),    //Vivid Orange Yellow
            Color.parseColor("#B32851"),    //Strong Purplish Red
            Color.parseColor("#F4C800"),    //Vivid Greenish Yellow
            Color.parseColor("#7F180D"),    //Strong Reddish Brown
            Color.parseColor("#93AA00"),    //Vivid Yellowish Green
            Color.parseColor("#593315"),    //Deep Yellowish Brown
            Color.parseColor("#F13A13"),    //Vivid Reddish Orange
            Color.parseColor("#232C16")     //Dark Olive Green
    };
}
