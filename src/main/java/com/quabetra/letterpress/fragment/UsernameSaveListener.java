/*
 * Closes the name screen after a successful save. It first copies the name from Utils.getUsername
 * into the fragment's player, then puts that player in the cache, finishes the activity with a
 * slide-down and plays a sound. On failure it shows the request error and leaves the screen open.
 * In both cases the spinner is hidden first. Nothing runs if the fragment has left its activity.
 */
package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

import com.quabetra.letterpress.R;

/**
 * Handles the SetUsername reply. Both outcomes arrive through onRequestFinished and are told apart by
 * isFailed().
 */
class UsernameSaveListener implements HttpRequestListener
{
   /**
    * The fragment whose spinner, player field and activity the reply acts on.
    */
   final PlayerNameFragment fragment;

   UsernameSaveListener( final PlayerNameFragment fragment )
   {
      this.fragment = fragment;
   }

   @Override
   public void onRequestFinished( final ServerBase request, final int resultCode )
   {
      if(fragment.getActivity() == null || ! fragment.isAdded())
         return;

      fragment.hideSpinner();

      if(request.isFailed())
      {
         fragment.showRequestError( request, resultCode, null );
      }
      else
      {
         fragment.player.userName = Utils.getUsername();
         PlayerCache.getInstance().addPlayer(fragment.player);

         fragment.getActivity().finish();
         fragment.getActivity().overridePendingTransition( R.anim.noanim, R.anim.slideout_down );
         QuabetraApp.soundHelper.playSound( R.raw.findboard );
      }
   }

   @Override
   public void onRequestStarted( ServerBase request )
   {
   }
}
