/*
 * Binds each ProfilePostItem to a square grid cell: the thumbnail is loaded through the shared
 * Universal Image Loader, and the price row, credit text and ref badge are set from the item's
 * fields. Cells are inflated once and recycled through a ProfilePostHolder kept in the view's tag,
 * so every bind sets each view's state again. Paging is driven from getView itself: pageCount
 * tracks how many pages the list holds, and reaching the last position of that span asks the
 * listener for the next page. New items have to go into the same list passed to the constructor,
 * because getView reads that list directly.
 */
package co.braremex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.FollowPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.holders.ProfilePostHolder;
import co.braremex.ui.items.ProfilePostItem;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Grid adapter for square post thumbnails. Each cell shows a price label, a credit text and a
 * badge for the post's ref type. It asks a PageListener for more items when the last cell of each
 * page is shown.
 */
public class ProfilePostGridAdapter extends ArrayAdapter<ProfilePostItem> {

    /**
     * Pages counted so far, starting at 1. The next page boundary is at position DEFAULT_PAGE_SIZE
     * * pageCount - 1.
     */
    private int pageCount;
    /**
     * May stay null. A page boundary then still advances pageCount, but no request is made.
     */
    private PageListener listener;
    private int itemLayoutId;
    private List<ProfilePostItem> items;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    /**
     * Fixed at construction. When false, the credit area is hidden in every cell.
     */
    private boolean showCredit;

    /**
     * Receives the 1-based number of the page to load next.
     */
    public interface PageListener {
        public void onPageChanged(int page);
    }

    public void setOnPageListener(PageListener pageListener) {
        this.listener = pageListener;
    }

    /**
     * ArrayAdapter keeps this same list, so getCount() and items.get(position) in getView read the
     * same data.
     */
    public ProfilePostGridAdapter(Context context, int itemLayoutId, List<ProfilePostItem> items, boolean showCredit) {
        super(context, itemLayoutId, items);

        this.itemLayoutId = itemLayoutId;
        this.items = items;
        this.showCredit = showCredit;

        // get image options
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // One option set is shared by every cell. RGB_565 stores 2 bytes per pixel instead of 4
        // and drops alpha, which halves thumbnail memory.
        imageOptions = builder
                .showImageOnLoading(R.color.background_empty)
                .showImageForEmptyUri(R.color.background_empty)
                .showImageOnFail(R.color.background_empty)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The shared ImageLoader must be set up before getView calls displayImage.
        ImageLoaderInitializer.initImageLoader(context);

        // Page 1 is the list passed in, so the first request the listener gets is for page 2.
        pageCount = 1;

        // Kept so getView does not look up the inflater for every new cell.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ProfilePostHolder holder;

        // A null convertView means the grid has no cell to recycle, so a new one is inflated and
        // its views are looked up once.
        if (convertView == null) {
            // inflate item layout
            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new ProfilePostHolder();

            assert convertView != null;

            holder.postImage = (ImageView) convertView
                    .findViewById(R.id.item_profile_image);
            holder.pictureIcon = (ImageView) convertView
                    .findViewById(R.id.picture_img);
            holder.videoIcon = (ImageView) convertView
                    .findViewById(R.id.video_img);
            holder.coinText = (TextView) convertView
                    .findViewById(R.id.coin_txt);
            holder.creditText = (TextView) convertView
                    .findViewById(R.id.credit_txt);
            holder.priceLayout = (LinearLayout) convertView
                    .findViewById(R.id.price_layout);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.list_item);
            holder.creditLayout = (RelativeLayout) convertView
                    .findViewById(R.id.credit_layout);
            holder.imageLayout = (RelativeLayout) convertView
                    .findViewById(R.id.img_layout);

            holder.galleryIcon = (ImageView) convertView
                    .findViewById(R.id.gallery_img);

            // Sizing runs only when a cell is inflated, and recycled cells keep their size. Three
            // cells share the screen width minus 3dp, truncated. For example, a 1080 px screen at
            // density 3 gives (1080 - 9) / 3 = 357 px per side.
            int space = 3;
            Resources r = BridgeApplication.getInstance().getResources();
            // Converts the 3dp gap into pixels for the current screen density. The cast truncates,
            // so 3dp at density 2.625 gives 7 px, not 7.875.
            int spaceInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, r.getDisplayMetrics());
            int itemWidth = (ImageUtils.getScreenWidth() - spaceInPx) / 3;

