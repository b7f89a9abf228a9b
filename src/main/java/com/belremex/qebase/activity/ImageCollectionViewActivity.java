/*
 * Takes the shared image data once in onCreate and backs a ViewPager with it through an inner
 * adapter, which decodes each page's bytes into a new ImageView. A counter text follows the
 * selected page. Missing data yields an empty array, so the pager has no pages and the counter
 * stays blank.
 */
package com.belremex.qebase.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;

/**
 * Full-screen viewer of the photos a summary card handed over in
 * AppState.imageCollectionViewImageData; swipes between them, starting at the tapped one
 * (extra "INTENT_SELECTED_POSITION").
 */
public class ImageCollectionViewActivity extends AppCompatActivity {

    /**
     * Image bytes per page; the array is never null after onCreate, though a single entry can be.
     */
    private byte[][] images;
    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_collection_view);

        // A null holder or null data gives zero pages instead of a crash.
        images = AppState.imageCollectionViewImageData != null
                && AppState.imageCollectionViewImageData.getImageData() != null
                ? AppState.imageCollectionViewImageData.getImageData() : new byte[0][];
        counter = (TextView) findViewById(R.id.image_collection_counter);

        ViewPager pager = (ViewPager) findViewById(R.id.image_collection_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        int position = getIntent().getIntExtra("INTENT_SELECTED_POSITION", 0);
        // The pager limits the item to its page range, so the counter below reads the pager's item
        // rather than the raw extra.
        pager.setCurrentItem(position, false);
        // Set here because the listener reacts only to page changes, and starting at page 0
        // changes nothing.
        showCounter(pager.getCurrentItem());

        findViewById(R.id.image_collection_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showCounter(int position) {
        // 1-based, so position 0 of 4 images reads "1 / 4"; blank when there are no images.
        counter.setText(images.length == 0 ? "" : (position + 1) + " / " + images.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            byte[] image = images[position];
            // A null entry gives an empty page.
            if (image != null) {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added; a page's view is built anew each time
            // it is instantiated.
            container.removeView((View) object);
        }
    }
}
