/*
 * Shows the picture whose URI arrives in the "full_picture" extra, titled with the last path
 * segment of that URI; the back button closes the screen.
 */
package sgt.o8app.ui.chat;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseActivity;

import sgt.o8app.R;

public class FullPictureBrowse extends BaseActivity {
    private ImageView imageView = null;

    @Override
    protected String getPageName()
    {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_full_picture_browse;
    }

    private View.OnClickListener closeListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.title_bar_back: {
                    finish();
                    break;
                }
            }
        }
    };

    private void initToolbar()
    {
        setBackListener(closeListener);
        setRightVisible(false);
    }

    /**
     * Splits on "/" and keeps the last piece, so ".../camera/photo.jpg" is titled "photo.jpg" and
     * a path with no "/" is its own title.
     */
    private void setTitleFromPath(String url)
    {
        String[] sspArray = url.split("/");

        String title = "";
        if (sspArray.length > 0)
        {
            title = sspArray[sspArray.length-1];
        }

        setTitle(title);
    }

    @Override
    protected void  onInitialize()
    {
        super.onInitialize();

        initToolbar();
        // The image view must be found before the extra is displayed.
        initViews();

        // Without the extra, no image is shown and no title is set.
        if (getIntent().getStringExtra("full_picture") != null)
        {
            String picturePath = getIntent().getStringExtra("full_picture");
            imageView.setImageURI(Uri.parse(picturePath));
            setTitleFromPath(picturePath);
        }
    }

    private void initViews()
    {
        imageView = (ImageView) findViewById(R.id.full_picture);
    }
}
