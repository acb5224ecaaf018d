package app.image;

import com.bumptech.glide.request.RequestOptions;

import welnenix.com.tw.golfacestore.R;

/**
 * Glide options for member avatars: every avatar is circle-cropped.
 */
public class ImageOptions extends RequestOptions {

    /**
     * A remote avatar: circle-cropped, with the person icon while it loads or when it fails.
     */
    public static RequestOptions forUserImage() {
        // Placeholder and error use the same icon, so a failed avatar looks the same as one still
        // loading.
        return new ImageOptions().circleCrop()
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person);
    }

    /**
     * The local person icon shown in place of a missing avatar.
     */
    public RequestOptions forPlaceholder() {
        // Adds only the circle crop. The image itself comes from the load these options are
        // applied to.
        return circleCrop();
    }
}
