package ir.apend.slider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

import java.util.List;

import ir.apend.slider.model.Slide;

/**
 * Stand-in for the ApendIr image slider (not served here): a ViewFlipper that shows each slide's
 * image, loaded by Picasso, in turn.
 */
public class Slider extends ViewFlipper {

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void addSlides(List<Slide> slides) {
        for (Slide slide : slides) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
            Picasso.with(getContext()).load(slide.getImageUrl()).into(image);
        }
        startFlipping();
    }
}
