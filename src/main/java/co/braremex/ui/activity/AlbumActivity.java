/*
 * Lets the user pick one image from the device's media store, preview it and open it in the Adobe
 * image editor. The edited result is then either uploaded as the profile image or passed to the
 * content upload screen. onCreate reads every image path into an array, newest first. The grid
 * adapter, the preview and the check button all index that array by position, and a single
 * selection is tracked through checkedStates, selectedPosition and the adapter's last position.
 * The check button scales the chosen image into a fixed temp JPEG before launching the editor, and
 * also crops it outside profile mode. Profile uploads finish through bus events, so the activity
 * registers with the bus in onCreate and unregisters in onDestroy.
 */
package co.braremex.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.bus.EventBus;
import co.braremex.api.MultipartUploader;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.event.RefreshProfileImgEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.MediaUtil;
import co.braremex.tool.StoragePaths;
import co.braremex.ui.tools.ImageLoaderInitializer;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device album activity
 */
public class AlbumActivity extends CommonActivity {
  private static final String TAG = AlbumActivity.class.getSimpleName();
  /**
   * ImageLoaderInitializer.initImageLoader runs in onCreate before the adapter is created and
   * starts calling displayImage on this instance.
   */
  private ImageLoader imageLoader = ImageLoader.getInstance();

  private GridView galleryGrid;
  private TextView pictureButton;
  private TextView videoButton;
  private ImageView gradationView;
  private TextView noPictureText;
  private ImageView previewImage;

  /**
   * Row count of the media query; the grid's item count and both arrays are sized from it.
   */
  private int imageCount;
  /**
   * Index into imagePaths of the image the check button sends to the editor; 0 matches the first
   * cell, which the adapter checks by default.
   */
  private int selectedPosition = 0;
  /**
   * Image file paths in reverse query order, so index 0 holds the row with the highest _ID.
   */
  private String[] imagePaths;
  /**
   * Parallel to imagePaths; all entries start false and the click handler clears the previous
   * entry whenever it sets a new one, so at most one is true.
   */
  private boolean[] checkedStates;
  /**
   * Display width in pixels, read before the layout is set; each grid cell is a quarter of it.
   */
  private int screenWidth;
  /**
   * Media query cursor, kept for the activity's life and closed in onDestroy.
   */
  private Cursor cursor;

  private ImageGridAdapter adapter;
  /**
   * Makes the default check on position 0 apply once, not every time cell 0 is rebound.
   */
  private boolean firstSelected;
  private Context context;
  /**
   * Read from the is_profile extra; chooses profile upload over content upload, skips the crop
   * step, hides the video button and is forwarded to PictureActivity.
   */
  private boolean isProfile;
  /**
   * Created only for profile uploads; each bus handler dismisses it only if it exists.
   */
  private ProgressDialog progressDialog;

  /**
   * Edited image URI from the editor result; read by the upload thread and by
   * onUploadCompleteEvent.
   */
  private Uri resultUri;
  /**
   * Set by scaleBitmap from the image it last scaled and read by cropBitmap right after.
   */
  private boolean isPortrait;
  /**
   * Temp JPEG written by saveCroppedImage and handed to the editor; every pick overwrites the same
   * file.
   */
  private File tempFile;
  private String tempPath;

  /**
   * Grid item view holder
   */
  class GridViewHolder {
    /**
     * Filled once when a cell view is inflated, then fetched back through the view's tag when that
     * view is recycled.
     */
    ImageView thumbImage;
    ImageView thumbBackground;
    ImageView checkImage;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the adapter is created, because getView sizes every cell from screenWidth.
    initScreenWidth();
    setContentView(R.layout.activity_album);

    setActionBarTitle(getString(R.string.camera_album));
    setShadowVisible(false);

