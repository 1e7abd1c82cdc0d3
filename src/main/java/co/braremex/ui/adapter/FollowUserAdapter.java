/*
 * Fills each row of a user list with an avatar, the account name, an optional description, a
 * follow or following toggle, and up to three post thumbnails. Each thumbnail carries a coin count
 * and a media-type badge. getView reads the row's UserItem from the same list given to
 * ArrayAdapter and binds it through a FollowUserHolder kept in the view tag. Follow changes are
 * written back into that item, so a rebound row still shows them. The shared pageCount field
 * drives paging: binding the last row of the current page raises it, and the PageListener set
 * through setOnPageListener is told the new page number.
 */
package co.braremex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.UserActions;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.FollowPostsModel;
import co.braremex.data.model.UserListModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.holders.FollowUserHolder;
import co.braremex.ui.items.UserItem;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends ArrayAdapter<UserItem> {

    /**
     * Application singleton, used for its resources when the default avatar is decoded and for the
     * image loader handed to the avatar view.
     */
    private BridgeApplication app = BridgeApplication.getInstance();
    private LayoutInflater inflater;
    private int itemLayoutId;
    /**
     * Number of pages the list is taken to hold, starting at 1. It rises by one each time the last
     * row of page pageCount is bound, and it decides which position fires the next request.
     */
    private int pageCount;
    /**
     * Same list object the superclass gets, so changes to its items (the following flag) are seen
     * on later binds, and its size drives the paging reset.
     */
    private List<UserItem> items;
    /**
     * May stay null; a page boundary bound while it is null still raises pageCount, but no one is
     * told.
     */
    private PageListener listener;
    private DisplayImageOptions imageOptions;
    /**
     * When false, every row shows the following button whatever the user's following flag says.
     */
    private boolean showFollowButton;

    /**
     * Set this before the first page boundary is bound. A boundary passed while no listener is set
     * does not fire again, unless a short list resets the count.
     */
    public void setOnPageListener(PageListener pageListener) {
        listener = pageListener;
    }

    /**
     * The items list is kept both here and by the superclass; they are one object, so the row
     * count and the bound rows agree.
     */
    public FollowUserAdapter(Context context, int itemLayoutId,
                             List<UserItem> items, boolean showFollowButton) {

        super(context, itemLayoutId, items);

        this.itemLayoutId = itemLayoutId;
        this.items = items;
        this.showFollowButton = showFollowButton;

        inflater = LayoutInflater.from(context);

        // Paging starts at the first page, so the first request fires at position
        // DEFAULT_PAGE_SIZE - 1 and asks for page 2.
        pageCount = 1;

        // Loading, missing-URL and failed thumbnails all show the empty background color. Images
        // are cached in memory and on disk, turned per their EXIF data, and decoded as RGB_565,
        // which takes two bytes per pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        imageOptions = builder
                .showImageOnLoading(R.color.background_empty)
                .showImageForEmptyUri(R.color.background_empty)
                .showImageOnFail(R.color.background_empty)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // getView displays thumbnails through ImageLoader.getInstance(), so this call runs before
        // any row is bound.
        ImageLoaderInitializer.initImageLoader(context);
    }


    /**
     * Receives the number of the page to load next, counted from 1; the first call asks for page
     * 2.
     */
    public interface PageListener {
        public void onPageChanged(int page);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row click casts this context to Activity, so the list must be hosted with an
        // Activity context. The same context starts activities and shows the dialogs.
        final Context context = parent.getContext();
        FollowUserHolder holder;

        // A new row has its views looked up once and kept in a holder stored as the view tag,
        // while a recycled row reuses that holder. Every view state set below must therefore be
        // set on every bind, or the previous user's state shows through.
        if (convertView == null) {

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new FollowUserHolder();

            assert convertView != null;

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.name_txt);
            holder.descText = (TextView) convertView
                    .findViewById(R.id.desc_txt);
            holder.profileImage = (BridgeImgView) convertView
                    .findViewById(R.id.item_profile_image);
            holder.listItem = (LinearLayout) convertView
                    .findViewById(R.id.list_item);
            holder.followButton = (RelativeLayout) convertView
                    .findViewById(R.id.btn_follow);
            holder.followingButton = (RelativeLayout) convertView
                    .findViewById(R.id.btn_following);
            holder.postRow = (LinearLayout) convertView
                    .findViewById(R.id.post_row);

            holder.postDetail1 = (ImageView)convertView.findViewById(R.id.post_detail1);
            holder.postDetail2 = (ImageView)convertView.findViewById(R.id.post_detail2);
            holder.postDetail3 = (ImageView)convertView.findViewById(R.id.post_detail3);

            holder.coinIcon1 = (ImageView)convertView.findViewById(R.id.coin_icon1);
            holder.coinIcon2 = (ImageView)convertView.findViewById(R.id.coin_icon2);
            holder.coinIcon3 = (ImageView)convertView.findViewById(R.id.coin_icon3);

            holder.coinText1 = (TextView)convertView.findViewById(R.id.coin_txt1);
            holder.coinText2 = (TextView)convertView.findViewById(R.id.coin_txt2);
            holder.coinText3 = (TextView)convertView.findViewById(R.id.coin_txt3);

            holder.videoImg1 = (ImageView)convertView.findViewById(R.id.video_img1);
            holder.videoImg2 = (ImageView)convertView.findViewById(R.id.video_img2);
            holder.videoImg3 = (ImageView)convertView.findViewById(R.id.video_img3);

            holder.pictureImg1 = (ImageView)convertView.findViewById(R.id.picture_img1);
            holder.pictureImg2 = (ImageView)convertView.findViewById(R.id.picture_img2);
            holder.pictureImg3 = (ImageView)convertView.findViewById(R.id.picture_img3);

            holder.postLayout1 = (RelativeLayout)convertView.findViewById(R.id.post_layout1);
            holder.postLayout2 = (RelativeLayout)convertView.findViewById(R.id.post_layout2);
            holder.postLayout3 = (RelativeLayout)convertView.findViewById(R.id.post_layout3);

            holder.albumImg1 = (ImageView)convertView.findViewById(R.id.album_img1);
            holder.albumImg2 = (ImageView)convertView.findViewById(R.id.album_img2);
            holder.albumImg3 = (ImageView)convertView.findViewById(R.id.album_img3);


            // Each thumbnail row is one third of the screen width tall, after 3dp of gaps is taken
            // off the width. For example, a 1080 px screen at density 3 gives a 9 px gap and (1080
            // - 9) / 3 = 357 px, with integer division dropping the remainder.
            int space = 3;
            Resources r = BridgeApplication.getInstance().getResources();
            int spaceInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, r.getDisplayMetrics());
            int itemWidth = (ImageUtils.getScreenWidth() - spaceInPx) / 3;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemWidth));

            // Set only when the row is inflated; recycled rows keep the height computed then.
            holder.postRow.setLayoutParams(params);

            convertView.setTag(holder);

        } else {
            holder = (FollowUserHolder) convertView.getTag();
        }


        // The listeners below capture this bind's position, user and holder views. They are set
        // again on every bind, so a recycled row never keeps a listener for its old user.
        final UserItem user = items.get(position);

        String profileImg = user.image;

        // A missing image URL shows the bundled profile drawable, decoded anew on each such bind.
        if (ImageUtils.isEmptyUrl(profileImg)) {
            holder.profileImage.setPendingBitmap(BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.ic_profile), 2);

        } else {
            holder.profileImage.loadWithRadius(profileImg, app.getImageLoader(), 2);
        }

        holder.nameText.setText(user.account);

        String desc = user.description;

        if (StringUtils.isEmpty(desc)) {
            // INVISIBLE rather than GONE keeps the space the description takes, so the row's
            // layout does not shift when it is empty.
            holder.descText.setVisibility(View.INVISIBLE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(desc);
        }

        // After binding, exactly one of the two buttons is visible. With showFollowButton false it
        // is always the following button, which leads to the unfollow dialog.
        if (showFollowButton) {
            if (user.following) {
                holder.followButton.setVisibility(View.GONE);
                holder.followingButton.setVisibility(View.VISIBLE);

            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followingButton.setVisibility(View.GONE);
            }
        } else {
            holder.followButton.setVisibility(View.GONE);
            holder.followingButton.setVisibility(View.VISIBLE);
        }

        // Captured for the profile intent and for the unfollow message; it holds the same value as
        // user.account.
        final String account = items.get(position).account;

        holder.listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Offline taps show a dialog instead of opening the profile. The profile screen
                // gets the account and user id under the extras "account" and "user_id", and the
                // zero transition turns off its open animation.
                if (AppUtils.isNetworkAvailable()) {
                    context.startActivity(new Intent(context, ProfileDetailActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("account", account)
                            .putExtra("user_id", user.userId));

                    ((Activity) context).overridePendingTransition(0, 0);

                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        // Held in locals so both click listeners can switch the two buttons of this row.
        final RelativeLayout followButton = holder.followButton;
        final RelativeLayout followingButton = holder.followingButton;

        followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The buttons and the item's following flag change before followUser is called,
                // without waiting for its outcome. The flag keeps the following state when the row
                // is rebound.
                if (AppUtils.isNetworkAvailable()) {

                    followingButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.INVISIBLE);

                    // The item is read again at click time by the position captured at bind time.
                    UserItem item = items.get(position);
                    item.following = true;

                    UserActions.followUser(user.userId, context);

                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        followingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable()) {

                    // The unfollow happens only once the user confirms in the dialog, whose
                    // message names the account.
                    DialogUtils.showConfirmDialog(
                            context,
                            context.getString(R.string.notice),
                            context.getString(R.string.profile_cancel_follow,
                                    account),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // As with follow, the buttons and the flag change right after
                                    // the request is made, not after its result.
                                    UserActions.unfollowUser(user.userId, context);

                                    followingButton.setVisibility(View.INVISIBLE);
                                    followButton.setVisibility(View.VISIBLE);

                                    // The dialog can be confirmed after the list has changed, so
                                    // the captured position is checked against the current size
                                    // before the item is updated.
                                    if (position < items.size()) {
                                        UserItem item = items.get(position);
                                        item.following = false;
                                    }

                                }
                            }, true, true, null);

                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        ArrayList<UserListModel.Posts> posts = user.posts;

        // A null posts list hides the whole thumbnail row. An empty list keeps the row at its
        // height but blanks all three slots.
        if (posts == null) {
            holder.postRow.setVisibility(View.GONE);

        } else {

            holder.postRow.setVisibility(View.VISIBLE);

            int postCount = posts.size();

            if (postCount > 0) {

                // Slots without a post are made INVISIBLE, so the bound ones keep their
                // third-width places. Bound slots are made VISIBLE again in the loop, since a
                // recycled row may have hidden them. For example, a row bound first with one post
                // and then with three hides slots two and three, then shows them again.
                if (postCount == 1) {
                    holder.postLayout2.setVisibility(View.INVISIBLE);
                    holder.postLayout3.setVisibility(View.INVISIBLE);
                } else if (postCount == 2){
                    holder.postLayout3.setVisibility(View.INVISIBLE);
                }

                // Only indexes 0 to 2 have a slot; any post after the third is read but not shown.
                for (int j = 0; j < postCount; j++) {

                    UserListModel.Posts postData = posts.get(j);
                    // These values are captured per post, so each thumbnail's click opens its own
                    // media.
                    final String url = AppUtils.getFullImageUrl(postData.post_icon);
                    final float coin = postData.coin;
                    final String postType = postData.post_type;
                    final String id = postData.id;
                    final String post = postData.post;
                    String ref = postData.ref;

                    if (j == 0) {
                        holder.postLayout1.setVisibility(View.VISIBLE);

                        // The false argument tells the image loader not to measure the view's
                        // actual size. With the constructor's options, the empty color shows while
                        // the image loads or when it fails.
                        ImageViewAware imageViewAware = new ImageViewAware(holder.postDetail1, false);
                        ImageLoader.getInstance().displayImage(url, imageViewAware, imageOptions);

                        holder.postDetail1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppUtils.isNetworkAvailable()) {

                                    // The coin is passed as text; "" + coin on a float gives its
                                    // decimal form, so 5 becomes "5.0".
                                    UserActions.openMedia(
                                            context,
                                            id,
                                            "" + coin,
                                            postType,
                                            false,
                                            url,
                                            post,
                                            false);
                                } else {
                                    DialogUtils.showNoInternetDialog(context);
                                }
                            }
                        });

                        // A zero coin hides both the icon and the count but keeps their space.
                        if (coin != 0) {
                            holder.coinIcon1.setVisibility(View.VISIBLE);
                            holder.coinText1.setVisibility(View.VISIBLE);
                            holder.coinText1.setText(StringUtils.formatCount(String.valueOf(coin)));
                        } else {
                            holder.coinIcon1.setVisibility(View.INVISIBLE);
                            holder.coinText1.setVisibility(View.INVISIBLE);
                        }

                        // Here ref is matched ignoring case. An empty or unmatched ref shows no
                        // badge.
                        holder.videoImg1.setVisibility(View.INVISIBLE);
                        holder.pictureImg1.setVisibility(View.INVISIBLE);
                        holder.albumImg1.setVisibility(View.INVISIBLE);
                        // Because all three badges were cleared just above, a recycled row shows
                        // no stale badge, and at most one branch below makes a badge visible.
                        if (!StringUtils.isEmpty(ref)) {

                            if (FollowPostsModel.REF_ALBUM.equalsIgnoreCase(ref)) {
                                holder.videoImg1.setVisibility(View.INVISIBLE);
                                holder.pictureImg1.setVisibility(View.INVISIBLE);
                                holder.albumImg1.setVisibility(View.VISIBLE);

                            } else if (FollowPostsModel.REF_PICTURE.equalsIgnoreCase(ref)) {
                                holder.videoImg1.setVisibility(View.INVISIBLE);
                                holder.pictureImg1.setVisibility(View.VISIBLE);
                                holder.albumImg1.setVisibility(View.INVISIBLE);

                            } else if (FollowPostsModel.REF_VIDEO.equalsIgnoreCase(ref)) {
                                holder.videoImg1.setVisibility(View.VISIBLE);
                                holder.pictureImg1.setVisibility(View.INVISIBLE);
                                holder.albumImg1.setVisibility(View.INVISIBLE);
                            }
                        }

                    } else if (j == 1) {
                        // The second slot follows the same thumbnail, click, coin and badge rules
                        // as the first, on the second set of views.
                        holder.postLayout2.setVisibility(View.VISIBLE);

                        ImageViewAware imageViewAware = new ImageViewAware(holder.postDetail2, false);
                        ImageLoader.getInstance().displayImage(url, imageViewAware, imageOptions);

                        holder.postDetail2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppUtils.isNetworkAvailable()) {

                                    UserActions.openMedia(
                                            context,
                                            id,
                                            "" + coin,
                                            postType,
                                            false,
                                            url,
                                            post,
                                            false);
                                } else {
                                    DialogUtils.showNoInternetDialog(context);
                                }
                            }
                        });

                        if (coin != 0) {
                            holder.coinIcon2.setVisibility(View.VISIBLE);
                            holder.coinText2.setVisibility(View.VISIBLE);
                            holder.coinText2.setText(StringUtils.formatCount(String.valueOf(coin)));
                        } else {
                            holder.coinIcon2.setVisibility(View.INVISIBLE);
                            holder.coinText2.setVisibility(View.INVISIBLE);
                        }

                        // Badges are cleared before matching, as in the first slot, so a reused
                        // row drops an old badge.
                        holder.videoImg2.setVisibility(View.INVISIBLE);
                        holder.pictureImg2.setVisibility(View.INVISIBLE);
                        holder.albumImg2.setVisibility(View.INVISIBLE);
                        if (!StringUtils.isEmpty(ref)) {

                            if (FollowPostsModel.REF_ALBUM.equalsIgnoreCase(ref)) {
                                holder.videoImg2.setVisibility(View.INVISIBLE);
                                holder.pictureImg2.setVisibility(View.INVISIBLE);
                                holder.albumImg2.setVisibility(View.VISIBLE);

                            } else if (FollowPostsModel.REF_PICTURE.equalsIgnoreCase(ref)) {
                                holder.videoImg2.setVisibility(View.INVISIBLE);
                                holder.pictureImg2.setVisibility(View.VISIBLE);
                                holder.albumImg2.setVisibility(View.INVISIBLE);

                            } else if (FollowPostsModel.REF_VIDEO.equalsIgnoreCase(ref)) {
                                holder.videoImg2.setVisibility(View.VISIBLE);
                                holder.pictureImg2.setVisibility(View.INVISIBLE);
                                holder.albumImg2.setVisibility(View.INVISIBLE);
                            }
                        }

                    } else if (j == 2) {

                        // The third and last slot is bound like the first two.
                        holder.postLayout3.setVisibility(View.VISIBLE);

                        ImageViewAware imageViewAware = new ImageViewAware(holder.postDetail3, false);
                        ImageLoader.getInstance().displayImage(url, imageViewAware, imageOptions);

                        holder.postDetail3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppUtils.isNetworkAvailable()) {

                                    UserActions.openMedia(
                                            context,
                                            id,
                                            "" + coin,
                                            postType,
                                            false,
                                            url,
                                            post,
                                            false);
                                } else {
                                    DialogUtils.showNoInternetDialog(context);
                                }
                            }
                        });

                        if (coin != 0) {
                            holder.coinIcon3.setVisibility(View.VISIBLE);
                            holder.coinText3.setVisibility(View.VISIBLE);
                            holder.coinText3.setText(StringUtils.formatCount(String.valueOf(coin)));
                        } else {
                            holder.coinIcon3.setVisibility(View.INVISIBLE);
                            holder.coinText3.setVisibility(View.INVISIBLE);
                        }

                        // Same clearing and case-insensitive matching of ref as the other slots.
                        holder.videoImg3.setVisibility(View.INVISIBLE);
                        holder.pictureImg3.setVisibility(View.INVISIBLE);
                        holder.albumImg3.setVisibility(View.INVISIBLE);
                        if (!StringUtils.isEmpty(ref)) {

                            if (FollowPostsModel.REF_ALBUM.equalsIgnoreCase(ref)) {
                                holder.videoImg3.setVisibility(View.INVISIBLE);
                                holder.pictureImg3.setVisibility(View.INVISIBLE);
                                holder.albumImg3.setVisibility(View.VISIBLE);

                            } else if (FollowPostsModel.REF_PICTURE.equalsIgnoreCase(ref)) {
                                holder.videoImg3.setVisibility(View.INVISIBLE);
                                holder.pictureImg3.setVisibility(View.VISIBLE);
                                holder.albumImg3.setVisibility(View.INVISIBLE);

                            } else if (FollowPostsModel.REF_VIDEO.equalsIgnoreCase(ref)) {
                                holder.videoImg3.setVisibility(View.VISIBLE);
                                holder.pictureImg3.setVisibility(View.INVISIBLE);
                                holder.albumImg3.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

            } else {
                // An empty posts list keeps the row visible at its fixed height but shows no slot.
                holder.postLayout1.setVisibility(View.INVISIBLE);
                holder.postLayout2.setVisibility(View.INVISIBLE);
                holder.postLayout3.setVisibility(View.INVISIBLE);
            }
        }

        // A list shorter than one page restarts paging from 1; a full one keeps its count, so the
        // next page is asked for once.
        if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
            // This runs on every bind, before the boundary test. A short list therefore also
            // resets a count that earlier pages raised: with a page size of 10, a count of 3 drops
            // to 1 when the list holds 7 rows.
            pageCount = 1;
        }

        // request the next page once the last item of the current page is shown
        if (AppUtils.DEFAULT_PAGE_SIZE * pageCount - 1 == position) {

            // With a page size of 10, the request fires at position 9 asking for page 2, then
            // at position 19 asking for page 3. The count rises first, so an earlier boundary
            // never fires twice.
            pageCount++;

            // pageCount has already risen when no listener is set, so that page is passed over
            // rather than asked for later.
            if (listener != null) {
                listener.onPageChanged(pageCount);
            }
        }
        return convertView;
    }
}
