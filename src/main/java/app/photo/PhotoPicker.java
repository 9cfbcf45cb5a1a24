/*
 * Lets a user take or choose a photo, optionally crop it, and hands the resulting file to a
 * listener or an image view. pick checks permissions and then opens a bottom sheet. From the
 * sheet, the camera launches with code 2 and the gallery with code 1, and cropping uses code 100.
 * The host activity or fragment must forward onActivityResult and onRequestPermissionsResult to
 * this object, because nothing continues otherwise. The photoFile field carries state between
 * these calls. launchCamera creates the file the camera writes to, the result handlers reassign it
 * at each stage, and notifyImageReady reads it last.
 */
package app.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.text.helpers.TextHelper;
import app.util.AndroidUtils;

import br.com.brirebex.sauver.R;
import br.com.brirebex.sauver.ui.activity.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPicker {

    /**
     * Set by notifyImageReady to the file URI string of photoFile, such as a "file:" URI of the
     * cache copy or the crop output.
     */
    public String photoPath;
    /**
     * The file for the current stage of a pick. It is the camera target before capture, then the
     * saved, compressed or cropped copy, so it must survive until the matching onActivityResult
     * arrives.
     */
    public File photoFile;
    /**
     * The image view is filled directly only when no listener is set; otherwise it is passed back
     * only through onPhotoRemoved.
     */
    public ImageView imageView;
    public Listener listener;
    public Activity activity;
    public Fragment fragment;
    public boolean cropEnabled;
    /**
     * Neither constructor sets this flag, so it stays false unless a caller assigns it before
     * showPickerDialog runs; when true, the sheet is skipped.
     */
    public boolean cameraOnly;
    public boolean allowDelete;

    /**
     * All three permissions are requested together under request code 12, which
     * onRequestPermissionsResult checks for.
     */
    public static String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Results are reported here. Errors are wrapped in an Exception carrying a localized message,
     * except in launchCamera, which passes the original exception through.
     */
    public interface Listener {
        void onError(Exception err);

        void onPhotoSaved(File photo, String photoPath);

        void onPhotoRemoved(ImageView imageView);
    }

    /**
     * With no fragment, every startActivityForResult goes through the activity, so its
     * onActivityResult must forward to this picker.
     */
    public PhotoPicker(Activity activity, boolean cropEnabled, boolean allowDelete) {
        this.activity = activity;
        this.allowDelete = allowDelete;
        this.cropEnabled = cropEnabled;
        this.fragment = null;
    }

    /**
     * When the fragment is non-null, results are delivered to the fragment's onActivityResult
     * instead of the activity's.
     */
    public PhotoPicker(Activity activity, Fragment fragment, boolean cropEnabled, boolean allowDelete) {
        this.activity = activity;
        this.allowDelete = allowDelete;
        this.cropEnabled = cropEnabled;
        this.fragment = fragment;
    }

    /**
     * The view and listener are stored first because every later asynchronous step reads these
     * fields, not parameters.
     */
    public void pick(ImageView imageView, Listener listener) {
        this.imageView = imageView;
        this.listener = listener;

        boolean permissionDeny = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionDeny = true;

        }

        // If any one of the three permissions is missing, all three are requested again, and the
        // dialog opens only from onRequestPermissionsResult.
        if (permissionDeny) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 12);
        } else {
            showPickerDialog();
        }

    }

    /**
     * Dispatches on request code: 1 for the gallery, 2 for the camera and 100 for the crop screen;
     * other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancelled or failed result returns without calling the listener, so the caller gets no
        // callback at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }



        // The gallery image is decoded first and then saved to a file, because cropping and
        // compression both need a real file path.
        if(requestCode ==1){
            Uri chosenImageUri = intent.getData();
            Bitmap bitmap = decodeBitmap(activity, chosenImageUri);
            if (bitmap == null) {
                if (listener != null) {
                    listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                }
                return;
            }

            //salvando no celular aonde o usuario escolheu para que seja utilizado no crop
            photoFile = AndroidUtils.saveBitmap(activity, bitmap);
            if (photoFile == null) {
                if (listener != null) {
                    listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                }
                return;
            }
            if (cropEnabled) {
                //chamada para tela de crop
                startCrop(photoFile.getPath());
            } else {
                // The cache copy keeps the saved file's name under the cache "images" folder.
                photoFile = compressImageToCache(Uri.fromFile(photoFile));
                if (photoFile == null) {
                    if (listener != null) {
                        listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                    }
                    return;
                }
                // The bitmap passed on is the one decoded from the gallery, not a re-decode of the
                // compressed file.
                notifyImageReady(bitmap);
            }
        }else if(requestCode ==2){
            // trata o resultado da captura da camera  do aplicativo



            Uri chosenImageUri = null;

            try {
                // photoFile here is the file launchCamera created before capture. The camera wrote
                // into it, and the result intent's data is not read.
                chosenImageUri = Uri.fromFile(photoFile);
            } catch (Exception e) {
                if (listener != null) {
                    // This branch also requires a live activity before reporting, unlike the other
                    // error paths in this method.
                    if (activity != null && !activity.isFinishing()) {
                        listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                    }
                }
                return;
            }

            Bitmap bitmap = decodeBitmap(activity, chosenImageUri);
            if (bitmap == null) {
                if (listener != null) {
                    listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                }
                return;
            }

            // Unlike the gallery path, the camera photo is compressed before cropping, so the crop
            // screen receives the smaller cache copy.
            photoFile = compressImageToCache(chosenImageUri);
            if (photoFile == null) {
                if (listener != null) {
                    listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                }
                return;
            }

            if (cropEnabled) {
                //chamada para tela de crop
                startCrop(photoFile.getPath());


            } else {

                notifyImageReady(bitmap);
            }

        }else if(requestCode ==100){
            // A crop result without the "CROP_IMAGE_URL_DONE" extra ends silently, with no
            // listener call.
            if(intent.getStringExtra("CROP_IMAGE_URL_DONE") == null){
                return;
            }
            final String croppedPath = intent.getStringExtra("CROP_IMAGE_URL_DONE");

            if (croppedPath == null) {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.onError(new Exception(activity.getString(R.string.user_photo_image_denied)));
                }
                return;
            }

            // From here on, photoFile and photoPath point at the cropped output.
            photoFile = new File(croppedPath);

            Uri chosenImageUri = Uri.fromFile(photoFile);

            Bitmap bitmap = decodeBitmap(activity, chosenImageUri);
            notifyImageReady(bitmap);
        }

    }

    /**
     * Passes the path in "CROP_IMAGE_URL"; onActivityResult reads the cropped path back under
     * request code 100.
     */
    public final void startCrop(String filePath) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("CROP_IMAGE_URL", filePath);

        if (fragment != null) {
            fragment.startActivityForResult(intent, 100);
        } else {
            activity.startActivityForResult(intent, 100);
        }

    }

    /**
     * photoFile must be non-null here, because its URI becomes photoPath before anyone is
     * notified.
     */
    public final void notifyImageReady(Bitmap bitmap) {

        photoPath = Uri.fromFile(photoFile).toString();

        if (imageView != null && listener == null) {
            imageView.setImageBitmap(bitmap);
        }

        if (listener != null)
            listener.onPhotoSaved(photoFile, photoPath);
    }

    /**
     * Only grantResults[0], the camera permission in PERMISSIONS order, is checked;
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so ">= GRANTED" means granted. On
     * denial nothing is reported.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12: {
                if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] >= PackageManager.PERMISSION_GRANTED) {
                    showPickerDialog();
                }

            }
        }
    }

    /**
     * Builds a unique JPEG file for the camera to write into, named from a localized date pattern.
     * It returns null when the API 29+ folder cannot be created.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat(activity.getString(R.string.format_date_file), Locale.getDefault()).format(new Date());
        String imageFileName = TextHelper.appendThreeStringParts("JPEG_", timeStamp, "_");

        File storageDir;

        // From API 29, photos go to the app-specific pictures folder named after the app,
        // lowercased, with accents removed and spaces turned into underscores, since the public
        // folders are no longer writable there. Older versions use the public DCIM/Camera folder.
        if (Build.VERSION.SDK_INT >= 29) {
            storageDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), PdfUtils.removeAccents(activity.getString(R.string.app_name).toLowerCase().trim()).replace(" ", "_"));

            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null;
                }
            }

        } else {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        }

        // createTempFile inserts a generated part between prefix and suffix, so two shots in the
        // same second get different names; it throws IOException if the file cannot be created.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    public final void showPickerDialog() {

        // When cameraOnly is set, the camera opens directly with no sheet, so gallery and delete
        // are unreachable.
        if (cameraOnly) {
            launchCamera();

        } else {

            final BottomSheetDialog dialog = new BottomSheetDialog(activity, 0);
            final View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_photo_bottom, null);
            dialog.setContentView(sheetView);
            final LinearLayout camera = sheetView.findViewById(R.id.dialog_photo_bottom_camera);
            final LinearLayout gallery = sheetView.findViewById(R.id.dialog_photo_bottom_gallery);

            final LinearLayout deletePhoto = sheetView.findViewById(R.id.dialog_photo_bottom_delete);



            // The delete row is hidden, not removed, so its click listener below is still attached
            // but cannot be tapped.
            if (!allowDelete) {
                deletePhoto.setVisibility(View.GONE);
            }

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before launching, so the sheet is already closed when
                    // the result returns.
                    dialog.dismiss();
                    launchCamera();
                }
            });

            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Asks any app for an openable item of any image type; the answer comes back
                    // under request code 1.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivityForResult(intent, 1);
                    }
                }
            });


            deletePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                    // Delete only notifies the listener and needs both a view and a listener;
                    // photoFile and photoPath are left as they were.
                    if (imageView != null && listener != null) {
                        listener.onPhotoRemoved(imageView);
                    }
                }
            });



            dialog.show();

        }
    }

    /**
     * Decode a bitmap from a Uri
     */
    public final Bitmap decodeBitmap(Context context, Uri chosenImageUri) {
        String path = PathResolver.getPath(context, chosenImageUri);
        Bitmap bitmap = null;

        if (path != null) {
            File file = new File(path);

            try {
                bitmap = loadScaledBitmap(Uri.fromFile(file));
            } catch (Exception e) {
                bitmap = null;
            }
        }

        if (bitmap == null) {
            try (InputStream inputStream = context.getContentResolver().openInputStream(chosenImageUri)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * If no app can handle the capture intent, this returns without any listener callback.
     */
    public final void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
           photoFile = null;

            try {
               photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                if (listener != null) {
                    listener.onError(ex);
                }
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    Uri photoURI = PdfUtils.getUriForFile(activity, photoFile);
                    // The camera writes the full image to photoURI, which is why the code 2 branch
                    // reads photoFile instead of intent data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    if (fragment != null) {
                        fragment.startActivityForResult(takePictureIntent, 2);
                    } else {
                        activity.startActivityForResult(takePictureIntent, 2);
                    }
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.onError(ex);
                    }
                }
            }
        }
    }

    /**
     * Treats the URI's path as a local file; content URIs without a file path won't decode here.
     */
    public final Bitmap loadScaledBitmap(Uri uri) throws IOException {
        File compressedImageFile = new File(uri.getPath());
        activity.getCacheDir().getPath();

        // decode scaled to at most 612x816
        return decodeSampledBitmap(compressedImageFile, 612, 816);
    }

    /**
     * Writes a down-sampled JPEG at quality 85 to the cache "images" folder under the source
     * file's name, replacing any earlier file of that name. It returns null on any IOException.
     */
    public final File compressImageToCache(Uri uri) {
        File compressedImageFile;
        try {
            final String path = this.activity.getCacheDir().getPath() + File.separator + "images";
            final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            final int quality = 85;
            final int maxHeight = 816;
            final int maxWidth = 612;
            String newFilePath = path + File.separator + new File(uri.getPath()).getName();

            File newFile = new File(newFilePath);

            // create parent directories if needed
            File parent = newFile.getParentFile();
            // The mkdirs result is ignored; if the folder is missing, opening the stream throws,
            // and the method returns null.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(newFilePath);
                // Decode the image file into a scaled Bitmap and write it to the cache file
                Bitmap resultBitmap = decodeSampledBitmap(new File(uri.getPath()), maxWidth, maxHeight);
                resultBitmap.compress(format, quality, outputStream);
            } finally {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            }

            compressedImageFile = new File(newFilePath);
        } catch (IOException e) {
            return null;
        }

        return compressedImageFile;
    }

    /**
     * Decodes the file scaled down by the largest power of two that keeps it at least maxWidth x
     * maxHeight.
     */
    private static Bitmap decodeSampledBitmap(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // The loop doubles while both halved sides still meet the limits. For example, a 4000x3000
        // image against 612x816 gives 2000x1500 at sample 2; 4 is rejected because 3000/4=750 is
        // below 816, so the decoded size is about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
