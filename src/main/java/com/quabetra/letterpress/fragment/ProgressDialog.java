/*
 * A dialog that cannot be cancelled, with a transparent background and a 0.75 dim behind it. While
 * it shows, its loading view turns in 90-degree steps, each one clockwise or counterclockwise at
 * random. The first turn starts 500 ms after the view is created. Each turn takes 300 ms, and the
 * next is posted 200 ms after it ends. The runnable reposts itself through the UI handler.
 * onDismiss stops the loop by setting the dismissed flag and removing any pending post.
 */
package com.quabetra.letterpress.fragment;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;

import com.quabetra.letterpress.R;

import java.util.Random;

public class ProgressDialog extends BaseDialogFragment
{
   /**
    * Set only in onDismiss. It is checked before a turn starts and again when one ends, because a
    * turn can still be running when the dialog is dismissed.
    */
   private boolean dismissed = false;

   private final Runnable spinnerRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         // getView() returns null once the view is gone. The resulting exception is logged, and
         // the loop ends because nothing reposts the runnable.
         try
         {
            final View loadingSpinner = getView().findViewById( R.id.loading );

            final Random r = new Random();
            // nextInt(2) yields 0 or 1. With 1 the view turns +90 and with 0 it turns -90; for
            // example, a start of 180 with 1 ends at 270.
            final int direction = r.nextInt( 2 );

            // Each turn starts from the current angle, so turns add up rather than snapping back
            // to zero.
            final float startRotation = loadingSpinner.getRotation();
            final float endRotation = (direction > 0) ? (startRotation + 90) : (startRotation - 90);

            if(dismissed)
               return;

            AnimationUtils.rotate( loadingSpinner, startRotation, endRotation, 300, new SimpleAnimatorListener()
            {
               @Override
               public void onAnimationEnd( Animator animation )
               {
                  if( ! dismissed )
                     QuabetraApp.postDelayedToUiHandler( spinnerRunnable, 200 );
               }
            } );
         }
         catch( Exception e )
         {
            Debugging.logException( e );
         }
      }
   };

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {
      return inflater.inflate( R.layout.progress_dialog, container );
   }

   @Override
   public void onDismiss( final DialogInterface dialog )
   {
      super.onDismiss( dialog );
      dismissed = true;
      // This removes only a pending post; a turn already running is stopped by the dismissed flag
      // instead.
      QuabetraApp.removeFromUiHandler( spinnerRunnable );
   }

   @Override
   public void onViewCreated( View view, Bundle savedInstanceState )
   {
      super.onViewCreated( view, savedInstanceState );
      QuabetraApp.postDelayedToUiHandler( spinnerRunnable, 500 );

      getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogEndAnimation;
      getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
      // With cancelling off, back presses and outside touches do not close the dialog; only a
      // dismiss from code does.
      getDialog().setCancelable( false );

      // This part makes the background dim
      final Window window = getDialog().getWindow();
      WindowManager.LayoutParams windowParams = window.getAttributes();
      windowParams.dimAmount = 0.75F;
      windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      window.setAttributes( windowParams );
   }
}
