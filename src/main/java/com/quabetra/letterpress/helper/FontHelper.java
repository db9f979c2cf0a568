/*
 * Supplies the app's font weights as Typefaces, each loaded from an asset on first request and
 * kept in a static field for later calls. When loading throws, the getter logs the error and
 * returns Typeface.DEFAULT without caching it, so the next call tries again. The static final
 * fields and short-named methods are aliases that route to the same getters and caches.
 */
package com.quabetra.letterpress.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;

public class FontHelper
{

    /**
     * These caches must stay declared before the static final fields below: static initializers
     * run in text order, and an explicit null here running later would wipe the face those fields
     * just loaded.
     */
    private static Typeface typefaceThin = null;
    private static Typeface typefaceLight = null;
    private static Typeface typefaceMedium = null;
    private static Typeface typefaceBold = null;
    private static Typeface typefaceBlack = null;

    public static Typeface getThin()
    {
        if ( null == FontHelper.typefaceThin )
        {
            try
            {
                Context context = QuabetraApp.getAppContext();
                
                Resources resources = context.getResources();
                // Needs the application context; if getting it or opening the asset throws, the
                // exception is caught below.
                typefaceThin = Typeface.createFromAsset( resources.getAssets(), "fonts/MuseoSansRounded-100.otf" );
            }
            catch ( Exception e )
            {
                Debugging.logError( "FontHelper", e );

                return Typeface.DEFAULT;
            }
        }

        // Reached only after a successful load, so the cached face is non-null here.
        return FontHelper.typefaceThin;
    }

    public static Typeface getLight()
    {
        if ( null == FontHelper.typefaceLight )
        {
            try
            {
                Context context = QuabetraApp.getAppContext();
                
                Resources resources = context.getResources();
                typefaceLight = Typeface.createFromAsset( resources.getAssets(), "fonts/MuseoSansRounded-300.otf" );
            }
            catch ( Exception e )
            {
                Debugging.logError( "FontHelper", e );

                return Typeface.DEFAULT;
            }
        }

        return FontHelper.typefaceLight;
    }

    public static Typeface getMedium()
    {
        if ( null ==FontHelper.typefaceMedium )
        {
            try
            {
                Context context = QuabetraApp.getAppContext();
                
                Resources resources = context.getResources();
                FontHelper.typefaceMedium = Typeface.createFromAsset( resources.getAssets(), "fonts/MuseoSansRounded-500.otf" );
            }
            catch ( Exception e )
            {
                Debugging.logError( "FontHelper", e );

                return Typeface.DEFAULT;
            }
        }

        return FontHelper.typefaceMedium;
    }

    public static Typeface getBold()
    {
        if ( null == FontHelper.typefaceBold )
        {
            try
            {
                Context context = QuabetraApp.getAppContext();
                
                Resources resources = context.getResources();
                typefaceBold = Typeface.createFromAsset( resources.getAssets(), "fonts/MuseoSansRounded-700.otf" );
            }
            catch ( Exception e )
            {
                Debugging.logError( "FontHelper", e );

                return Typeface.DEFAULT;
            }
        }

        return typefaceBold;
    }

    public static Typeface getBlack()
    {
        if ( null == FontHelper.typefaceBlack )
        {
            try
            {
                Context context = QuabetraApp.getAppContext();
                
                Resources resources = context.getResources();
                typefaceBlack = Typeface.createFromAsset( resources.getAssets(), "fonts/MuseoSansRounded-900.otf" );
            }
            catch ( Exception e )
            {
                Debugging.logError( "FontHelper", e );

                return Typeface.DEFAULT;
            }
        }

        return FontHelper.typefaceBlack;
    }

    // Other names callers use for the weights above. The fields let Kotlin read the faces as
    // properties (FontHelper.bold); they are loaded when the class is first used.
    public static final Typeface light = getLight();
    /**
     * These fields, like light, are fixed once when the class initializes; a load failure at that
     * moment leaves DEFAULT in the field for good, even if a later getter call succeeds, so the
     * class must first be used after the app context is available.
     */
    public static final Typeface medium = getMedium();
    public static final Typeface bold = getBold();

    /**
     * Method aliases return whatever the getters return, so they share the caches and the DEFAULT
     * fallback.
     */
    public static Typeface thin() {
        return getThin();
    }

    public static Typeface light() {
        return getLight();
    }

    public static Typeface bold() {
        return getBold();
    }

    public static Typeface getLightFont() {
        return getLight();
    }

    /**
     * The family has no 400 weight; the 500 weight stands for regular text.
     */
    public static Typeface getRegularFont() {
        // Any change to the medium asset also changes regular text everywhere this is called.
        return getMedium();
    }

    public static Typeface getBoldFont() {
        return getBold();
    }
}
