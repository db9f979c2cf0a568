/*
 * Holds three word lists read from app assets, one word per line, and answers membership questions
 * against them. Each load method fills its list only while that list is empty, so after a
 * successful load repeated calls read the asset at most once. Lookups lower-case the argument with
 * the English locale and search the list linearly, so stored lines must already be lower case to
 * ever match. isValidWord combines all three lists: a word must be in the main list and, when the
 * word filter preference is on, in neither of the other two.
 */
package com.quabetra.letterpress.helper;

import android.content.Context;
import android.util.Log;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class DictionaryHelper
{
    /**
     * Filled only by loadWords; its being non-empty is what isDictionaryLoaded reports.
     */
    private static final ArrayList validWords = new ArrayList();
    /**
     * Filled only by loadBadWords and consulted by isBadWord and the filtered path of isValidWord.
     */
    private static final ArrayList badWords = new ArrayList();
    private static final ArrayList properNouns = new ArrayList();

    public static boolean isBadWord( String aWord )
    {
        // A null argument throws NullPointerException here; Locale.ENGLISH keeps case mapping
        // independent of the device locale.
        String theLower = aWord.toLowerCase( Locale.ENGLISH );

        if ( badWords.contains( theLower ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static boolean isDictionaryLoaded()
    {
        // Only the main list is checked, so this reports true even if the bad-word or proper-noun
        // lists failed to load.
        if ( DictionaryHelper.validWords.size() > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static boolean isProperNoun( String aWord )
    {
        String theLower = aWord.toLowerCase( Locale.ENGLISH );

        if ( properNouns.contains( theLower ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isValidWord( String aWord )
    {
        String theLower = aWord.toLowerCase( Locale.ENGLISH );

        if ( ! validWords.contains( theLower ) )
        {
            return false;
        }
        else
        {
            // With the filter off, any word in the main list is accepted, including offensive
            // words and proper nouns.
            if ( Preferences.isWordFilterEnabled() )
            {
                if ( badWords.contains( theLower ) )
                {
                    return false;
                }
                
                if ( properNouns.contains( theLower ) )
                {
                    return false;
                }
            }

            return true;
        }
    }

    public static void loadBadWords()
    {
        Debugging.log( "DictionaryHelper", "replaceBadWords()" );

        // An empty list is the only sign of not yet loaded; if the asset itself is empty, every
        // call reopens and rereads it.
        if ( DictionaryHelper.badWords.size() <= 0 )
        {
            int loaded = 0;
            BufferedReader reader = null;
            
            try
            {
                Context theContext = QuabetraApp.getAppContext();

                reader = new BufferedReader(
                        new InputStreamReader(theContext.getAssets().open("dict/offensive.txt")));
                
                // do reading, usually loop until end of file reading
                
                while (true)
                {
                    // Lines are stored exactly as read, with no trimming or case change.
                    String mLine = reader.readLine();
                    
                    if ( mLine == null )
                    {
                        // We reached end of file
                        break;
                    }
                    
                    DictionaryHelper.badWords.add( mLine );
                    loaded++;
                }

                Log.d( "DictionaryHelper", "Words loaded= " + loaded );

                Utils.recordValue( "badword-count", loaded );
            }
            catch ( Exception theException )
            {
                // On a failure partway through, the lines already added stay in the list, and
                // because it is then non-empty later calls will not reload it.
                Debugging.logException( theException );
            }
            finally
            {
                // The reader is still null if the asset failed to open, so it is closed only when
                // it exists.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch ( IOException theIOException )
                    {
                        // nothing to do
                    }
                }
            }
        }
    }

    public static void loadWords()
    {
        Debugging.log( "DictionaryHelper", "replaceDictionary(), validWords" );

        // Same load-once pattern as loadBadWords, reading the main word list instead.
        if ( DictionaryHelper.validWords.size() <= 0 )
        {
            int loaded = 0;
            BufferedReader reader = null;
            
            try
            {
                Context theContext = QuabetraApp.getAppContext();
                reader = new BufferedReader(
                        new InputStreamReader(theContext.getAssets().open("dict/en.txt")));
                
                // do reading, usually loop until end of file reading
                
                while (true)
                {
                    String mLine = reader.readLine();
                    
                    if ( mLine == null )
                    {
                        // We reached end of file
                        break;
                    }
                    
                    DictionaryHelper.validWords.add( mLine );
                    loaded++;
                }

                Log.d( "DictionaryHelper", "Words loaded= " + loaded );

                // The count passed here is the number of lines read, including any blank lines.
                Utils.recordValue( "en-count", loaded );
            }
            catch ( Exception theException )
            {
                Debugging.logException( theException );
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch ( IOException theIOException )
                    {
                        // nothing to do
                    }
                }
            }
        }
    }

    public static void loadProperNouns()
    {
        Debugging.log( "DictionaryHelper", "replaceProperNouns()" );

        // Same load-once pattern, filling the proper-noun list that isProperNoun and the filtered
        // path of isValidWord read.
        if ( DictionaryHelper.properNouns.size() <= 0 )
        {
            int loaded = 0;
            BufferedReader reader = null;
            
            try
            {
                Context theContext = QuabetraApp.getAppContext();

                reader = new BufferedReader(
                        new InputStreamReader(theContext.getAssets().open("dict/propernouns.txt")));
                
                // do reading, usually loop until end of file reading
                
                while (true)
                {
                    String mLine = reader.readLine();
                    
                    if ( mLine == null )
                    {
                        // We reached end of file
                        break;
                    }
                    
                    DictionaryHelper.properNouns.add( mLine );
                    loaded++;
                }

                Log.d( "DictionaryHelper", "Words loaded= " + loaded );

                Utils.recordValue( "propernouns-count", loaded );
            }
            catch ( Exception theException )
            {
                Debugging.logException( theException );
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch ( IOException theIOException )
                    {
                        // nothing to do
                    }
                }
            }
        }
    }
}