            // The cell and its image box are both itemWidth square.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    new ViewGroup.LayoutParams(itemWidth, itemWidth));

            holder.itemLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(itemWidth, itemWidth));

            // The params type must match the image box's parent layout. These assume a
            // RelativeLayout parent.
            holder.imageLayout.setLayoutParams(imageParams);

            // store view holder
            convertView.setTag(holder);
        } else {
            // A recycled cell brings back its holder from the tag, with the size and views of its
            // earlier use.
            holder = (ProfilePostHolder) convertView.getTag();
        }

        // showCredit is fixed for the adapter's life, so recycled cells always end up in the same
        // state even without a VISIBLE branch.
        if (!showCredit) {
            holder.creditLayout.setVisibility(View.INVISIBLE);
        }

        // position comes from the grid and indexes the same list that ArrayAdapter counts.
        ProfilePostItem item = items.get(position);

        String coin = item.coin;
        // Only an empty coin or the exact string "0" counts as free. A value like "0.0" still
        // shows a price.
        boolean isFree = StringUtils.isEmpty(coin) || coin.equals("0");

        // item.image goes through AppUtils.getFullImageUrl before loading, as in BridgeImgView.
        String imgUrl = AppUtils.getFullImageUrl(item.image);

        // false tells the loader not to measure the view's actual size, so the decode size comes
        // from its layout params and limits instead.
        ImageViewAware imageViewAware = new ImageViewAware(holder.postImage, false);
        // Loading into a recycled cell's ImageView replaces that view's earlier task, so an old
        // thumbnail does not land in the new position.
        ImageLoader.getInstance().displayImage(imgUrl, imageViewAware, imageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                    }
                });

        // All three badges are hidden first below, because a recycled cell still shows its
        // previous item's badge.
        String ref = item.ref;

        // This match is case-sensitive. An empty or unmatched ref shows none of the three badges.
        holder.videoIcon.setVisibility(View.INVISIBLE);
        holder.galleryIcon.setVisibility(View.INVISIBLE);
        holder.pictureIcon.setVisibility(View.INVISIBLE);
        if (!StringUtils.isEmpty(ref)) {

            // For example, a ref equal to REF_ALBUM shows only the gallery icon. Each branch
            // repeats the hiding above and differs only in the one icon made visible.
            if (FollowPostsModel.REF_ALBUM.equals(ref)) {
                holder.videoIcon.setVisibility(View.INVISIBLE);
                holder.galleryIcon.setVisibility(View.VISIBLE);
                holder.pictureIcon.setVisibility(View.INVISIBLE);

            } else if (FollowPostsModel.REF_PICTURE.equals(ref)) {
                holder.videoIcon.setVisibility(View.INVISIBLE);
                holder.galleryIcon.setVisibility(View.INVISIBLE);
                holder.pictureIcon.setVisibility(View.VISIBLE);

            } else if (FollowPostsModel.REF_VIDEO.equals(ref)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.galleryIcon.setVisibility(View.INVISIBLE);
                holder.pictureIcon.setVisibility(View.INVISIBLE);

            }
        }

        // A free item removes the price row entirely with GONE. A priced one shows the raw coin
        // string, for example "25".
        if (isFree) {
            holder.priceLayout.setVisibility(View.GONE);
        } else {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.coinText.setText(item.coin);
        }

        // The credit text is set in every case. With showCredit false it just sits in the hidden
        // area.
        holder.creditText.setText(item.credit);


        // A list shorter than one page restarts paging from 1; a full one keeps its count, so the
        // next page is asked for once.
        if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
            // For example, with a page size of 10 and 7 items, pageCount returns to 1 on every
            // bind.
            pageCount = 1;
        }

        // request the next page once the last item of the current page is shown
        if (AppUtils.DEFAULT_PAGE_SIZE * pageCount - 1 == position) {

            // With a page size of 10, the request fires at position 9 with page 2, then at
            // position 19 with page 3. pageCount rises before the call, so the listener gets the
            // page to load and an earlier boundary does not fire again.
            pageCount++;

            if (listener != null) {
                // The listener is called on the thread that runs getView, in the middle of binding
                // this cell.
                listener.onPageChanged(pageCount);
            }
        }

        return convertView;
    }
}
