/*
 * Shows, on its own screen, a Bitmap passed in through the launching Intent's "xtraImage" extra.
 */
package com.melvoro.cardafrik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class chatImageDisplay extends AppCompatActivity {
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_display);
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry extras holding a Bitmap under this key; without extras,
        // getExtras returns null and this line throws.
        Bitmap bitmap = (Bitmap) extras.get("xtraImage");
        imageView = (ImageView) findViewById(R.id.chatDisplayImage);
        imageView.setImageBitmap(bitmap);
    }
}
