/*
 * Sends an image into a chat conversation. onCreate reads the username and the extras
 * "xtraImageName" and "receiver", then opens the crop library's image picker. onActivityResult
 * passes a picked image to beginCrop, and the cropped result to handleCrop. If a Firebase user is
 * signed in, handleCrop uploads the image to Firebase Storage. When the upload succeeds, the image
 * is shown and saved to external storage, and an 80x80 Base64 thumbnail is built. A single
 * database update then writes the chat message and the sender's active-chat entry.
 */
package com.melvoro.cardafrik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class chatUpload extends crashRepoting {
    ProgressBar ImageProgBar;
    ImageView upImg;
    /**
     * Request code for the fallback crop intent in nonCropChoose; GET_FROM_GALLERY plays the same
     * part for the gallery pick.
     */
    int PIC_CROP = 10;
    String thumb;
    ProgressDialog progressDialog;
    private StorageReference mStorageRef;
    Bitmap selectedBitmap;
    Button skipButton;
    Button uploadButton;

    final int GET_FROM_GALLERY = 3;

    /**
     * xtraImageName names the object in Storage and receiver is the other chat party; both come
     * from the launching Intent and stay null when it carries no extras.
     */
    String prefUsername, logedInAs, xtraImageName, receiver;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        upImg = (ImageView) findViewById(R.id.uploadImageView);
        ImageProgBar = (ProgressBar) findViewById(R.id.uploadImageProgressBar);
        ImageProgBar.setVisibility(View.INVISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        skipButton = (Button) findViewById(R.id.skipUploadId);
        skipButton.setVisibility(View.INVISIBLE);
        logedInAs = getThePref("prefUsername");
        uploadButton = (Button) findViewById(R.id.uploadImageButtonId);
        uploadButton.setVisibility(View.INVISIBLE);
        getSupportActionBar().setTitle("UPLOAD IMAGE");
        //get the intent extra from the calling class

        try {
            // With no extras, getExtras returns null and the exception is swallowed, so the fields
            // stay null and later string building writes the text "null" into storage and database
            // paths.
            Bundle extras = getIntent().getExtras();
            xtraImageName = extras.getString("xtraImageName");
            receiver = extras.getString("receiver");
        }catch (Exception e){

        }

        uploadButton.setVisibility(View.VISIBLE);
        showGallery();

    }


    @Override
    public String getThePref(String whichPref) {
        SharedPreferences prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        return prefs.getString(whichPref, null);
    }



    //check if its suser is logged in
    public boolean checkIfLoggedin() {
        boolean toReturn = false;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            toReturn = false;
        } else {
            toReturn = true;
        }

        return toReturn;
    }


    public void firebaseUpload(final Uri filePathUri) {


        // Every image sent under the same xtraImageName goes to the same Storage object, so a
        // later upload with that name replaces the earlier one.
        StorageReference imageRef = mStorageRef.child("chat_images/" + xtraImageName + ".jpg");
        final String imgPath = "chat_images/" + xtraImageName + ".jpg";
        
        // Firebase task listeners run on the main thread, which is why the success callback below
        // can touch views and show toasts directly.
        imageRef.putFile(filePathUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                try {
                    // Decodes the full-size cropped image again from its local URI, for display
                    // and for the copy saved on the device.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePathUri);
                    ImageView upImg = (ImageView) findViewById(R.id.uploadImageView);
                    upImg.setImageBitmap(bitmap);

                    //save sent image to local device
                    final String savedPath = saveBitmapToFolder(bitmap);
                    StringBuilder jsonPath = new StringBuilder();
                    jsonPath.append("{\"firePath\":\"imgPath\",");
                    jsonPath.append("\"phonePath\":\"phonePath\"}");
                    // The database stores the device path of the saved copy with a leading "Q".
                    final String senderPhonePath = "Q"+savedPath;
                   
                    String thumbString =UriToString(filePathUri);
                    // The thumbnail is built from the same cropped URI that was uploaded; if it
                    // cannot be built, the string "none" is sent in its place.
                    sendThumbNailFire(thumbString,imgPath,senderPhonePath);

                    Toast.makeText(chatUpload.this, "Upload successful ", Toast.LENGTH_LONG).show();

                    System.out.println("senderPhonePath: " + savedPath);
                } catch (Exception e) {
                    System.out.println("Input stream exception: " + e);
                }

            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(chatUpload.this, "Upload failed", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Writes the bitmap as JPEG at quality 90 into Pictures/cardAfrik/sent on external storage,
     * named Image-<millis>.jpg. It returns the path it meant to write even when the write fails,
     * because exceptions are only printed.
     */
    public String saveBitmapToFolder(Bitmap bMap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Pictures/cardAfrik/sent");
        if (!myDir.exists()) {

            myDir.mkdirs();
        }
        String fname = "Image" + "-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bMap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDir.getPath() + "/" + fname;
    }

    /**
     * Tries a gallery pick with crop extras under GET_FROM_GALLERY; if starting that activity
     * throws, it tries the system crop action under PIC_CROP, and a failure there is ignored.
     */
    public void nonCropChoose() {
        try {
            Intent intent0 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent0.setType("image/*");
            intent0.putExtra("crop", "true");
            intent0.putExtra("outputX", 400);
            intent0.putExtra("outputY", 400);
            intent0.putExtra("aspectX", 6);
            intent0.putExtra("aspectY", 6);
            intent0.putExtra("scale", true);
            startActivityForResult(intent0, GET_FROM_GALLERY);
        } catch (Exception e) {
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                //set crop properties
                cropIntent.putExtra("crop", "true");
//indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
//indicate output X and Y
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);
//retrieve data on return
                cropIntent.putExtra("return-data", true);
//start the activity - we handle returning in onActivityResult
                startActivityForResult(cropIntent, PIC_CROP);
            }
            catch (Exception anfe) {
            }

        }
        String errorMessage = "Whoops - your device doesn't support the crop action!";
        Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Builds a path of the form Pictures/cardAfrik/<millis>.jpg on external storage, creating the
     * folder first; it creates no file.
     */
    private String getFilename() {
        String file_path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(file_path + "/Pictures/cardAfrik");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriSting;
    }

    private void showGallery() {
        Crop.pickImage(this);
    }

    /**
     * Downloads images/<username>.jpg into a new temp file and shows it in upImg; failures are
     * only printed.
     */
    public void firebaseImageDownload() {
        String firebasePath = "images/" + logedInAs + ".jpg";

        StorageReference filePath = mStorageRef.child(firebasePath);
        try {
            final File localFile = File.createTempFile("images", "jpg");

            filePath.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    System.out.println("firebaseUserImageRef::SUCCESS ");
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());

                    upImg.setImageBitmap(bitmap);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("firebaseUserImageRef::Failure " + exception);
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only Crop's two request codes are handled: a successful pick moves on to cropping, and
        // every crop result goes to handleCrop, which checks the result code itself.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        // Each crop writes over the same "cropped" file in the cache directory, so the output URI
        // stays fixed between sends.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if (this.checkIfLoggedin()) {
                firebaseUpload(Crop.getOutput(result));
                try {
                    offlineDbManager offDbM = new offlineDbManager(chatUpload.this, null, null, 1);

                } catch (Exception e) {
                    System.out.println("stringThumbnail  exception::" + e);
                }
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast toast = Toast.makeText(chatUpload.this, " error occured ", Toast.LENGTH_LONG);
            toast.show();
        }

    }


    /**
     * Saves into app-private storage under imageName via openFileOutput, the store that
     * openFileInput and getFileStreamPath read; a null bitmap is skipped. PNG is lossless, so the
     * quality value 100 has no effect.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        FileOutputStream foStream;

        try {
            if (b != null) {
                foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                foStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the image at the URI into an 80x80 center-cropped thumbnail, encoded as PNG and then
     * Base64. Base64.DEFAULT breaks the text into lines; any failure returns "none".
     */
    public String UriToString(Uri u){
        String imgThumbString = "none";
        InputStream imageStream;
        try {
            imageStream = getContentResolver().openInputStream(u);
            Bitmap bmp = BitmapFactory.decodeStream(imageStream);

            bmp =  ThumbnailUtils.extractThumbnail(bmp, 80, 80);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();
         imgThumbString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        }catch (Exception e){
            
        }
        return imgThumbString;
    }
    private void sendThumbNailFire(final String imgThum,final String imgPath, final String senderPhonePath) {

        // Both the chat id and the message id are built from logedInAs and receiver, so both must
        // be set before this runs.
        String chatTag = produceChatId();
        String messageTag = generateId();
        final String childUpdate_one = "Chat/" + chatTag + "/" + messageTag;
        final String childUpdate_two = "Users/" + prefUserId + "/ActiveChatList/" + chatTag;
        System.out.println("unique id Before ran: " + childUpdate_two);
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(childUpdate_one + "/" + "sender", logedInAs);
        childUpdates.put(childUpdate_one + "/" + "receiver", receiver);
        childUpdates.put(childUpdate_one + "/" + "message", imgPath);
        childUpdates.put(childUpdate_one + "/" + "senderPhonePath", senderPhonePath);
        childUpdates.put(childUpdate_one + "/" + "delivered", "no");
        childUpdates.put(childUpdate_one + "/" + "sentTime", ServerValue.TIMESTAMP);
        childUpdates.put(childUpdate_one + "/" + "type", "image");
        childUpdates.put(childUpdate_one + "/" + "thumbNail", imgThum);

        childUpdates.put(childUpdate_two + "/" + "chatWithUsername", receiver);

     
        // updateChildren writes all these paths in one atomic call and changes only the listed
        // children. ServerValue.TIMESTAMP is filled in by the server, not by the device. The
        // ActiveChatList entry receives only chatWithUsername here; other fields already on that
        // entry are left as they are.
        mDatabase.updateChildren(childUpdates);

    }



    /**
     * Sorting the two usernames while ignoring case makes both participants produce the same id.
     * For example, "zed" and "Amy" give "AmyVrszed" from either side. Names that match except for
     * case keep their input order, because Collections.sort is stable.
     */
    public String produceChatId() {
        List<String> names = new ArrayList<>();
        names.add(logedInAs);
        names.add(receiver);
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        String tag = names.get(0)+"Vrs"+names.get(1);
        return tag;
    }

    public String generateId(){
        Random rand  = new Random();
        // The random part ranges from 0 to 99999 and is not zero-padded.
        int n = rand.nextInt(100000);String number = Integer.toString(n);
        // Dividing milliseconds by 10 gives hundredths of a second. For example, 123456789 ms
        // becomes 12345678, so user "amy", n = 42 and receiver "bob" give "amy1234567842bob".
        Long unixTTime = System.currentTimeMillis() / 10L;
        String newTime = unixTTime.toString();
        return logedInAs+newTime+number+receiver;
    }

    public void uploadImageClicked(View view){
       
    }

}
