package com.elnorix.LotusFlowerHDWallpapersAG;

/** Told which photo of the grid was tapped */
public interface PhotoClickListener {
    void onPhotoClicked(int photoPosition);
}
