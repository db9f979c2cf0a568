/*
 * Lists three account rows and sends each tap either to another screen hosted in QuabetraActivity
 * or to the avatar popup. Changing the avatar runs in steps: the popup's button starts a picker or
 * the camera from the host activity, onActivityResult passes the image on to the crop screen, and
 * the crop result is uploaded with SaveAvatar. Removing and uploading both show the spinner before
 * their request is handed to RunnableHelper.
 */
package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.ActionItem;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.DeleteAvatar;
import com.quabetra.letterpress.server.SaveAvatar;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.io.File;

/**
 * Account settings: the player's name (PlayerNameFragment), avatar (YourAvatarPopup, then
 * CropImageFragment and SaveAvatar, or DeleteAvatar) and the email safeguard (SafeguardStep1).
 * Opened through QuabetraActivity from MoreActivity and GameList.
 */
public class ManageAccountFragment extends AbsBaseFragment {

    /**
     * Request codes of the screens this one starts for a result. The host activity forwards each
     * result to this fragment.
     */
    private static final int PICK_IMAGE = 103;
    private static final int TAKE_PICTURE = 104;
    /**
     * CROP_IMAGE is also the code that starts the crop screen, so the crop result returns to
     * onActivityResult.
     */
    private static final int CROP_IMAGE = 105;

    @Override
    public String getLogTag() {
        return "ManageAccountFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manage_account, container, false);

        registerThemeReceiver();
        applyTheme();

        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(R.string.manage_account);

        ImageView close = rootView.findViewById(R.id.close);
        close.setOnClickListener(this::onCloseClick);

        AccountAdapter adapter = new AccountAdapter();

        ListViewEx listView = rootView.findViewById(R.id.list);
        // A transparent cache colour hint, no dividers and no background let the themed screen
        // behind show through the list.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);
        listView.setAdapter(adapter);
        // onItemClick dispatches on row ids, so the ids AccountAdapter gives must match its case
        // strings.
        listView.setOnItemClickListener(this::onItemClick);

        bindListScroll(listView);

        return rootView;
    }

    private void onCloseClick(View view) {
        // Sounds still playing are stopped first, so the click sound started afterwards is not
        // stopped with them.
        QuabetraApp.soundHelper.stopSounds();

        requireActivity().finish();
        // Called right after finish, so the slide replaces the default exit animation.
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundHelper.playSound(2131755024);
    }

    /**
     * The tapped row's tag is its ListItem, whose user id names the row.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Any other tag, including null, is ignored.
        if (!(tag instanceof ListItem)) {
            return;
        }

        // An id that matches no case does nothing.
        switch (((ListItem) tag).getUserId()) {
            case "playername":
                openScreen(PlayerNameFragment.class.getName());
                break;

            case "avatar":
                showAvatarPopup();
                break;

            case "safeguard":
                openScreen(SafeguardStep1.class.getName());
                break;
        }
    }

    private void openScreen(String className) {
        // QuabetraActivity shows the fragment named in "classname"; it is started without a
        // request code, so no result comes back here.
        Intent intent = new Intent(getActivity(), QuabetraActivity.class);
        intent.putExtra("classname", className);
        startActivity(intent);
    }

    private void showAvatarPopup() {
        try {
            // Any exception while showing the popup is only logged.
            new YourAvatarPopup(this::onAvatarButtonClick).show(requireActivity().getSupportFragmentManager(), "popup");
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * YourAvatarPopup's buttons: choose a picture, take a picture, remove the avatar, or cancel
     * (negative_button, nothing to do).
     */
    private void onAvatarButtonClick(int button) {
        try {
            if (button == R.id.positive_button) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the activity rather than the fragment, so the request code reaches
                // the host unchanged and arrives here only through its forwarding.
                requireActivity().startActivityForResult(intent, PICK_IMAGE);
            } else if (button == R.id.buy_treasure) {
                requireActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
            } else if (button == R.id.separator) {
                // DeleteAvatarListener is given this fragment so it can handle the request's
                // result.
                showSpinner();
                RunnableHelper.runInScope(new DeleteAvatar(new DeleteAvatarListener(this)));
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * A picked image arrives as a content uri and a camera picture as the "data" bitmap; either
     * goes to CropImageFragment, whose "uri" result (the saved PNG file) is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data end here, whatever the request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == PICK_IMAGE) {
            openCropImage("imageuri", data.getData());
        } else if (requestCode == TAKE_PICTURE) {
            // The camera intent has no output uri, so the picture comes back as the "data" bitmap.
            openCropImage("imagebitmap", (Bitmap) data.getParcelableExtra("data"));
        } else if (requestCode == CROP_IMAGE) {
            Uri uri = data.getParcelableExtra("uri");
            if (uri != null) {
                // Only the uri's path is read, so the crop result must be a file uri.
                saveAvatar(new File(uri.getPath()));
            }
        }
    }

    private void openCropImage(String key, Parcelable image) {
        // A missing uri or bitmap starts nothing.
        if (image == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), QuabetraActivity.class);
        intent.putExtra("classname", CropImageFragment.class.getName());
        intent.putExtra(key, image);
        // Started from the activity with CROP_IMAGE, so its result also comes back through the
        // host's forwarding.
        requireActivity().startActivityForResult(intent, CROP_IMAGE);
    }

    private void saveAvatar(File avatar) {
        showSpinner();
        RunnableHelper.runInScope(new SaveAvatar(avatar, new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase request, int resultCode) {
                // The upload can finish after the fragment is detached; then the spinner and any
                // error are left alone.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                hideSpinner();
                // A successful upload needs nothing more here.
                if (request.isFailed()) {
                    showRequestError(request, resultCode, null);
                }
            }
        }));
    }

    /**
     * The rows; the second argument of each is the id onItemClick switches on.
     */
    private class AccountAdapter extends SimpleItemsAdapter {
        AccountAdapter() {
            // The rows are shown in the order they are added.
            items.add(new ActionItem(getString(R.string.profile_name), "playername"));
            items.add(new ActionItem(getString(R.string.crop_image_title), "avatar"));
            items.add(new ActionItem(getString(R.string.safeguard_alert_title), "safeguard"));
        }
    }
}
