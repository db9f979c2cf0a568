/*
 * Lets the user choose a player name. The field starts with the current name. Any edit that
 * differs from that name disables the save button. From two characters up, each such edit also
 * sends an availability check, and its reply turns the button on only if the name is free. Saving
 * hides the keyboard, shows a spinner and sends a SetUsername request. UsernameSaveListener
 * handles the reply and reads this fragment's player field. The keyboard and any offline notice
 * appear 100 ms later through the UI handler.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CheckUsername;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.server.SetUsername;

import com.quabetra.letterpress.R;

public class PlayerNameFragment extends AbsBaseFragment
{

   /**
    * Cached record for the current username, looked up only when that name is non-empty, so it
    * stays null otherwise. It is package-private so UsernameSaveListener can set its name and put
    * it back in the player cache after a successful save.
    */
   Player player;

   @Override
   public String getLogTag()
   {
      return "PlayerNameFragment";
   }

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {
      // Kept in the inherited rootView, which onPause searches again for the name field.
      rootView = inflater.inflate( R.layout.player_name, container, false);

      applyTheme();

      final EditText  name = rootView.findViewById(R.id.name);
      final TextView  done = rootView.findViewById(R.id.save);

      final TextView  title = rootView.findViewById(R.id.title);
      title.setTypeface(FontHelper.getLight());
      title.setText(R.string.profile_name);

      final TextView  uname1 = rootView.findViewById(R.id.uname1);
      uname1.setTypeface(FontHelper.getLight());
      uname1.setTextColor(ThemeHelper.accentColor);
      final TextView  uname2 = rootView.findViewById(R.id.uname2);
      uname2.setTypeface(FontHelper.getLight());
      uname2.setTextColor(ThemeHelper.accentColor);

      final ImageView  close = rootView.findViewById( R.id.backbtn );
      close.setOnClickListener( (v) -> closeScreen(v) );

      name.setTypeface(FontHelper.getLight());
      name.addTextChangedListener( new TextWatcher()
      {
         @Override
         public void beforeTextChanged( CharSequence chars, int start, int count, int after )
         {
         }

         @Override
         public void onTextChanged( CharSequence chars, int start, int before, int count )
         {
         }

         @Override
         public void afterTextChanged( final Editable editable )
         {
            // Typing back the current name enables saving with no server call. Any other text
            // disables the button until a check reports the name as free.
            if(editable.toString().equals( Utils.getUsername() ))
            {
               done.setEnabled(true);
            }
            else
            {
               done.setEnabled(false);
               // Names shorter than two characters are never checked, so the button stays off for
               // them. For example, "a" leaves it disabled, while "ab" sends a CheckUsername
               // request. Every later keystroke sends its own request.
               if(editable.length() >= 2)
               {
                  RunnableHelper.runInScope( new CheckUsername( editable.toString(), new HttpRequestListener()
                  {
                     @Override
                     public void onRequestFinished( final ServerBase request, final int resultCode )
                     {
                        // The reply can arrive after the fragment has left its activity; the
                        // button is then left alone.
                        if(getActivity() == null || ! isAdded())
                           return;

                        // The cast holds because this listener is attached only to the
                        // CheckUsername built just above.
                        final CheckUsername checkRequest = (CheckUsername) request;
                        done.setEnabled( checkRequest.isAvailable() );
                     }

                     @Override
                     public void onRequestStarted( ServerBase request )
                     {
                     }
                  } ));
               }
            }
         }
      } );
      // The text is set after the watcher is attached. This runs afterTextChanged once with the
      // current name, which matches and so enables the button.
      name.setText( Utils.getUsername() );
      name.requestFocus(View.FOCUS_DOWN);
      name.setTextColor(ThemeHelper.accentColor);

      if( ! TextUtils.isEmpty( Utils.getUsername() ))
      {
         player = PlayerCache.getInstance().getPlayer( Utils.getUsername() );
         done.setEnabled(true);
      }

      // showKeyboard catches and logs any failure, such as requireActivity throwing
      // IllegalStateException when the fragment has already detached.
      QuabetraApp.postDelayedToUiHandler( () -> showKeyboard( name ), 100 );

      done.setTypeface( FontHelper.getBold() );
      // The name sent is read from the field when the button is clicked, not when the screen
      // opens.
      done.setOnClickListener( (v) -> { submitUsername( name, v ); } );

      // The offline popup is only a notice; editing and saving stay possible.
      if( ! Utils.isOnline( getContext() ) )
         QuabetraApp.postDelayedToUiHandler( ()->showOfflineMessage(), 100);

      return rootView;
   }

   @Override
   public void onPause()
   {
      // The try keeps a failure, such as a missing activity, from skipping super.onPause below.
      try
      {
         final EditText name = rootView.findViewById( R.id.name );
         final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
         imm.hideSoftInputFromWindow( name.getWindowToken(), 0 );
      }
      catch( Exception e )
      {
         Debugging.logException( e );
      }

      super.onPause();
   }

   private void closeScreen( final View v )
   {
      QuabetraApp.soundHelper.stopSounds();
      requireActivity().finish();
      // The transition override must follow finish so that the slide-down applies to this exit.
      requireActivity().overridePendingTransition( R.anim.noanim, R.anim.slideout_down );
      QuabetraApp.soundHelper.playSound( R.raw.findboard );
   }

   private void showKeyboard( final EditText editor )
   {
      try
      {
         final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
         imm.showSoftInput( editor, 0);
      }
      catch(Exception e)
      {
         Debugging.logException(e);
      }
   }

   private void submitUsername( final EditText editor, final View v  )
   {
      // The spinner is hidden only by UsernameSaveListener, in both outcomes, and only if the
      // fragment is still added when the reply comes.
      showSpinner();
      QuabetraApp.soundHelper.stopSounds();

      try
      {
         final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
         imm.hideSoftInputFromWindow( editor.getWindowToken(), 0 );
      }
      catch( Exception e )
      {
         Debugging.logException( e );
      }

      // The listener holds this fragment so it can read and update player, hide the spinner and
      // close the activity.
      final SetUsername request = new SetUsername( editor.getText().toString(), new UsernameSaveListener( this ) );
      RunnableHelper.runInScope( request );
   }

   private void showOfflineMessage()
   {
      try
      {
         // The popup's click callback is empty, so dismissing it only closes the popup.
         new OfflineMessage( view -> { } ).show( requireActivity().getSupportFragmentManager(), "popup" );
      }
      catch( Exception e )
      {
         Debugging.logException( e );
      }
   }
}
