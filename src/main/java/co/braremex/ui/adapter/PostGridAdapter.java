/*
 * Shows posts as square cells in three columns, each with a title strip holding the poster's
 * account name and avatar. A new row view is sized from the screen width once, when it is
 * inflated. Every bind then loads the post thumbnail and avatar, sets the coin badge from showCoin
 * and the item's coin, and shows at most one of the album, picture or video badges, chosen by the
 * reference. Tapping the title strip opens the poster's profile. getView also advances a page
 * counter and reports the next page number to a GridPageListener.
 */
package co.braremex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.FollowPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.holders.PostHolder;
import co.braremex.ui.items.PostItem;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class PostGridAdapter extends ArrayAdapter<PostItem> {

    /**
     * Thumbnail options: a background_empty placeholder while loading and on empty or failed URLs,
     * caching in memory and on disk, EXIF orientation applied, and two-byte RGB_565 bitmaps.
     */
    private DisplayImageOptions bridgeOptions;
    private int layoutId;
    private List<PostItem> items;
    private PostGridAdapter.GridPageListener pageListener;
    private int pageCount;
    /**
     * When false, the coin icon and text are hidden in every cell, whatever the price.
     */
    private boolean showCoin;
    /**
     * Used to start ProfileDetailActivity and cast to Activity for the transition, so it must be
     * an Activity.
     */
    private Context context;
    private LayoutInflater inflater;

    public void setPageListener(PostGridAdapter.GridPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public PostGridAdapter(Context context, int layoutId, List<PostItem> objects, boolean showCoin) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
        this.items = objects;
        this.context = context;
        this.showCoin = showCoin;
        this.inflater = LayoutInflater.from(context);
        this.bridgeOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.background_empty).showImageForEmptyUri(R.color.background_empty).showImageOnFail(R.color.background_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderInitializer.initImageLoader(context);
        this.pageCount = 1;
    }

    /**
     * Returns the position as the id, so ids follow positions rather than posts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostHolder holder;

        // Cell sizes are set only when a view is inflated. Recycled views keep the size they were
        // given, which holds while the screen width stays the same.
        if (convertView == null) {
            convertView = this.inflater.inflate(layoutId, parent, false);
            holder = new PostHolder();
            assert convertView != null;

            holder.postImage = (ImageView) convertView.findViewById(R.id.item_profile_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
            holder.pictureIcon = (ImageView) convertView.findViewById(R.id.picture_img);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_img);
            holder.coinText = (TextView) convertView.findViewById(R.id.coin_txt);
            holder.coinIcon = (ImageView) convertView.findViewById(R.id.coin_icon);

            holder.listItem = (RelativeLayout) convertView.findViewById(R.id.list_item);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
            holder.profileIcon = (BridgeImgView) convertView.findViewById(R.id.item_profile_icon);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.gallery_img);


            // The dip values are converted to pixels and truncated to whole pixels by the int
            // cast.
            int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, BridgeApplication.getInstance().getResources().getDisplayMetrics());

            int spaceInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, BridgeApplication.getInstance().getResources().getDisplayMetrics());
            // Three columns share the screen width minus 3dp of spacing. Each cell is a square
            // image plus a 31dp title strip. For example, on a 1080px screen at density 3,
            // spaceInPx is 9, gridWidth is (1080 - 9) / 3 = 357, titleHeight is 93, and the cell
            // is 357 x 450.
            int gridWidth = (ImageUtils.getScreenWidth() - spaceInPx) / 3;
            // AbsListView.LayoutParams is the type the grid expects for its direct children.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    new ViewGroup.LayoutParams(gridWidth,
                            gridWidth + (titleHeight)));
            holder.listItem.setLayoutParams(params);


            // The image area is a gridWidth square, which leaves the titleHeight strip below it
            // for the title.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(gridWidth, gridWidth));
            holder.imageLayout.setLayoutParams(imageParams);
            convertView.setTag(holder);
        } else {
            holder = (PostHolder) convertView.getTag();
        }

        // The position is looked up in items when the tap happens, so the profile opened belongs
        // to whatever post is at that position then.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ProfileDetailActivity.class).putExtra("account", items.get(position).account).putExtra("user_id", items.get(position).userId));
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        String coin = items.get(position).coin;
        boolean isFree = false;
        // Only the exact string "0" counts as free. For example, "0" hides the badge, "15" shows
        // 15, and a null or empty coin shows the icon with no text.
        if (!StringUtils.isEmpty(coin) && coin.equals("0")) {
            isFree = true;
        }

        if (showCoin) {
            if (isFree) {
                holder.coinIcon.setVisibility(View.INVISIBLE);
                holder.coinText.setVisibility(View.INVISIBLE);
            } else {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.coinText.setVisibility(View.VISIBLE);
                holder.coinText.setText(coin);
            }
        } else {
            holder.coinIcon.setVisibility(View.INVISIBLE);
            holder.coinText.setVisibility(View.INVISIBLE);
        }
        // The stored icon path is expanded to a full URL. The false flag tells ImageViewAware not
        // to measure the view's actual size.
        String url = AppUtils.getFullImageUrl(items.get(position).postIcon);
        ImageViewAware imageViewAware = new ImageViewAware(holder.postImage, false);
        ImageLoader.getInstance().displayImage(url, imageViewAware, bridgeOptions);

        String image = items.get(position).image;

        // An empty avatar URL shows the bundled ic_profile bitmap. Otherwise the URL is loaded as
        // stored.
        if (ImageUtils.isEmptyUrl(image)) {
            holder.profileIcon.setPendingBitmap(BitmapFactory.decodeResource(BridgeApplication.getInstance().getResources(), R.drawable.ic_profile), 2);
        } else {
            holder.profileIcon.loadWithRadius(image, BridgeApplication.getInstance().getImageLoader(), 4);
        }

        String reference = items.get(position).reference;

        // An empty or unknown reference shows no badge.
        holder.pictureIcon.setVisibility(View.INVISIBLE);
        holder.videoIcon.setVisibility(View.INVISIBLE);
        holder.galleryIcon.setVisibility(View.INVISIBLE);
        // The reference is compared against the FollowPostsModel constants, and the matching
        // branch leaves exactly one badge visible.
        if (!StringUtils.isEmpty(reference)) {

            if (FollowPostsModel.REF_ALBUM.equals(reference)) {
                holder.pictureIcon.setVisibility(View.INVISIBLE);
                holder.videoIcon.setVisibility(View.INVISIBLE);
                holder.galleryIcon.setVisibility(View.VISIBLE);
            } else if (FollowPostsModel.REF_PICTURE.equals(reference)) {
                holder.pictureIcon.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.INVISIBLE);
                holder.galleryIcon.setVisibility(View.INVISIBLE);
            } else if (FollowPostsModel.REF_VIDEO.equals(reference)) {
                holder.pictureIcon.setVisibility(View.INVISIBLE);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.galleryIcon.setVisibility(View.INVISIBLE);
            }
        }
        // The account name is set on every bind, so a recycled cell shows the current poster.
        holder.nameText.setText(items.get(position).account);

        // A list shorter than one page restarts paging from 1; a full one keeps its count, so the
        // next page is asked for once.
        if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
            pageCount = 1;
        }

        // Reaching position pageCount * DEFAULT_PAGE_SIZE - 1 raises pageCount and reports it to
        // the listener. For example, with a page size of 20 on page 1, this happens at position
        // 19.
        if (((pageCount * AppUtils.DEFAULT_PAGE_SIZE) - 1) == position) {
            pageCount++;

            if (pageListener != null) {
                pageListener.onPageCountChanged(pageCount);
            }
        }
        return convertView;
    }

    /**
     * Receives the next one-based page number; it is first reported with 2 when the last row of
     * page 1 is bound.
     */
    public interface GridPageListener {
        void onPageCountChanged(int count);
    }
}
