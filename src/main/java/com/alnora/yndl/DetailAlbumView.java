/*
 * Shows a list of images one at a time, where the user moves backward and forward with buttons or
 * horizontal flings, and a double tap opens a larger view. The intent extras supply the starting
 * index, a directory prefix, an id shown in the title and the list of image names. setImage loads
 * the current name from local storage when prefix plus name exists as a file. Otherwise it builds
 * a download URL and fetches the image on an AsyncTask while a progress dialog is shown. Flings
 * become Handler messages that call the same step methods as the buttons, and onUpdateView then
 * hides any button that would step past an end.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class DetailAlbumView extends BaseActivity implements View.OnTouchListener {
  private static final String TAG = "AlbumView";
  /**
   * Zero-based position in list; the step methods keep it clamped to the range 0 to size minus 1.
   */
  private int miCurIndex = 0;
  private int miTotalNum = 0;

  private TextView tvTitle;
  private TextView tvIndiceInfo;
  private ImageView ivLargeImage;
  private ArrayList<String> list;
  /**
   * Holds either the local file path or the download URL of the shown image, and is handed to
   * ImageLgView on double tap.
   */
  private String strCurrImagePath = "";
  private MyHandler myHandler;
  private GestureDetector mGestureDetector;
  private ImageButton btnPrev;
  private ImageButton btnNext;
  private ProgressDialog progressDialog;

  /**
   * Concatenated directly with each list name, so any path separator must already be part of this
   * prefix.
   */
  private String imgPath = "";
  private int currnetSpotId = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.image_detail);

    Log.e("test", "DetailAlbumView onCreate..");
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.title_loading));

    SlideGesture gestureListener = new SlideGesture();
    // The detector only receives touches that onTouch forwards from ivLargeImage.
    mGestureDetector = new GestureDetector(gestureListener);

    mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
      }

      public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
      }

      public boolean onDoubleTap(MotionEvent e) {
        // The URL is stored before its download finishes, so a double tap during loading passes
        // the URL rather than a file path.
        Bundle mBundle = new Bundle();
        mBundle.putString("cur_image", strCurrImagePath);
        Intent mIntent = new Intent(DetailAlbumView.this,
            ImageLgView.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        return false;
      }
    });

    myHandler = new MyHandler();

    Bundle mBundle = this.getIntent().getExtras();
    if (mBundle != null) {
      miCurIndex = mBundle.getInt("cur_index", 0);
      imgPath = mBundle.getString("cur_imgdir");
      currnetSpotId = mBundle.getInt("cur_name");
      list = mBundle.getStringArrayList("cur_list");
      // Fixed at creation; later bounds checks compare the index against this count.
      miTotalNum = list.size();
    }

    tvTitle = (TextView) this.findViewById(R.id.brief_title);
    tvTitle.setText(this.getString(R.string.image_subtile) + "--" + currnetSpotId);

    tvIndiceInfo = (TextView) this.findViewById(R.id.tv_countinfo);
    ivLargeImage = (ImageView) this.findViewById(R.id.iv_brief_image);

    // 设置imageview的动画
    Animation hyperAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
    ivLargeImage.startAnimation(hyperAnimation);
    // Shows a one-based position, e.g. index 0 in a list of 5 displays "1/5".
    tvIndiceInfo.setText(miCurIndex + 1 + "/" + miTotalNum);

    // Keeps an out-of-range index from the extras away from list.get.
    if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
      setImage();
    }
    ivLargeImage.setOnTouchListener(this);

    btnPrev = (ImageButton) this.findViewById(R.id.btn_prev);
    btnPrev.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onPrevImage();
      }
    });
    btnNext = (ImageButton) this.findViewById(R.id.btn_next);
    btnNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onNextImage();
      }
    });
    this.onUpdateView();
  }

  public boolean onTouch(View v, MotionEvent event) {
    // onDown returns true, so the detector keeps receiving the gesture stream and can report
    // onFling.
    return mGestureDetector.onTouchEvent(event);
  }

  protected void onPrevImage() {
    // Decrement then clamp at 0, so Prev on the first image reloads that same image.
    miCurIndex--;
    if (miCurIndex < 0) {
      miCurIndex = 0;
    }
    if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
      setImage();
    }
    onUpdateView();
  }

  protected void onNextImage() {
    miCurIndex++;
    // Clamped to the last index, e.g. with 3 names, index 2 becomes 3 and then 2 again, and the
    // image is reloaded.
    if (miCurIndex >= list.size()) {
      miCurIndex = list.size() - 1;
    }

    if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
      setImage();
    }
    onUpdateView();
  }

  protected void setImage() {
    String strTmp = imgPath + list.get(miCurIndex);
    if (FileUtil.fileExist(strTmp)) {
      strCurrImagePath = strTmp;
      Bitmap bmp = OtherUtil
          .getBitmapFromLargeWidth(imgPath + list.get(miCurIndex), DefinitionAdv.getScreenWidth());
      ivLargeImage.setImageBitmap(bmp);
    } else {
      // not stored locally: load it from the server
      String strURl = DefinitionAdv.getImageDownloadUrl((String) list.get(miCurIndex), 1);
      strCurrImagePath = strURl;
      ImageAsynTask task = new ImageAsynTask(strURl);
      task.execute();
    }
    tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
  }

  protected void onUpdateView() {
    tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);

    // Index 0 hides Prev, and also hides Next when the list holds at most one name. The last index
    // hides Next, and any index in between shows both buttons.
    if (miCurIndex <= 0) {
      if (list.size() <= 1) {
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
      } else {
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
      }
    } else {
      if (miCurIndex >= list.size() - 1) {
        btnNext.setVisibility(View.GONE);
        btnPrev.setVisibility(View.VISIBLE);
      } else {
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
      }
    }
  }

  public class SlideGesture implements GestureDetector.OnGestureListener {
    private static final int SLIDE_MIN_DISTANCE = 30;
    private static final int SLIDE_THRESHOLD_VELOCITY = 50;

    public boolean onDown(MotionEvent e) {
      return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocitY) {
      // A leftward fling means next. The start x minus the end x must exceed 30 and the horizontal
      // speed must exceed 50, e.g. 200 to 150 gives 50 and passes.
      if (e1.getX() - e2.getX() > SLIDE_MIN_DISTANCE
          && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
        // Posts a message instead of stepping directly; the handler was created in onCreate, so
        // the step runs later on the main thread.
        myHandler.sendEmptyMessage(MyHandler.NEXT_IMG);
      }
      // right slide img
      else if (e2.getX() - e1.getX() > SLIDE_MIN_DISTANCE
          && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
        myHandler.sendEmptyMessage(MyHandler.PREV_IMG);
      }
      return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
      return true;
    }
  }

  public class MyHandler extends Handler {
    public static final int PREV_IMG = 1;
    public static final int NEXT_IMG = 2;

    @Override
    public void handleMessage(Message msg) {
      // Drops queued navigation once the activity is finishing.
      if (!isFinishing()) {
        switch (msg.what) {
          case NEXT_IMG:
            onNextImage();
            break;
          case PREV_IMG:
            onPrevImage();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * A blocking network read meant for the background thread. It returns null when opening or
   * reading the URL throws IOException.
   */
  public static Drawable loadImage(final String url) {
    Drawable drawable = null;
    Log.e("test", "loadImage:" + url);
    try {
      drawable = Drawable.createFromStream(new URL(url).openStream(), "");
    } catch (IOException e) {

      e.printStackTrace();
    }
    return drawable;
  }

  /**
   * Each call to setImage for a name that is not stored locally creates one task, and each task is
   * executed once.
   */
  private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {
    private String url;

    public ImageAsynTask(String strurl) {
      url = strurl;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
      return loadImage(url);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shown before the background download and dismissed in onPostExecute.
      progressDialog.show();
    }

    @Override
    protected void onPostExecute(Drawable result) {
      super.onPostExecute(result);
      progressDialog.dismiss();
      // A null result from a failed download leaves the view with no image.
      ivLargeImage.setImageDrawable(result);
    }

  }
}
