/*
 * Shows a full-screen upsell for another game, logging the impression and whether the device is
 * online. onCreate builds a candidate list from packages that are not installed, picks one at
 * random, and binds its image and store package. Tapping the image opens that package's store
 * page, or, when no package was chosen, broadcasts start_iap within this app. Both the image and
 * the close button end in closeAd, which finishes with the reverse slide transition.
 */
package com.quabetra.letterpress.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

import java.util.ArrayList;
import java.util.Random;

public class HouseAdActivity extends AppCompatActivity {
  /**
   * Stays null when adId matches no case below, which routes a tap to the start_iap branch.
   */
  private String adPackage;

  private void closeAd() {
    try {
      finish();
      // Mirrors the opening transition: the screen underneath holds while this one slides down.
      overridePendingTransition(R.anim.hold, R.anim.slide_down);
    } catch (Exception e) {
      Debugging.logException(e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    QuabetraApp.logEvent("UpSellAdImpression", null);
    if(Utils.isOnline(QuabetraApp.getAppContext())) {
      QuabetraApp.logEvent("UpSellAdImpressionGoodConnection", null);
    } else {
      QuabetraApp.logEvent("UpSellAdImpressionNoConnection", null);
    }

    // Window features must be requested before any content is added, so this runs ahead of
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_house_ad);

    overridePendingTransition(R.anim.slide_up, R.anim.hold);

    // Example: with only klondike missing, the list is [klondike, klondike] and klondike is always
    // drawn; with all four installed, the list is just [klondike], its size is 1, and adId stays
    // "letterpress".
    ArrayList<String> ads = new ArrayList<>();
    ads.add("klondike");
    if (!Utils.isPackageInstalled("com.quabetra.solitaire")) ads.add("solitaire");
    if (!Utils.isPackageInstalled("com.quabetra.klondike")) ads.add("klondike");
    if (!Utils.isPackageInstalled("com.quabetra.spider")) ads.add("spider");
    if (!Utils.isPackageInstalled("com.gabrielecirulli.app2048")) ads.add("2048");

    // "letterpress" matches no case, so no image resource is set and adPackage stays null.
    String adId = "letterpress";
    if(ads.size() > 1) {
      try {
        adId = ads.get(new Random().nextInt(ads.size()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    int adBitmapId = 0;
    switch (adId) {
      case "solitaire":
        adBitmapId = Utils.isGlobalBuild() ?
                R.drawable.house_ad_solitaire_global : R.drawable.house_ad_solitaire;
        adPackage = "com.quabetra.solitaire";
        break;

      case "spider":
        adBitmapId = Utils.isGlobalBuild() ?
                R.drawable.house_ad_spider_global : R.drawable.house_ad_spider;
        adPackage = "com.quabetra.spider";
        break;

      case "2048":
        adBitmapId = Utils.isGlobalBuild() ?
                R.drawable.house_ad_2048_global : R.drawable.house_ad_2048;
        adPackage = "com.gabrielecirulli.app2048";
        break;

      case "klondike":
        adBitmapId = Utils.isGlobalBuild() ?
                R.drawable.house_ad_klondike_global : R.drawable.house_ad_klondike;
        adPackage = "com.quabetra.klondike";
        break;
    }

    ImageView ad = findViewById(R.id.adImage);
    ad.setOnClickListener(v -> onAdClicked(v));
    // Zero means no case matched, so the ImageView keeps whatever the layout gave it.
    if(adBitmapId != 0) {
      ad.setImageResource(adBitmapId);
    }

    findViewById(R.id.buttonClose).setOnClickListener(v -> onCloseClicked(v));
  }

  private void onAdClicked(View v) {
    try {
      QuabetraApp.logEvent("UpSellAdClick", null);
      if (!TextUtils.isEmpty(adPackage)) {
        Intent killerApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adPackage));
        // If no installed app can handle a market: URI, startActivity would throw, so the click is
        // logged instead.
        if (killerApp.resolveActivity(getPackageManager()) != null) {
          startActivity(killerApp);
        } else {
          QuabetraApp.logEvent("UpSellAdClick-NoMarket", null);
        }
      } else {  // no app to promote, start the in-app purchase
        Intent intent = new Intent("com.quabetra.letterpress.start_iap");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
      }
    } catch(Exception ex) {
      Debugging.logException(ex);
    }
    // Runs after the try, so the ad closes even when opening the store failed.
    closeAd();
  }

  private void onCloseClicked(View v) {
    closeAd();
  }
}
