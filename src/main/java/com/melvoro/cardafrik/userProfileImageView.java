/*
 * Shows a profile picture and lets its owner, or a first-time user, replace it. uploadImageClicked
 * starts the crop library's gallery pick. onActivityResult sends the picked Uri to beginCrop and
 * the crop result to handleCrop, which passes a successful crop to firebaseUpload. The upload
 * stores the full image in Firebase Storage. On success it derives an 80 by 80 PNG thumbnail,
 * writing it Base64-encoded to the user's database record and raw to a private app file. The
 * picture shown at start comes from the xtraImg extra.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows a player's picture. The owner (or a new user, extra firstTime) can pick, crop and upload
 * a new one.
 */
public class userProfileImageView extends crashRepoting {
    ImageView upImg;
    ProgressBar ImageProgBar;
    Button skipButton;
    Button uploadButton;
    String xtraImg, xtraUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        upImg = (ImageView) findViewById(R.id.uploadImageView);
        ImageProgBar = (ProgressBar) findViewById(R.id.uploadImageProgressBar);
        ImageProgBar.setVisibility(View.INVISIBLE);
        skipButton = (Button) findViewById(R.id.skipUploadId);
        uploadButton = (Button) findViewById(R.id.uploadImageButtonId);
        getSupportActionBar().setTitle("PROFILE PICTURE");

        xtraImg = getIntent().getStringExtra("xtraImg");
        xtraUserId = getIntent().getStringExtra("xtraUserId");
        // Only the presence of the extra counts; its value is never read.
        boolean firstTime = getIntent().hasExtra("firstTime");

        // The image is a drawable name or a Base64 bitmap
        try {
            // getIdentifier returns 0 when no drawable has that name, so a resource name such as
            // default_pic_m is shown directly and any other string is decoded as image bytes; a
            // decode exception is only logged and the layout's image stays.
            int resId = getResources().getIdentifier(xtraImg, "drawable", getPackageName());
            if (resId != 0) {
                upImg.setImageResource(resId);
            } else {
                byte[] decodedString = Base64.decode(xtraImg, Base64.DEFAULT);
                upImg.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            }
        } catch (Exception e) {
            System.out.println("userProfileImageView decode exception::" + e);
        }

        if (!firstTime) {
            skipButton.setVisibility(View.INVISIBLE);
        }
        // The upload button stays only for a first-time user or when xtraUserId equals prefUserId,
        // a field this class does not declare; a missing xtraUserId hides it unless firstTime is
        // set.
        if (!firstTime && (xtraUserId == null || !xtraUserId.equals(prefUserId))) {
            uploadButton.setVisibility(View.INVISIBLE);
        }
    }

    public void uploadImageClicked(View view) {
        Crop.pickImage(this);
    }

    public void skipClicked(View view) {
        Intent intent = new Intent(this, online.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick does nothing, but a crop result is passed on whatever its result code,
        // so handleCrop can report errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, replacing the previous crop, and asSquare
        // fixes the crop frame to equal width and height.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            firebaseUpload(Crop.getOutput(result));
        } else if (resultCode == 404) {
            Toast.makeText(userProfileImageView.this, " error occured ", Toast.LENGTH_LONG).show();
        }
    }

    public void firebaseUpload(final Uri filePathUri) {
        ImageProgBar.setVisibility(View.VISIBLE);
        // The storage name comes from logedInAs, which this class does not declare, so a later
        // upload under the same name overwrites the earlier file; the database write below keys on
        // the auth uid instead.
        FirebaseStorage.getInstance().getReference().child("images/" + logedInAs + ".jpg")
                .putFile(filePathUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                ImageProgBar.setVisibility(View.INVISIBLE);
                try {
                    // The bitmap is read back from the local cropped file, not downloaded from
                    // storage.
                    Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(filePathUri));
                    upImg.setImageBitmap(bmp);

                    // the thumbnail the lists decode, and the file the top bars read
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 80, 80);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String thumbString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    // If no user is signed in, getUid throws inside the try, the catch only logs
                    // it, and no success toast appears even though the storage upload finished.
                    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    FirebaseDatabase.getInstance().getReference().child("Users/" + uid + "/image").setValue(thumbString);

                    // The private file is named by logedInAs and overwritten on each upload.
                    FileOutputStream foStream = openFileOutput(logedInAs, Context.MODE_PRIVATE);
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                    foStream.close();

                    Toast.makeText(userProfileImageView.this, "Upload successful ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    System.out.println("userProfileImageView upload exception::" + e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure only the progress bar and a toast change; the shown picture stays as
                // it was.
                ImageProgBar.setVisibility(View.INVISIBLE);
                Toast.makeText(userProfileImageView.this, "Upload failed", Toast.LENGTH_LONG).show();
            }
        });
    }
}
