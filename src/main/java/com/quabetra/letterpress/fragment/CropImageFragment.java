/*
 * Lets the user crop an image passed in the fragment arguments, as a Uri or a Bitmap, and turns
 * the crop into the current player's avatar. Tapping save shows a spinner and asks the
 * CropImageView for an asynchronous crop. The view then calls onCropImageComplete, which scales
 * the bitmap, encodes it as PNG, caches the bytes under the player's avatar key and hands them to
 * saveAvatarAndFinish through RunnableHelper.runInScope. That method writes the file and finishes
 * the activity with its Uri; cancel and exceptions finish without a result.
 */
package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.ImageCache;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

import com.quabetra.letterpress.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageFragment extends AbsBaseFragment
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Assigned in onCreateView and null before it, which is why onDetach checks it before clearing
     * the listeners.
     */
    private CropImageView cropImageView;

    @Override
    public String getLogTag() {
        return "CropImageFragment";
    }

    /**
     * Calls setResult with RESULT_OK only when data is non-null, so a null argument leaves the
     * activity's result as it was. overridePendingTransition follows finish() so the slide
     * animation applies to this activity closing.
     */
    private void finishWithResult(Intent data) {
        if (data != null) {
            requireActivity().setResult(Activity.RESULT_OK, data);
        }

        requireActivity().finish();
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundHelper.playSound(2131755024);
    }

    /**
     * Nothing is done when the image finishes loading, even when error is non-null.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Hides the spinner shown by onSaveClicked first, so it is gone on both the success path
        // and the exception path.
        hideSpinner();

        try {
            Bitmap croppedBitmap = result.getBitmap();
            float cropHeight = croppedBitmap.getHeight();
            float cropWidth = croppedBitmap.getWidth();

            float SCALE_SIZE = 300.0f;
            float finalHeight, finalWidth;

            // Scale so that the shorter side becomes SCALE_SIZE.
            if (cropWidth > cropHeight) {
                finalHeight = SCALE_SIZE;
                // Example: a 600x400 crop takes this branch, giving finalHeight 300 and finalWidth
                // 1.5 * 300 = 450. A square 500x500 crop falls to the else branch and becomes
                // 300x300.
                finalWidth = (cropWidth / cropHeight) * SCALE_SIZE;
            } else {
                finalWidth = SCALE_SIZE;
                finalHeight = (cropHeight / cropWidth) * SCALE_SIZE;
            }

            // The int casts drop fractions. Passing false turns off bilinear filtering. Crops
            // smaller than 300 on the short side are scaled up as well, for example 150x100
            // becomes 450x300.
            Bitmap avatarBitmap = Bitmap.createScaledBitmap(
                    croppedBitmap, (int) finalWidth, (int) finalHeight, false);
            // Only when the current user has a cached Player is the avatar encoded, cached and
            // written to a file.
            final Player player = PlayerCache.getInstance().getPlayer(Utils.getCurrentUserId());
            if (player != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                final byte[] imageData = baos.toByteArray();

                // Store new avatar in cache and ImageHelper.
                String currentUserAvatarUrl = player.restoreAvatarUrl();
                // With no stored avatar URL, the user name becomes the cache key and is also saved
                // as the player's avatar URL, so the cache and the player refer to the same key.
                if (TextUtils.isEmpty(currentUserAvatarUrl)) {
                    currentUserAvatarUrl = player.userName;
                    player.setAvatarUrl(currentUserAvatarUrl);
                }
                // The bytes are cached before the file write, so the new image is available under
                // this key even if the write later fails.
                ImageCache.getInstance().storeImage(currentUserAvatarUrl, imageData);
                ImageHelper.removeFailedUrl(currentUserAvatarUrl);

                // Save new avatar to file.
                RunnableHelper.runInScope(() -> saveAvatarAndFinish(imageData));
            }
        } catch (Exception e) {
            // Any exception, such as a null bitmap in the result, is logged and the activity
            // finishes without setting a result.
            Debugging.e(e);
            finishWithResult(null);
        }
    }

    private void saveAvatarAndFinish(byte[] imageData) {
        try {
            File file = QuabetraApp.getAppContext().getFileStreamPath(
                    Utils.getCurrentUserId() + "-avatar.png");
            // The boolean return value is ignored. When the file already exists, FileOutputStream
            // truncates it, so the old avatar bytes are replaced.
            file.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bos.write(imageData);
            bos.flush();
            bos.close();

            Intent data = new Intent();
            data.putExtra("uri", Uri.fromFile(file));
            finishWithResult(data);
        } catch (Exception e) {
            Debugging.e(e);
            finishWithResult(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427410, container, false);
        applyTheme();

        // Set title
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        textView.setText(2131820872);

        // Handle cancel
        ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel);
        cancel.setColorFilter(ThemeHelper.textColor);
        cancel.setOnClickListener(this::onCancelClicked);

        // Handle save
        TextView save = (TextView) rootView.findViewById(R.id.save);
        save.setTypeface(FontHelper.getBlack());
        save.setTextColor(ThemeHelper.textColor);
        save.setOnClickListener(this::onSaveClicked);

        // Set cropImageView
        cropImageView = (CropImageView) rootView.findViewById(R.id.CropImageView);
        // Both listeners must be registered before getCroppedImageAsync runs, otherwise
        // onCropImageComplete would never be called.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        // Either "imageuri" or "imagebitmap" supplies the picture. The Uri is loaded
        // asynchronously and reports back through onSetImageUriComplete, while the Bitmap is shown
        // at once.
        Bundle args = getArguments();
        if (args != null) {
            Uri imageUri = args.getParcelable("imageuri");
            if (imageUri != null) {
                cropImageView.setImageUriAsync(imageUri);
            }
            Bitmap imageBitmap = args.getParcelable("imagebitmap");
            if (imageBitmap != null) {
                cropImageView.setImageBitmap(imageBitmap);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listeners means a crop that completes after detaching does not reach
        // onCropImageComplete, which would otherwise call requireActivity() with no activity
        // attached.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    /**
     * Stops playing sounds and finishes without a result. An exception here is only logged.
     */
    private void onCancelClicked(View view) {
        try {
            QuabetraApp.soundHelper.stopSounds();
            finishWithResult(null);
        } catch (Exception e) {
            Debugging.e(e);
        }
    }

    /**
     * The cropped bitmap is delivered later to onCropImageComplete(), which does the scaling and
     * saving.
     */
    private void onSaveClicked(View view) {
        showSpinner();
        cropImageView.getCroppedImageAsync();
    }

}
