package com.quabetra.letterpress.game;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;

import java.util.HashMap;
import java.util.Random;

/**
 * Builds a random board: picks a vowel count, draws vowels and consonants from weighted pools,
 * limits Q, then shuffles everything.
 */
public class LetterGenerator
{
    /**
     * Inclusive bound: randomUpTo(5) yields 0 through 5.
     */
    private static int randomUpTo( int max ) // includes max
    {
        return randomInt( max + 1 );
    }

    /**
     * Both ends are inclusive. randomInRange(3, 8) is randomInt(6) + 3, so 3 through 8.
     */
    private static int randomInRange( int min, int max )
    {
        return randomUpTo( max - min ) + min;
    }

    /**
     * Returns 0 when x is 1 or less, and also when Random throws. Any result is in 0..x-1, so it
     * is a usable index into an array of length x.
     */
    private static int randomInt( int x )
    {
        int result = 0;
        if ( x <= 1 )
        {
            // don't bother trying, there is only ONE choice
            return result;
        }

        try
        {
            Random r = new Random();
            result = r.nextInt( x );
        }
        catch (Throwable e)
        {
            Debugging.logException( e );
        }

        return result;
    }

    // returns true if the letter already reached its limit, otherwise counts it
    private static boolean exceedsLimit(
        int letter, HashMap letterCount, int letterCountMax )
    {
        // Side effect: a false result has already added one to the letter's count, so every false
        // return uses up one slot of the cap.
        boolean result = false;
        Integer theCountI = (Integer)letterCount.get( letter );
        if ( theCountI == null )
        {
            theCountI = 0;
        }
        int theCount = theCountI.intValue();
        if ( theCount < letterCountMax )
        {
            letterCount.put( letter, theCount + 1 );
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Repeats weight the draw. A letter listed eight times is eight times as likely as a letter
     * listed once.
     */
    private static final int[] consonants =
    { 'B', 'B', 'C', 'C', 'C', 'C', 'D', 'D', 'D', 'D',
        'F', 'F',
        'G', 'G', 'G', 'H', 'H', 'H', 'H', 'J', 'K', 'K', 'L', 'L', 'L', 'L', 'L', 'M', 'M', 'N', 'N', 'N', 'N',
        'N', 'N', 'N',

        'P', 'P', 'P',

        'Q', 'R', 'R', 'R', 'R', 'R', 'R', 'R',

        'S', 'S', 'S', 'S', 'S', 'S', 'S', 'S',

        'T', 'T', 'T', 'T', 'T', 'T', 'T', 'T', 'V', 'W', 'W', 'X', 'Y', 'Y', 'Z' };

    private static final int[] vowels = { 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A',
        'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E',
        'I', 'I', 'I', 'I', 'I', 'I', 'I',
        'O', 'O', 'O', 'O', 'O', 'O', 'O',
        'U', 'U', 'U' };

    /**
     * Redraws until the letter differs from badLetter. The first letterCount entries must hold
     * some other value, or this never ends.
     */
    private static int pickDifferent( int[] letters, int letterCount, int badLetter )
    {
        int newLetter;
        do
        {
            newLetter = letters[ randomInt( letterCount )];
        }
        while ( newLetter == badLetter );

        return newLetter;
    }

    private static int randomConsonant()
    {
        return consonants[ randomInt( consonants.length )];
    }

    private static int randomVowel()
    {
        return vowels [ randomInt ( vowels.length )];
    }

    /**
     * Fisher-Yates shuffle over the first count entries; a count of 0 or 1 leaves the array
     * unchanged. randomUpTo includes last, so an entry may stay in place.
     */
    private static void shuffleLetters( int[] letters, int count )
    {
        for( int last = count - 1; last >= 1; --last )
        {
            int index = randomUpTo(last);
            int temp = letters[last];
            letters[last] = letters[index];
            letters[index] = temp;
        }
    }

    /**
     * Fills the first theLetterCount entries. consonantCount is fixed at 25 - vowelCount: with 5
     * vowels it is 20, and k % 20 walks 5..19 then 0..4, using each consonant once.
     */
    public static void generateLetters( int[] theLetters, int theLetterCount )
    {
        int vowelCount, consonantCount;
        if ( Constants.useOldLetterGenerator == true )
        {
            vowelCount = randomInRange( 3, 8 );
        }
        else
        {
            vowelCount = randomInRange( Constants.minVowels, Constants.maxVowels );
        }

        consonantCount = 25 - vowelCount;

        if ( Constants.useOldLetterGenerator == true )
        {
            // old way where we let Q be randomized...
            // populate the vowels first
            boolean hasI = false;
            boolean hasQ = false;
            for ( int i = 0; i < vowelCount; i++ )
            {
                int c = randomVowel();
                theLetters[ i ] = c;
                if ( c == 'I' )
                {
                    hasI = true;
                }
            }

            // then fill in with consonants
            int[] consList = new int[ consonantCount ];
            for ( int j = 0; j < consonantCount; j++ )
            {
                int c = randomConsonant();
                consList[ j ] = c;
                if ( c == 'Q' )
                {
                    hasQ = true;
                }
            }

            // put an I in there if we have a Q
            if ( ( hasQ ) && ( !hasI ) )
            {
                // Overwrites the last vowel slot, so the vowel total stays the same.
                theLetters[ vowelCount - 1 ] = 'I';
            }

            for ( int k = vowelCount; k < theLetterCount; k++ )
            {
                theLetters[ k ] = consList[ k % consonantCount ];
            }

            // cleanup
            int numberOfQs = 0;
            // Only the second and later Qs are swapped, each for a non-Q consonant from this
            // board's own list.
            for ( int q = 0; q < theLetterCount; q++ )
            {
                if ( theLetters[ q ] == 'Q' )
                {
                    // bump the number of Qs found
                    numberOfQs += 1;

                    // e.g. only allow ONE Q in list
                    if ( numberOfQs > 1 )
                    {
                        theLetters[ q ] = pickDifferent( consList, consonantCount, 'Q' );
                    }
                }
            }
        }
        else
        {
            // let's algorithmically set a max that we're allowed to repeat
            // any letter, e.g. no "QQQ" or "KKKK"
            HashMap letterCount = new HashMap( 25 );
            int maxIndividualVowels = Constants.maxIndividualVowels;
            int maxIndividualConsonants = Constants.maxIndividualConsonants;

            // populate the vowels first
            boolean hasU = false;
            boolean addedU = false;
            // Each draw retries until the vowel is under maxIndividualVowels, so that cap times
            // the five vowels must be at least vowelCount.
            for ( int i = 0; i < vowelCount; i++ )
            {
                int theLetter;
                do
                {
                    theLetter = randomVowel();
                    // e.g. loop until we can put the letter into the letterCount
                    // map
                } while ( exceedsLimit(
                    theLetter, letterCount, maxIndividualVowels ) );

                theLetters[ i ] = theLetter;

                if ( theLetter == 'U' )
                {
                    hasU = true;
                }
            }

            // then fill in with consonants
            int[] consList = new int[ consonantCount ];

            boolean hasQ = false;
            for ( int j = 0; j < consonantCount; j++ )
            {
                int theLetter;
                do
                {
                    theLetter = randomConsonant();
                    // e.g. loop until we can put the letter into the letterCount
                    // map
                } while ( exceedsLimit(
                    theLetter, letterCount, maxIndividualConsonants ) );

                consList[ j ] = theLetter;

                if ( theLetter == 'Q' )
                {
                    hasQ = true;
                }
            }

            // put a U in there if we have a Q
            if ( ( hasQ ) && ( !hasU ) && ( Preferences.shouldPairQWithU() ) )
            {
                // This U is not added to letterCount, and the vowel it replaces keeps its count.
                theLetters[ vowelCount - 1 ] = 'U';
                addedU = true;
            }

            for ( int k = vowelCount; k < theLetterCount; k++ )
            {
                theLetters[ k ] = consList[ k % consonantCount ];
            }

            int numberOfQs = 0;
            for ( int q = 0; q < theLetterCount; q++ )
            {
                if ( theLetters[ q ] == 'Q' )
                {

                    numberOfQs += 1;

                    // e.g. only keep ONE Q, and only when a U was added for it
                    int qLimit = 0;
                    // If no U was inserted, qLimit stays 0 and every Q is replaced, even when a U
                    // was drawn normally.
                    if ( addedU )
                    {
                        qLimit = 1;
                    }

                    if ( numberOfQs > qLimit )
                    {
                        // replace with a consonant
                        int theLetter;
                        // Replacements also go through exceedsLimit, so they count toward the
                        // consonant caps.
                        do
                        {
                            // e.g. don't replace with another Q and make
                            // sure within our algorithm
                            theLetter = randomConsonant();
                        } while ( ( exceedsLimit(
                            theLetter, letterCount, maxIndividualConsonants ) ) || ( theLetter == 'Q' ) );

                        theLetters[ q ] = theLetter;
                    }
                }
            }
        }

        // shuffle so the vowels aren't all at the front
        shuffleLetters( theLetters, theLetterCount );
    }
}
