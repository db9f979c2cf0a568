/*
 * Hosts one controller at a time in the container FrameLayout, chosen at startup by login and
 * safeguard state, and forwards app broadcasts and lifecycle calls to it. Incoming intents, both
 * letterpress: deep links and notification extras, are turned into new matches, game screens or
 * group-invite broadcasts, mostly after short delays. Play Billing runs for the single no-ads
 * product in a fixed chain: connect, query product details, query purchases, then set the no-ads
 * flag, acknowledge, and release ads. currentController and noAdsProductDetails are shared by
 * these paths, and start_iap can only launch a purchase once the details query has filled
 * noAdsProductDetails.
 */
package com.quabetra.letterpress.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.b_2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.controller.BaseController;
import com.quabetra.letterpress.controller.ConnectSafeguard;
import com.quabetra.letterpress.controller.ControllerDelegate;
import com.quabetra.letterpress.controller.GameList;
import com.quabetra.letterpress.controller.Welcome;
import com.quabetra.letterpress.data.GroupCache;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.AdsHelper;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.AppConfig;
import com.quabetra.letterpress.server.CreateFavorite;
import com.quabetra.letterpress.server.GetFavorite;
import com.quabetra.letterpress.server.ListGroups;
import com.quabetra.letterpress.server.ServerBase;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbsBaseActivity {

  /**
   * Set only by showController and cleared by removeController when it is the controller being
   * removed.
   */
  BaseController currentController;
  private BillingClient billingClient;
  /**
   * Null until onProductDetailsResponse finds the noads product; start_iap does nothing while it
   * is null.
   */
  private ProductDetails noAdsProductDetails = null;
  /**
   * Handed to the BillingClient builder, so it receives the results of flows started by
   * launchBillingFlow.
   */
  private final PurchasesUpdatedListener purchasesListener =
      (billingResult, purchases) -> onPurchasesUpdated2(billingResult, purchases);

  /**
   * Only logs the response code; the no-ads flag is set before acknowledgement is requested.
   */
  private final AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> onAcknowledgeResult(billingResult);

  /**
   * URIs listed here are skipped by handleIntent. Being static, the list outlives any single
   * activity instance.
   */
  private static final ArrayList handledUris = new ArrayList<>();

  @Override
  protected String getLogTag() {
    return "MainActivity";
  }

  @Override
  protected void applyThemeBackground() {
    // super runs first; during onCreate this is called before any controller exists, so only the
    // base background is applied then.
    super.applyThemeBackground();

    if(currentController != null) {
      currentController.applyTheme();
    }
  }

  @Override
  protected void exitWithTransition() {
    // A controller that returns true has consumed the back press, and the activity stays.
    if(currentController != null && currentController.onBackPressed()) {
      return;
    }

    super.onBackPressed();
  }

  /**
   * Returns true for each action listed in addActions; any other action goes to the base class.
   */
  @Override
  protected boolean handleBroadcast(Intent intent) {
    String action = intent.getAction();

    if("com.quabetra.letterpress.memberships_changed".equals(action)) {
      final String groupId = intent.getStringExtra("groupId");
      if(!TextUtils.isEmpty(groupId)) {
        // For the user's own group, the whole group list is refreshed; for any other group, only
        // memberships are refreshed, and if the user is no longer a member, the groupId is passed
        // to the controller through onTextInput.
        if(groupId.equals(Utils.getMyGroupId())) {
          ListGroups.Companion.refreshGroups(new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase serverBase, int requestId) {
              if(serverBase.isSuccessful()) {
                // groups_changed is also registered by this activity, so the same receiver then
                // calls onRefresh on the controller.
                sendBroadcast(new Intent("com.quabetra.letterpress.groups_changed"));
              }
            }
          });
        } else {
          ListGroups.Companion.refreshMemberships(new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase serverBase, int requestId) {
              if(serverBase.isSuccessful()) {
                if (!GroupCache.INSTANCE.getGroup(groupId).isMember()) {
                  currentController.onTextInput(groupId);
                }

                sendBroadcast(new Intent("com.quabetra.letterpress.groups_changed"));
              }
            }
          });
        }
      }

      return true;

    } else if("com.quabetra.letterpress.start_new_game".equals(action)) {
      // Refreshes the list first, then opens the game 500 ms later; with the 250 ms delay in
      // handleIntent, a notification tap opens the game about 750 ms after the intent arrives.
      currentController.onRefresh();

      final String matchid = intent.getStringExtra("matchid");
      final int notificationType = intent.getIntExtra("notificationType", 0);

      QuabetraApp.postDelayedToUiHandler(() -> startGameActivity(matchid, notificationType), 500);

      return true;

    } else if ("com.quabetra.letterpress.other_notification".equals(action)) {
      currentController.onRefresh();

      return true;

    } else if ("com.quabetra.letterpress.match_updated".equals(action)) {
      int soundId = intent.getIntExtra("soundid", 0);
      // A soundid of 0, the default, means no sound.
      if (soundId != 0) {
        QuabetraApp.soundHelper.playSound(soundId);
      }
      currentController.onRefresh();
      return true;

    } else if ("com.quabetra.letterpress.remove_game".equals(action)) {
      // The cast requires the current controller to be a GameList and throws ClassCastException
      // otherwise.
      String matchId = intent.getStringExtra("matchid");
      ((GameList) currentController).removeMatch(matchId);
      return true;

    } else if ("com.quabetra.letterpress.groups_changed".equals(action)) {
      currentController.onRefresh();
      return true;

    } else if ("com.quabetra.letterpress.avatar_changed".equals(action)) {
      currentController.onRefresh();
      return true;

    } else if("com.quabetra.letterpress.start_iap".equals(action)) {
      if(noAdsProductDetails != null) {
        List productDetailsParamsList = b_2.a(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(noAdsProductDetails)
                .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();

        // The purchase result does not come back here; it arrives later through purchasesListener
        // in onPurchasesUpdated2.
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        Debugging.log(getLogTag(), "BILLING: launchBillingFlow responseCode=" + billingResult.getResponseCode());
      }

      return true;

    } else {
      return super.handleBroadcast(intent);
    }
  }

  /**
   * Runs only after the product details response, so the no-ads flag is set once billing setup has
   * succeeded.
   */
  private void queryPurchases2() {
    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();

    billingClient.queryPurchasesAsync(
        params,
        (billingResult, purchases) -> onQueryPurchasesResult(billingResult, purchases)
    );
  }

  private void broadcastIntent(Intent intent) {
    sendBroadcast(intent);
  }

  private void broadcastGroupInvite(int notificationType, String groupId, Intent intent) {
    // 116 becomes a group_invite and 117 a group_invite_response, each with its extras copied from
    // the source intent; any other type sends nothing.
    switch (notificationType) {
      case 116: {
        Intent inviteReq = new Intent("com.quabetra.letterpress.group_invite");
        inviteReq.putExtra("groupId", groupId);
        inviteReq.putExtra("groupName", intent.getStringExtra("groupName"));
        inviteReq.putExtra("adminUserName", intent.getStringExtra("adminUserName"));

        sendBroadcast(inviteReq);

        break;
      }

      case 117: {
        Intent inviteResp = new Intent("com.quabetra.letterpress.group_invite_response");
        inviteResp.putExtra("groupId", groupId);
        inviteResp.putExtra("groupName", intent.getStringExtra("groupName"));
        inviteResp.putExtra("invitedUserId", intent.getStringExtra("invitedUserId"));
        inviteResp.putExtra("invitedUserName", intent.getStringExtra("invitedUserName"));
        inviteResp.putExtra("accepted", intent.getBooleanExtra("accepted", false));

        sendBroadcast(inviteResp);

        break;
      }
    }
  }

  /**
   * Handles four independent parts in order: a letterpress: deep link, which returns early; match
   * notifications; group-invite notifications; and widget-click logging. Called from both onCreate
   * and onNewIntent.
   */
  private void handleIntent(Intent intent) {
    Debugging.log(getLogTag(), "handleIntent");
    Uri uri = intent.getData();
    if(uri != null) {
      String uriString = uri.toString();
      // Matching is by the full URI string, and the static list makes a link count once per
      // process, so a recreated activity that receives the same intent skips it.
      if(handledUris.contains(uriString)) {
        Debugging.log(getLogTag(), "Already handled " + uriString);
        return;
      } else {
        // Recorded before the scheme is checked, so other schemes and links without an id are also
        // marked as handled and then fall through to the extras checks.
        handledUris.add(uriString);
        String scheme = uri.getScheme();
        final String id = uri.getQueryParameter("id");
        Debugging.log(getLogTag(), "handleIntent(), scheme= " + scheme);
        if ("letterpress".equals(scheme) && !Utils.isNullOrEmpty(id)) {
          if(PlayerCache.getInstance().isFavoriteUserId(id)) {
            createMatchAsync(id);
          } else {
            // Rotation is resumed while the GetFavorite request runs and paused again when it
            // finishes.
            resumeRotation();
            RunnableHelper.runInScope(new GetFavorite(id, new SimpleHttpListener() {
              @Override
              public void onRequestFinished(ServerBase serverBase, int requestId) {
                // The response can arrive after the activity has begun finishing; in that case
                // nothing is started.
                if (isFinishing()) { return; }
                pauseRotation();
                if (serverBase.isSuccessful()) {
                  // A CreateFavorite is sent only if the id is still not a favorite after the
                  // fetch; createMatchAsync follows regardless, as long as the fetch succeeded.
                  if(!PlayerCache.getInstance().isFavoriteUserId(id)) {
                    RunnableHelper.runInScope(new CreateFavorite(id, true, false, false, null));
                  }
                  createMatchAsync(id);
                }
              }
            }));

          }
          return;
        }
      }
    }

    String matchId = intent.getStringExtra("matchid");
    if(!TextUtils.isEmpty(matchId)) {
      int notificationType = intent.getIntExtra("notificationType", 0);
      // Only these four notification types open a game; for other types the matchid is ignored
      // here.
      if(notificationType == 101 ||
          notificationType == 102 ||
          notificationType == 103 ||
          notificationType == 110) {

        String groupId = intent.getStringExtra("groupId");
        final Intent startIntent = new Intent("com.quabetra.letterpress.start_new_game");
        startIntent.putExtra("matchid", matchId);
        startIntent.putExtra("notificationType", notificationType);

        boolean switchToGroup = false;
        if (!TextUtils.isEmpty(groupId)) {
          // In effect, this is true whenever groupId differs from the selected group id. Example:
          // groupId "5" with "5" selected posts start_new_game after 250 ms, while "5" with "7" or
          // with no selection switches groups first.
          switchToGroup =
                  (TextUtils.isEmpty(Utils.getSelectedGroupId()) &&
                          !"0".equals(groupId)) ||
                          !groupId.equals(Utils.getSelectedGroupId());
        }

        if (switchToGroup) {
          // The GameList receives startIntent along with the group switch; with any other
          // controller, nothing happens.
          if(currentController instanceof GameList) {
            ((GameList) currentController).switchToGroup(groupId, startIntent);
          }
        } else {
          QuabetraApp.postDelayedToUiHandler(() -> broadcastIntent(startIntent), 250);
        }
      }
    }

    // This runs for match notifications too, because broadcastGroupInvite ignores every type
    // except 116 and 117.
    final String groupId = intent.getStringExtra("groupId");
    if(!TextUtils.isEmpty(groupId)) {
      int notificationType = intent.getIntExtra("notificationType", 0);
      QuabetraApp.postDelayedToUiHandler(() -> broadcastGroupInvite(notificationType, groupId, intent), 250);
    }

    String widgetClicked = intent.getStringExtra("calledFrom");
    if(!TextUtils.isEmpty(widgetClicked)) {
      Debugging.log(getLogTag(), "widgetClicked");
      QuabetraApp.logEvent("widgetClicked", null);
    }

  }

  private void initAds() {
    // Skipped when a no-ads purchase has already set the flag; releaseAdsHelper2 undoes it after a
    // later purchase.
    if(!QuabetraApp.isNoAds()) {
      AdsHelper.Companion.initialize(this);
    }
  }

  private void onPurchasesUpdated2(BillingResult billingResult, List purchases) {
    Debugging.log(getLogTag(), "BILLING: onPurchasesUpdated() responseCode=" + billingResult.getResponseCode());

    // Only PURCHASED noads purchases count; other states and other products are passed over.
    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for(Object oPurchase: purchases) {
        Purchase purchase = (Purchase) oPurchase;
        if (purchase.getProducts().contains("com.quabetra.letterpress.noads")
            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          Debugging.log(getLogTag(), "BILLING: Purchase successful. SKU_NO_ADS");
          QuabetraApp.logEvent("purchaseComplete", null);

          QuabetraApp.setNoAds(true);

          acknowledgePurchase2(purchase);

          releaseAdsHelper2();
        }
      }
    } else {
      billingResult.getResponseCode();
    }
  }

  private void acknowledgePurchase2(Purchase purchase) {
    // Both purchase paths call this, and the check keeps a purchase from being acknowledged twice.
    if(!purchase.isAcknowledged()) {
      Debugging.log(getLogTag(), "BILLING: acknowledgePurchase() token=" + purchase.getPurchaseToken());

      AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();

      billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
    } else {
      Debugging.log(getLogTag(), "BILLING: purchase already acknowledged, token=" + purchase.getPurchaseToken());
    }

  }

  private void onAcknowledgeResult(BillingResult billingResult) {
    Debugging.log(getLogTag(), "BILLING: onAcknowledgePurchaseResponse() billingResult=" + billingResult.getResponseCode());
  }

  private void onQueryPurchasesResult(BillingResult billingResult, List purchases) {

    Debugging.log(getLogTag(), "BILLING: queryPurchases() responseCode=" + billingResult.getResponseCode());

    boolean paidUser = false;
    // The flag is recomputed from the returned list on each query, so an empty list, or one with
    // no PURCHASED noads entry, sets no-ads to false.
    for(Object oPurchase: purchases) {
      Purchase purchase = (Purchase)oPurchase;

      if(purchase.getProducts().contains("com.quabetra.letterpress.noads")) {
        Debugging.log(getLogTag(), "BILLING: purchase=" + purchase);

        switch (purchase.getPurchaseState()) {
          case Purchase.PurchaseState.PURCHASED:
            paidUser = true;
            acknowledgePurchase2(purchase);
            break;

          case Purchase.PurchaseState.UNSPECIFIED_STATE:
            Debugging.log(getLogTag(), "BILLING: purchase is unspecifed");
            break;
        }
      }
    }

    if(paidUser) {
      Log.d(getLogTag(), "AD:: BILLING: paidUser");
      QuabetraApp.logEvent("paidUser", null);
      QuabetraApp.setNoAds(true);
      releaseAdsHelper2();
    } else {
      Log.d(getLogTag(), "AD:: BILLING: adSupported user");
      QuabetraApp.setNoAds(false);
    }
  }

  private void startGameActivity(String matchId, int notificationType) {
    Intent gameIntent = new Intent(this, GameActivity.class);
    gameIntent.putExtra("gameId", matchId);
    gameIntent.putExtra("notificationType", notificationType);

    if (currentController instanceof GameList) {
      // The GameList supplies the match's on-screen bounds as "info"; other controllers send the
      // intent without it.
      gameIntent.putExtra("info", ((GameList) currentController).getMatchBounds(matchId));
    }

    startActivity(gameIntent);
    // Zero resources disable the default activity transition, leaving the zoom_out animation on
    // the controller's view as the only visible effect.
    overridePendingTransition(0, 0);
    QuabetraApp.updateAppWidgets();
    currentController.getView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
  }

  private void releaseAdsHelper2() {
    Log.d(getLogTag(), "AD:: releaseAdsHelper()");
    AdsHelper.Companion.release();
  }

  @Override
  protected void addActions(IntentFilter intentFilter) {
    // These are the custom actions handled in handleBroadcast; super adds the base class's
    // actions.
    super.addActions(intentFilter);

    intentFilter.addAction("com.quabetra.letterpress.start_new_game");
    intentFilter.addAction("com.quabetra.letterpress.remove_game");
    intentFilter.addAction("com.quabetra.letterpress.match_updated");
    intentFilter.addAction("com.quabetra.letterpress.start_iap");
    intentFilter.addAction("com.quabetra.letterpress.other_notification");
    intentFilter.addAction("com.quabetra.letterpress.groups_changed");
    intentFilter.addAction("com.quabetra.letterpress.memberships_changed");
    intentFilter.addAction("com.quabetra.letterpress.avatar_changed");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // Only a launch flagged from the safeguard gets the slide-in transition.
    boolean fromSafeguard = intent.getBooleanExtra("from-safeguard2", false);
    if (fromSafeguard) {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Set before super.onCreate, as are the GameList launchers registered next.
    playStartSound = false;

    GameList.registerLaunchers(this);

    super.onCreate(savedInstanceState);
    ThemeHelper.initTheme();

    Utils.putString("gcm-token", null);
    setContentView(R.layout.activity_main);

    applyThemeBackground();

    // When this flag is true, ConnectSafeguard is shown even for a logged-in user.
    boolean safeguardActivityAlreadyRunning = Utils.getBooleanPref("connect-safeguard", false);

    Constants.init();
    Debugging.log(getLogTag(), "Screen swDp=" + Utils.getScreenWidthDp());

    if (Utils.isLoggedIn() && !safeguardActivityAlreadyRunning) {
      Player player = PlayerCache.getInstance().getPlayer(Utils.getUserId());
      // Adds a placeholder Player whose userName is the user id, and sends a GetFavorite for that
      // id with no listener.
      if (player == null) {
        player = new Player();
        player.userName = Utils.getUserId();
        PlayerCache.getInstance().addPlayer(player);
        RunnableHelper.runInScope(new GetFavorite(Utils.getUserId(), null));
      }

      controllerDelegate.showController(GameList.createController(this, controllerDelegate));

    } else {
      if (safeguardActivityAlreadyRunning) {
        controllerDelegate.showController(ConnectSafeguard.create(this, controllerDelegate));
      } else {
        controllerDelegate.showController(Welcome.create(this, controllerDelegate));
      }
    }

    AppConfig.refreshIfExpired();

    // Runs after a controller is shown, so the GameList checks inside handleIntent see the real
    // controller.
    handleIntent(getIntent());

    try {
      billingClient = BillingClient.newBuilder(this)
          .setListener(purchasesListener)
          .enablePendingPurchases()
          .build();

      final BillingClientStateListener listener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          Debugging.log(getLogTag(), "BILLING: onBillingSetupFinished() , responseCode=" + billingResult.getResponseCode());

          // Product details are queried only after a successful setup; any other result leaves
          // noAdsProductDetails null and skips the purchase query.
          if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            List productList = b_2.a(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.quabetra.letterpress.noads")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
            (billingResult1, list) -> onProductDetailsResponse(billingResult1, list)
            );
          }
        }

        private void onProductDetailsResponse(BillingResult billingResult, List list) {
          Debugging.log(getLogTag(), "BILLING: onProductDetailsResponse(), responseCode=" + billingResult.getResponseCode());

          for (Object oProductDetails : list) {
            ProductDetails productDetails = (ProductDetails) oProductDetails;

            if(productDetails.getProductId().equals("com.quabetra.letterpress.noads")) {
              Debugging.log(getLogTag(), "BILLING: SKU_NO_ADS=" + productDetails);
              noAdsProductDetails = productDetails;

              ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
              if(offerDetails != null) {
                String price = offerDetails.getFormattedPrice();
                // The store's formatted price string is saved, for example in local currency with
                // its symbol.
                Preferences.setNoAdsPrice(price);
              }
            }
          }

          // Runs even when the response held no noads entry, so purchase status is still checked.
          queryPurchases2();
        }

        @Override
        public void onBillingServiceDisconnected() {
          // Only logs; there is no reconnect, so later billing calls use the disconnected client.
          Debugging.log(getLogTag(), "BILLING: onBillingServiceDisconnected()");
        }
      };

      billingClient.startConnection(listener);

    } catch (Exception e) {
      e.printStackTrace();
    }

    if (Utils.isLoggedIn()) {
      // Ad setup waits for the checkEuUser callback and happens only for logged-in users.
      QuabetraApp.checkEuUser(() -> initAds());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    try {
      if(currentController != null) {
        // Exceptions from the controller are logged so they do not escape onDestroy.
        currentController.onViewHidden();
      }
    } catch (Exception e) {
      Debugging.logException(e);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Intents delivered to the existing instance go through the same handling; repeated deep links
    // are skipped by handledUris.
    super.onNewIntent(intent);

    Debugging.log(getLogTag(), "onNewIntent");

    handleIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();

    if(currentController != null) {
      currentController.onHide();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After a sign-in made through Welcome or ConnectSafeguard, the resumed activity replaces that
    // controller with a GameList instead of showing it again.
    if (Preferences.isSignedIn() && !(currentController instanceof GameList)) {
      Player player = PlayerCache.getInstance().getPlayer(Utils.getUserId());
      if (player == null) {
        player = new Player();
        player.userName = Utils.getUserId();
        PlayerCache.getInstance().addPlayer(player);
        RunnableHelper.runInScope(new GetFavorite(Utils.getUserId(), null));
      }

      controllerDelegate.removeController(currentController);
      controllerDelegate.showController(GameList.createController(this, controllerDelegate));

    } else if(currentController != null) {
      currentController.onShow();
    }
  }

  /**
   * Created as a field initializer, so it exists before onCreate; findViewById runs only when a
   * method is called.
   */
  ControllerDelegate controllerDelegate = new ControllerDelegate() {
    @Override
    public void removeController(BaseController controller) {
      ((FrameLayout)findViewById(R.id.container)).removeView(controller.getView());

      // A controller other than the current one loses its view but leaves currentController set.
      if(controller.equals(currentController)) {
        currentController = null;
      }
    }

    @Override
    public View showController(BaseController controller) {
      // The previous controller is told its view is hidden, but its view stays in the container
      // until removeController removes it; the new view is added on top.
      if(currentController != null) {
        currentController.onViewHidden();
      }

      FrameLayout container = findViewById(R.id.container);

      View view = controller.getView();
      container.addView(view);
      currentController = controller;

      return view;
    }
  };

}
