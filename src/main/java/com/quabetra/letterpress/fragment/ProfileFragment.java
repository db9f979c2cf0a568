/*
 * Shows one player's profile as list rows built by an inner adapter: a description, three toggles
 * bound to isFavorite, isDirectPlay and isBlockMatchInvites, two yes/no flags, and game
 * statistics. The arguments choose the data source. Without a group id, the player comes from the
 * player cache and a GetFavorite request runs. With one, the player comes from the group's member
 * list and a GetGroupMember request runs. Either reply looks the player up in the player cache
 * again and rebuilds the rows, or shows an error whose callback closes the activity. Each toggle
 * flips a flag on the shared player field, sends all three flags in a CreateFavorite request and
 * rebuilds the rows at once, without waiting for the reply.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.CheckableItem;
import com.quabetra.letterpress.adapter.HeaderItem;
import com.quabetra.letterpress.adapter.LeftAlignedTextItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.ValueItem;
import com.quabetra.letterpress.data.Group;
import com.quabetra.letterpress.data.GroupCache;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CreateFavorite;
import com.quabetra.letterpress.server.GetFavorite;
import com.quabetra.letterpress.server.GetGroupMember;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

public class ProfileFragment extends AbsBaseFragment
{

   /**
    * Assigned at the end of onCreateView, after both requests have been scheduled with a 100 ms
    * delay. Reply handlers and toggles call refreshItems on it.
    */
   private ProfileItemsAdapter adapter;
   /**
    * Read by the adapter on every refresh and replaced by the reply handlers. While it is null the
    * list has no rows.
    */
   private Player player;
   /**
    * Set only in the group branch. When non-empty, the adapter adds a block of statistics headed
    * by this group name.
    */
   private String groupName;

   @Override
   public View onCreateView( LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
   {
      QuabetraApp.logEvent( "viewProfileInfo", null );

      rootView = inflater.inflate( Utils.isLargeLayout() ? R.layout.profile_screen_big : R.layout.profile_screen, container, false );

      applyTheme();

      // getArguments must be non-null. "player-name" only sets the title, "userid" keys every
      // lookup and request, and "groupid" picks the branch below.
      final String playerName = getArguments().getString( "player-name" );
      final String userId = getArguments().getString( "userid" );
      final String groupId = getArguments().getString( "groupid" );

      final TextView title = rootView.findViewById( R.id.title );
      title.setTypeface( FontHelper.getLight() );
      title.setText( playerName );

      final ImageView close = rootView.findViewById( R.id.backbtn );
      close.setOnClickListener( (v) -> closeScreen( v ) );

      final TextView info = rootView.findViewById( R.id.info );
      info.setTypeface( FontHelper.getBold() );
      info.setVisibility( View.VISIBLE );
      info.setOnClickListener( (v) -> showInfo( v ) );

      final ListViewEx list = rootView.findViewById( R.id.list );
      list.setCacheColorHint( Color.TRANSPARENT );
      list.setDividerHeight( 0 );
      list.setBackground( null );

      // A null or empty group id takes the favorite branch; any other value takes the group
      // branch.
      if(TextUtils.isEmpty( groupId ))
      {
         // This can be null if the cache holds no player for this id; the adapter then shows no
         // rows until a successful reply fills them in.
         player = PlayerCache.getInstance().findPlayerByUserId( userId );

         RunnableHelper.runDelayed( 100, new GetFavorite( userId, new HttpRequestListener()
         {
            @Override
            public void onRequestStarted( ServerBase request )
            {
               showProgress();
            }

            @Override
            public void onRequestFinished( final ServerBase request, final int resultCode )
            {
               if(getActivity() == null || ! isAdded())
                  return;

               hideProgress();

               if( request.isFailed() )
               {
                  // this.closeScreen here is the listener's own int overload, not the fragment's
                  // View overload. A failed load therefore ends the whole activity.
                  showRequestError( request, resultCode, (int status) -> this.closeScreen(status) );
               }
               else
               {
                  // The player is looked up again after the reply, so the adapter reads whatever
                  // record the cache now holds for this id.
                  player = PlayerCache.getInstance().findPlayerByUserId( userId );
                  adapter.refreshItems();
               }
            }

            private void closeScreen( final int status )
            {
               QuabetraApp.soundHelper.stopSounds();
               getActivity().finish();
               getActivity().overridePendingTransition( R.anim.noanim, R.anim.slideout_down );
               QuabetraApp.soundHelper.playSound( R.raw.findboard );
            }
         } ) );
      }
      else
      {
         // This branch needs the group to be cached and to contain the member. groupName is kept
         // for the statistics header.
         final Group group = GroupCache.instance.getGroup( groupId );
         player = group.findMember( userId );
         groupName = group.getGroupName();

         // A member record without a user id is only logged; the screen still opens.
         if(! player.hasUserId())
            Debugging.log( getLogTag(), "Failed to find player in group member list" );

         RunnableHelper.runDelayed( 100, new GetGroupMember( userId, groupId, new HttpRequestListener()
         {
            @Override
            public void onRequestStarted( ServerBase request )
            {
               showProgress();
            }

            @Override
            public void onRequestFinished( final ServerBase request, final int resultCode )
            {
               if(getActivity() == null || ! isAdded())
                  return;

               hideProgress();

               if(request.isFailed())
               {
                  showRequestError( request, resultCode, (int status) -> this.closeScreen( status ) );
               }
               else
               {
                  // Even in the group branch, a successful reply takes the player from
                  // PlayerCache, not from the group's member list.
                  player = PlayerCache.getInstance().findPlayerByUserId( userId );
                  adapter.refreshItems();
               }
            }

            private void closeScreen( final int status )
            {
               QuabetraApp.soundHelper.stopSounds();
               getActivity().finish();
               getActivity().overridePendingTransition( R.anim.noanim, R.anim.slideout_down );
               QuabetraApp.soundHelper.playSound( R.raw.findboard );
            }
         } ) );
      }

      // The adapter constructor calls refreshItems, so rows show from the player found above
      // before any reply arrives.
      list.setAdapter( adapter = new ProfileItemsAdapter() );
      bindListScroll( list );

      return rootView;
   }

   @Override
   public String getLogTag()
   {
      return "ProfileFragment";
   }

   private void closeScreen( final View v )
   {
      QuabetraApp.soundHelper.stopSounds();
      getActivity().finish();
      getActivity().overridePendingTransition( R.anim.noanim, R.anim.slideout_down );
      QuabetraApp.soundHelper.playSound( R.raw.findboard );
   }

   /**
    * Opens InfoFragment in a new QuabetraActivity. The extras name the class to host and the title
    * and text resources it shows.
    */
   private void showInfo( final View v )
   {
      QuabetraApp.soundHelper.stopSounds();

      final Intent intent = new Intent( getActivity(), QuabetraActivity.class );
      intent.putExtra( "classname", InfoFragment.class.getName() );
      intent.putExtra( "title-resource", R.string.info_title );
      intent.putExtra( "text-resource", R.string.info_text );
      safeStartActivity( getActivity(), intent );
   }

   // Logs the call and starts the activity from the given context, skipping a null intent
   public static void safeStartActivity( Context context, Intent intent )
   {
      Logger.d( "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V" );
      if(intent == null)
         return;

      context.startActivity( intent );
   }

   /**
    * All three flags are sent together, read when the request is built, so each toggle resends the
    * full set. Progress is hidden when the reply arrives, whatever its result.
    */
   private void saveFavoriteFlags()
   {
      showProgress();

      final Player player = this.player;
      RunnableHelper.runInScope( new CreateFavorite( player.userId, player.isFavorite, player.isDirectPlay(), player.isBlockMatchInvites(), new SimpleHttpListener()
      {
         @Override
         public void onRequestFinished( final ServerBase request, final int resultCode )
         {
            hideProgress();
         }
      } ) );
   }

   /**
    * Rows are rebuilt from scratch on every refresh, not updated in place.
    */
   private class ProfileItemsAdapter extends SimpleItemsAdapter
   {
      ProfileItemsAdapter()
      {
         refreshItems();
      }

      void refreshItems()
      {
         items.clear();

         // With no player the list is cleared and notified, so the ListView drops any rows it was
         // showing.
         if(player == null)
         {
            notifyDataSetChanged();
            return;
         }

         if(!TextUtils.isEmpty( player.desc ))
         {
            items.add( new LeftAlignedTextItem( player.desc ).setHorizontalMargins( 12, 0 ) );
         }

         String header = getString( R.string.options_title );
         items.add( new HeaderItem( header ) );

         // Each toggle row starts from the player's current flag. Its click callback flips that
         // same flag through the matching toggle method below.
         items.add( new CheckableItem( getString( R.string.favorite_options_title ), player.isFavorite, (v) -> toggleFavorite( v ) ) );
         items.add( new CheckableItem( getString( R.string.profile_block_options_title ), player.isDirectPlay(), (v) -> toggleBlocked( v ) ) );
         items.add( new CheckableItem( getString( R.string.profile_mute_options_title ), player.isBlockMatchInvites(), (v) -> toggleMuted( v ) ) );

         header = getString( R.string.profile_info );
         items.add( new HeaderItem( header ) );

         String text = getString( R.string.profile_bad_words );
         // Fixed English "Yes" or "No" strings, not string resources.
         String value =  player.useBadWords ? "Yes" : "No";
         items.add( new ValueItem( text, value ) );

         text = getString( R.string.chat_block_options_title );
         value =  player.blockChat ? "Yes" : "No";
         items.add( new ValueItem( text, value ) );

         header = getString( R.string.profile_stats );
         items.add( new HeaderItem( header ) );

         // The group block shows the same four figures, from the same player fields, as the
         // overall block below. The only difference is a leading row naming the group.
         if(!TextUtils.isEmpty( groupName ))
         {
            text = getString( R.string.profile_stats_board, groupName );
            items.add( new LeftAlignedTextItem( text ).setPadding( 4, 4 ).setHorizontalMargins( 12, 0 ).setTextSize( 16 ) );

            text = getString( R.string.group_stats_games_played );
            value = Integer.toString( player.gamesPlayed );
            items.add( new ValueItem( text, value ) );

            text = getString( R.string.group_stats_games_won );
            value = Integer.toString( player.gamesWon );
            items.add( new ValueItem( text, value ) );

            text = getString( R.string.group_stats_games_lost );
            // Losses are derived as played minus won; for example, 8 played and 3 won gives 5.
            value = Integer.toString( player.gamesPlayed - player.gamesWon );
            items.add( new ValueItem( text, value ) );

            // This guard avoids 0/0, which in float gives NaN and would print as "NaN%". For
            // example, 3 wins in 8 games gives 37.5, formatted as "37.50%". With no games the
            // fixed "0.00%" is used.
            if( player.gamesPlayed > 0 )
            {
               // Multiplying by 100.0f first makes the division a float one, so 3 * 100.0f / 8 is
               // 37.5 rather than an integer result.
               float winPercent = (player.gamesWon * 100.0f) / player.gamesPlayed;
               text = getString( R.string.player_win_ratio );
               value = String.format( "%.02f", winPercent) + "%";
            }
            else
            {
               text = getString( R.string.player_win_ratio );
               value = "0.00%";
            }

            items.add( new ValueItem( text, value ) );
         }

         // The overall block is always added, with or without a group.
         text = getString( R.string.profile_stats_all );
         items.add( new LeftAlignedTextItem( text ).setPadding( 4, 4 ).setHorizontalMargins( 12, 0 ).setTextSize( 16 ) );

         text = getString( R.string.group_stats_games_played );
         value = Integer.toString( player.gamesPlayed );
         items.add( new ValueItem( text, value ) );

         text = getString( R.string.group_stats_games_won );
         value = Integer.toString( player.gamesWon );
         items.add( new ValueItem( text, value ) );

         text = getString( R.string.group_stats_games_lost );
         value = Integer.toString( player.gamesPlayed - player.gamesWon );
         items.add( new ValueItem( text, value ) );

         if( player.gamesPlayed > 0 )
         {
            float winPercent = (player.gamesWon * 100.0f) / player.gamesPlayed;
            text = getString( R.string.player_win_ratio );
            value = String.format( "%.02f", winPercent) + "%";
         }
         else
         {
            text = getString( R.string.player_win_ratio );
            value = "0.00%";
         }

         items.add( new ValueItem( text, value ) );

         // Needed after every rebuild so the list redraws from the new items.
         notifyDataSetChanged();
      }

      private void toggleFavorite( final View v )
      {
         // The flag is changed on the shared player before saving, because saveFavoriteFlags reads
         // all three flags from there.
         player.isFavorite = ! player.isFavorite;
         saveFavoriteFlags();
         refreshItems();
      }

      private void toggleBlocked( final View v )
      {
         // isDirectPlay is flipped through its setter, and the new value is sent with the other
         // two flags.
         player.setDirectPlay( ! player.isDirectPlay() );
         saveFavoriteFlags();
         refreshItems();
      }

      private void toggleMuted( final View v )
      {
         // isBlockMatchInvites is flipped through its setter, then saved and redrawn in the same
         // order as the other toggles.
         player.setBlockMatchInvites( ! player.isBlockMatchInvites() );
         saveFavoriteFlags();
         refreshItems();
      }
   }
}