    context = this;
    isProfile = getIntent().getBooleanExtra("is_profile", false);
    addActionBarCheckButton(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty album has no picture to edit.
        if (imagePaths.length == 0) {
          return;
        }
        if (AppUtils.isNetworkAvailable()) {
          // Runs synchronously, so tempFile holds the scaled image before its URI is taken below.
          saveCroppedImage(selectedPosition);

          Uri uri = Uri.fromFile(tempFile);
          Intent intent = new AdobeImageIntent.Builder(AlbumActivity.this)
            .withPreviewSize(2000)
            .setData(uri)
            .build();

          // Request code 1 is the only case onActivityResult handles.
          startActivityForResult(intent, 1);
        } else {
          DialogUtils.showNoInternetDialog(context);
        }
      }
    });

    ImageLoaderInitializer.initImageLoader(this);
    // Fills imagePaths and checkedStates; it has to come before the adapter and the emptiness
    // check below, which both read them.
    loadImages();

    galleryGrid = (GridView) findViewById(R.id.gridview);
    adapter = new ImageGridAdapter();
    galleryGrid.setAdapter(adapter);

    gradationView = (ImageView) findViewById(R.id.gradation);
    noPictureText = (TextView) findViewById(R.id.no_picture_txt);

    previewImage = (ImageView) findViewById(R.id.preview);
    // The preview starts on index 0, the newest image, matching the adapter's default selection;
    // with no images the grid is hidden and a placeholder is shown instead.
    if (imagePaths.length != 0) {
      Bitmap rotatedBitmap = MediaUtil.rotateBitmap(
        BitmapFactory.decodeFile(imagePaths[0]),
        imagePaths[0]);
      previewImage.setImageBitmap(rotatedBitmap);
    } else {
      galleryGrid.setVisibility(View.GONE);
      gradationView.setVisibility(View.GONE);
      noPictureText.setVisibility(View.VISIBLE);
      previewImage.setScaleType(ImageView.ScaleType.CENTER);
      previewImage.setImageResource(R.drawable.ic_home_no_posts);
    }

    pictureButton = (TextView) findViewById(R.id.picture);
    videoButton = (TextView) findViewById(R.id.video);

    pictureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Switches to the camera screen, passing is_profile only when it is set, and finishes so
        // the album does not stay on the back stack.
        if (isProfile) {
          startActivity(new Intent(context, PictureActivity.class)
              .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
              .putExtra("is_profile", true)
          );
        } else {
          startActivity(new Intent(context, PictureActivity.class)
              .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
          );
        }
        finish();
      }
    });

    // Profile mode offers pictures only, so the video entry is hidden rather than wired.
    if (isProfile) {
      videoButton.setVisibility(View.GONE);
    } else {
      videoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(AlbumActivity.this, VideoActivity.class)
              .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
          );

          finish();
        }
      });
    }

    // Registered last, after the views the handlers touch exist; paired with unregister in
    // onDestroy.
    EventBus.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    cursor.close();
    EventBus.unregister(this);
  }

  /**
   * Shows the check icon for a selected cell and a transparent background otherwise.
   */
  private void setCheckBackground(ImageView view, boolean isChecked) {
    if (isChecked) {
      view.setBackgroundResource(R.drawable.ic_photo_check);
    } else {
      view.setBackgroundResource(android.R.color.transparent);
    }
  }

  private void initScreenWidth() {
    WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
    Display display = wm.getDefaultDisplay();

    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    // Width in pixels, for example 1080, which gives 270-pixel cells in getView.
    screenWidth = metrics.widthPixels;
  }

  private void loadImages() {
    final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
    final String orderBy = MediaStore.Images.Media._ID;
    // Fetches the path and _ID of every external image, in ascending _ID order.
    cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
    int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

    imageCount = cursor.getCount();

    imagePaths = new String[imageCount];
    checkedStates = new boolean[imageCount];

    // newest images first
    for (int i = 0; i < imageCount; i++) {
      cursor.moveToPosition(i);

      cursor.getInt(idColumnIndex);
      int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      // Fills the array from the end: with 3 rows, row 0 goes to index 2 and row 2 to index 0, so
      // the highest _ID lands first.
      imagePaths[imageCount - i - 1] = cursor.getString(dataColumnIndex);
    }
  }

  private void saveCroppedImage(int position) {
    FileOutputStream out = null;
    try {
      // The path is the same on every call, so each selection replaces the previous temp file.
      tempPath = StoragePaths.APP_DIR + File.separator + "temp_image.jpg";

      tempFile = new File(tempPath);
      File parentDir = tempFile.getParentFile();
      if (parentDir != null) {
        // Creates the app directory on first use, before FileOutputStream opens a file inside it.
        parentDir.mkdirs();
      }

      out = new FileOutputStream(tempFile);
      // Profile images are only rotated and scaled; other images are also cropped to the
      // orientation scaleBitmap detects.
      if (isProfile) {
        scaleBitmap(
          MediaUtil.rotateBitmap(
            BitmapFactory.decodeFile(imagePaths[position], MediaUtil.getDecodeOptions()),
            imagePaths[position]))
          .compress(Bitmap.CompressFormat.JPEG, 100, out);
      } else {
        // Java evaluates arguments left to right, so scaleBitmap sets isPortrait before cropBitmap
        // receives its value.
        MediaUtil.cropBitmap(this,
          scaleBitmap(
            MediaUtil.rotateBitmap(
              BitmapFactory.decodeFile(imagePaths[position], MediaUtil.getDecodeOptions()),
              imagePaths[position])),
          isPortrait)
          .compress(Bitmap.CompressFormat.JPEG, 100, out);
      }

      // Closed here on success; closeQuietly in finally covers the exception paths.
      out.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Resizes so the longer side becomes 1280 pixels and keeps the aspect ratio, recording the
   * orientation in isPortrait. For example, 4000x3000 gives rate 1.333 and becomes 1280x960, while
   * 3000x4000 gives rate 0.75 and becomes 960x1280. A square image takes the portrait branch and
   * becomes 1280x1280, and images smaller than 1280 are enlarged the same way.
   */
  public Bitmap scaleBitmap(Bitmap bm) {
    int width = bm.getWidth();
    int height = bm.getHeight();
    int newWidth;
    int newHeight;

    float rate = (float) width / height;
    if (width > height) {
      // Landscape
      isPortrait = false;
      newWidth = 1280;
      newHeight = (int) (newWidth / rate);
    } else {
      // Portrait
      isPortrait = true;
      newHeight = 1280;
      // The cast truncates toward zero, so a fractional width is rounded down.
      newWidth = (int) (1280 * rate);
    }

    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;

    // create matrix for the manipulation
    Matrix matrix = new Matrix();

    // resize the bit map
    matrix.preScale(scaleWidth, scaleHeight);
    // Filtering is on for a smoother resize; the new bitmap is about newWidth by newHeight.
    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          // Adds the temp JPEG written before the editor launch to the media store.
          File tmpFile = new File(tempPath);
          MediaUtil.updateMediaStore(getContentResolver(), tmpFile);

          // The editor's output file; both branches below use only its path.
          resultUri = data.getData();
          if (isProfile) {
            progressDialog = DialogUtils.showProgressDialog(context,
              getString(R.string.loading));

            // The upload runs off the UI thread. The dialog is dismissed and the activity finished
            // by the UploadCompleteEvent or RefreshProfileImgEvent handler.
            Thread uploadThread = new Thread(new Runnable() {
              @Override
              public void run() {
                MultipartUploader.uploadUserImage(resultUri.getPath());
              }
            });
            uploadThread.start();
          } else {
            Intent intent = new Intent(AlbumActivity.this, ContentUploadActivity.class);
            // The edited file's path is sent as both the image and the thumbnail, tagged with type
            // album.
            intent.putExtra("img_url", resultUri.getPath());
            intent.putExtra("thumb_url", resultUri.getPath());
            intent.putExtra("type", "album");

            startActivity(intent);
            finish();
          }
          break;
      }
    }
  }

  @Subscribe
  public void onUploadCompleteEvent(UploadCompleteEvent event) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Relies on resultUri having been set in onActivityResult before the upload began; the edited
    // file is added to the media store before the screen closes.
    File tmpFile = new File(resultUri.getPath());
    MediaUtil.updateMediaStore(getContentResolver(), tmpFile);

    finish();
  }

  @Subscribe
  public void onRefreshProfileImgEvent(RefreshProfileImgEvent event) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Closes without the media store update that onUploadCompleteEvent performs.
    finish();
  }

  @Subscribe
  public void onNoInternetCheck(NoInternetCheckEvent event) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // The activity stays open, so the user can pick and edit again.
    DialogUtils.showNoInternetDialog(context);
  }

  /**
   * Album image grid adapter
   */
  public class ImageGridAdapter extends BaseAdapter {
    /**
     * The inflater and display options are built once per adapter and shared by every cell.
     */
    private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Thumbnails show a placeholder while loading, are cached in memory and on disk, follow EXIF
     * orientation and decode as RGB_565 to save memory.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.ic_noimage)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .considerExifParams(true)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();

    /**
     * Position and holder of the currently checked cell, kept so the click handler can clear it
     * when another cell is chosen.
     */
    private int lastPosition;
    private GridViewHolder holder;

    @Override
    public int getCount() {
      return imageCount;
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself rather than a path.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final GridViewHolder viewHolder;

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_gallery, parent, false);
        viewHolder = new GridViewHolder();
        viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
        // Cells are a quarter of the screen width, for example 270 px at 1080; the background is
        // inset by 1 dp.
        viewHolder.thumbImage.getLayoutParams().width = screenWidth / 4;
        viewHolder.thumbImage.getLayoutParams().height = screenWidth / 4;

        viewHolder.thumbBackground = (ImageView) convertView.findViewById(R.id.thumbBackground);
        viewHolder.thumbBackground.getLayoutParams().width = (screenWidth / 4) - AppUtils.dpToPixels(1);
        viewHolder.thumbBackground.getLayoutParams().height = (screenWidth / 4) - AppUtils.dpToPixels(1);
        viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (GridViewHolder) convertView.getTag();
      }

      // first image selected default
      if (position == 0 && !firstSelected) {
        // Setting the flag here keeps later rebinds of cell 0 from re-checking it after the user
        // has moved the selection.
        firstSelected = true;

        checkedStates[position] = true;

        holder = viewHolder;
        lastPosition = 0;
      }

      // Rebinding from checkedStates keeps a recycled view from showing the check of the position
      // it held before.
      setCheckBackground(viewHolder.checkImage, checkedStates[position]);
      viewHolder.thumbBackground.setPressed(checkedStates[position]);
      // A new listener is bound on each getView call so it captures this position and this holder.
      viewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppUtils.logDebug(TAG, "current position: " + position);
          AppUtils.logDebug(TAG, "current position: " + imagePaths[position]);
          AppUtils.logDebug(TAG, "previous position: " + lastPosition);

          // At or below JELLY_BEAN_MR2, the preview decodes as RGB_565 to halve its pixel memory.
          if (AppUtils.isSdkAbove(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            Bitmap rotatedBitmap = MediaUtil.rotateBitmap(
              BitmapFactory.decodeFile(imagePaths[position]),
              imagePaths[position]);
            previewImage.setImageBitmap(rotatedBitmap);
          } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap rotatedBitmap = MediaUtil.rotateBitmap(
              BitmapFactory.decodeFile(imagePaths[position], options),
              imagePaths[position]);
            previewImage.setImageBitmap(rotatedBitmap);
          }

          // Marks the new selection first, then clears the old one only if it differs, so clicking
          // the already checked cell leaves it checked.
          checkedStates[position] = true;
          setCheckBackground(viewHolder.checkImage, checkedStates[position]);
          viewHolder.thumbBackground.setPressed(checkedStates[position]);

          selectedPosition = position;
          if (lastPosition != position) {
            checkedStates[lastPosition] = false;
            // The view of the last selection may have been recycled for this cell.
            if (holder != viewHolder) {
              setCheckBackground(holder.checkImage, checkedStates[lastPosition]);
              holder.thumbBackground.setPressed(checkedStates[lastPosition]);
            }

            holder = viewHolder;
            lastPosition = position;
          }
        }
      });

      imageLoader.displayImage("file://" + imagePaths[position], viewHolder.thumbImage, imageOptions);
      return convertView;
    }
  }
}
