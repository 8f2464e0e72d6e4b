package com.elnorix.LotusFlowerHDWallpapersAG;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows one full-size photo of the gallery, chosen by the extra "index_position" */
public class Gallery57884_Content extends AndromoActivity {
    protected ImageView photoView;

	/** Set the Content view to the photo at the index position */
	@Override
	protected void setContentView() {
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery57884" + "/" + "gallery_" + 0 + "/" + getResources().getStringArray(R.array.Gallery57884_photo_files)[position];
        this.photoView = new ImageView(this);
        try (InputStream in = getAssets().open(photoPath)) {
            this.photoView.setImageDrawable(Drawable.createFromStream(in, photoPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.setContentView(this.photoView);
	}
}
