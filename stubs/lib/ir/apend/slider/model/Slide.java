package ir.apend.slider.model;

/**
 * Stand-in for the ApendIr image slider's slide: an image address shown by ir.apend.slider.ui.Slider.
 */
public class Slide {

    private final int id;
    private final String imageUrl;
    private final int imageCornerRadius;

    public Slide(int id, String imageUrl, int imageCornerRadius) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageCornerRadius = imageCornerRadius;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageCornerRadius() {
        return imageCornerRadius;
    }
}
