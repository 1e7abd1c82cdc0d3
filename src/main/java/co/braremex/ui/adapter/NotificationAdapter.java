/*
 * Binds notification items into rows whose side panels depend on the item's type. Purchase rows
 * show the post thumbnail and coin amount, follower rows show a follow toggle, and comment and
 * like rows show the thumbnail in the comment panel. Every bind loads a rounded profile photo,
 * builds the message with the date appended in a smaller tinted span, and sets tap handlers. Those
 * handlers open a profile, the comments screen or the media viewer, depending on the item's post
 * id, type and post type. The follow toggle changes the button and the item's following flag at
 * once while UserActions sends the request. getView also advances a page counter and reports it to
 * a NotificationPageListener.
 */
package co.braremex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import co.braremex.data.model.UserPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.CommentsActivity;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.items.NotificationItem;
import co.braremex.ui.comp.RoundedBitmapDisplayer;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {

    private DisplayImageOptions imageOptions;
    private int layoutId;
    private List<NotificationItem> items;
    private NotificationPageListener pageListener;
    private int pageCount;
    private LayoutInflater inflater;
    /**
     * Used for starting activities and loading drawables. The click handlers cast it to Activity,
     * so the adapter has to be built with an Activity context.
     */
    private Context context;

    /**
     * Set this before the list scrolls to the end of a page. While it is null, page changes are
     * counted but not reported.
     */
    public void setPageListener(NotificationPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public NotificationAdapter(Context context, int layoutId, List<NotificationItem> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
        this.items = objects;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Options for the post thumbnails: a background_empty placeholder while loading and on
        // empty or failed URLs, memory and disk caching, EXIF orientation applied, and two-byte
        // RGB_565 bitmaps.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.background_empty).showImageForEmptyUri(R.color.background_empty).showImageOnFail(R.color.background_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderInitializer.initImageLoader(context);
        // Paging starts on page 1, so the first report happens when the last row of page 1 is
        // bound.
        this.pageCount = 1;
    }


    /**
     * Returns the position as the id, so ids follow positions and do not stay attached to an item
     * when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationViewHolder holder;

        // New row views look up all thirteen child views once and keep them in a
        // NotificationViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new NotificationViewHolder();
            assert convertView != null;

            holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_img);
            holder.postImage = (ImageView) convertView.findViewById(R.id.post_img);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_txt);
            holder.coinText = (TextView) convertView.findViewById(R.id.coin_txt);
            holder.arrivalTimeText = (TextView) convertView.findViewById(R.id.arrival_time_txt);
            holder.arrivalTimeLayout = (LinearLayout) convertView.findViewById(R.id.arrival_time_layout);
            holder.postDetailLayout = (LinearLayout) convertView.findViewById(R.id.post_detail_layout);
            holder.followButton = (ImageView) convertView.findViewById(R.id.btn_follow_img);
            holder.followLayout = (RelativeLayout) convertView.findViewById(R.id.btn_follow_layout);
            holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
            holder.commentImage = (ImageView) convertView.findViewById(R.id.comment_img);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            holder.profileLayout = (RelativeLayout) convertView.findViewById(R.id.profile_layout);

            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        // The final local is captured by every listener below, so each handler acts on the item
        // bound in this call.
        final NotificationItem item = this.items.get(position);

        // Profile image load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer())
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Profile photos use the per-bind rounded options, kept separate from the thumbnail
        // imageOptions. An empty URL shows ic_profile as the background instead, clearing the photo
        // that a recycled row showed.
        if (ImageUtils.isEmptyUrl(item.image)) {
            ImageLoader.getInstance().displayImage(null, holder.profileImage, options);
            // setBackgroundDrawable is used up to API 15, because setBackground only exists from
            // API 16.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                holder.profileImage.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile));
            } else {
                holder.profileImage.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile));
            }
        } else {
            // The image URL is passed to the loader unchanged.
            ImageLoader.getInstance().displayImage(items.get(position).image, holder.profileImage, options);
        }

        // Opens the notification's account profile, but only when a network is available.
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable()) {
                    context.startActivity(new Intent(context, ProfileDetailActivity.class).putExtra("account", item.account).putExtra("user_id", item.userId));
                    ((Activity) context).overridePendingTransition(0, 0);
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        // Routing for a tap on the content: with no post id, open the account's profile. A comment
        // notification opens CommentsActivity for the post. A video post opens the profile. Any
        // other post, including one with a null postType, goes to UserActions.openMedia with the
        // post id, the string "0", the type and the icon.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable()) {

                    if (item.postId == null) {
                        context.startActivity(new Intent(context, ProfileDetailActivity.class).putExtra("account", item.account).putExtra("user_id", item.userId));
                        ((Activity) context).overridePendingTransition(0, 0);
                    } else if ("comment".equals(item.type)) {
                        boolean isMe = false;
                        // is_me is true only when the stored account equals the notification's
                        // account.
                        if (PrefsHelper.getString("account").equals(item.account)) {
                            isMe = true;
                        }
                        context.startActivity(new Intent(context, CommentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("post_id", item.postId).putExtra("is_me", isMe));
                        ((Activity) context).overridePendingTransition(0, 0);
                    } else {
                        if (item.postType != null && UserPostsModel.TYPE_VIDEO.equals(item.postType)) {
                            context.startActivity(new Intent(context, ProfileDetailActivity.class).putExtra("account", item.account).putExtra("user_id", item.userId));
                            ((Activity) context).overridePendingTransition(0, 0);
                        } else {
                            UserActions.openMedia(context, item.postId, "0", item.postType, true, item.postIcon, null, false);
                        }
                    }
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        // Made visible on every bind because purchase rows hide it and a recycled row may have
        // been a purchase row.
        holder.arrivalTimeLayout.setVisibility(View.VISIBLE);
        // Each branch calls endsWith on the literal, so it matches when item.type equals that
        // literal or is one of its suffixes. The branches are tried in order, the first match
        // wins, and a null type throws NullPointerException.
        if ("purchase_post".endsWith(item.type)) {
            holder.arrivalTimeLayout.setVisibility(View.INVISIBLE);
            holder.postDetailLayout.setVisibility(View.VISIBLE);
            holder.followLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.INVISIBLE);

            // Purchase rows show the thumbnail in postImage inside the post detail panel, with the
            // comment panel kept in place but invisible.
            ImageLoader.getInstance().displayImage(item.postIcon, holder.postImage, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
            // Concatenating with an empty string turns coin into text, whatever its type.
            holder.coinText.setText("" + item.coin);

        } else if ("follower".endsWith(item.type)) {

            // Follower rows keep the arrival time visible and show only the follow panel.
            holder.postDetailLayout.setVisibility(View.INVISIBLE);
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.INVISIBLE);

            // The button shows the unfollow drawable while the user is already followed, and the
            // follow drawable otherwise.
            if (item.following) {
                AppUtils.setBackgroundCompat(context, R.drawable.btn_noti_unfollow, holder.followButton, BridgeApplication.getInstance().getResources());
            } else {
                AppUtils.setBackgroundCompat(context, R.drawable.btn_noti_follow, holder.followButton, BridgeApplication.getInstance().getResources());
            }

            // The toggle reads and flips item.following itself. A later rebind of this row
            // therefore shows the new state, even though the flag changes without waiting for the
            // request's result.
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable()) {
                        if (item.following) {
                            // unFollow
                            AppUtils.setBackgroundCompat(context, R.drawable.btn_noti_follow, holder.followButton, BridgeApplication.getInstance().getResources());
                            UserActions.unfollowUser(item.userId, context);
                            item.following = false;
                        } else {
                            // follow
                            AppUtils.setBackgroundCompat(context, R.drawable.btn_noti_unfollow, holder.followButton, BridgeApplication.getInstance().getResources());
                            UserActions.followUser(item.userId, context);
                            item.following = true;
                        }
                    } else {
                        DialogUtils.showNoInternetDialog(context);
                    }
                }
            });

        } else if ("comment".endsWith(item.type)) {
            // Comment rows hide the follow and post detail panels completely and load the post
            // thumbnail into commentImage.
            holder.followLayout.setVisibility(View.GONE);
            holder.postDetailLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(item.postIcon, holder.commentImage, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });

        } else if ("like".endsWith(item.type)) {
            // Like rows use the same layout as comment rows: the thumbnail goes into commentImage
            // with the comment panel visible.
            holder.followLayout.setVisibility(View.GONE);
            holder.postDetailLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(item.postIcon, holder.commentImage, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
        } else if ("favorite_new_post".endsWith(item.type)) {
            // All three side panels are hidden for this type. The thumbnail still loads into
            // commentImage.
            holder.followLayout.setVisibility(View.GONE);
            holder.postDetailLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(item.postIcon, holder.commentImage, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
        }

        String message = item.message;
        String date = item.date;

        if (!StringUtils.isEmpty(message)) {

            // The date is appended straight after the message, and both spans run from
            // message.length() to the end, so only the date is styled. For example, message "Liked
            // your post " (16 characters) plus date "2h" styles characters 16 to 18.
            SpannableString spannableString = new SpannableString(message + date);

            // The true flag makes 12 a size in density-independent pixels rather than raw pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), message.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BridgeApplication.getInstance(), R.color.noti_time)), message.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.contentText.setText(spannableString);
        } else {
            // With an empty message the row shows no text at all, and the date is not shown
            // either.
            holder.contentText.setText("");
        }

        // A list shorter than one page restarts paging from 1; a full one keeps its count, so the
        // next page is asked for once.
        if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
            pageCount = 1;
        }

        // For example, with a page size of 10, binding position 9 on page 1 reports 2, and binding
        // position 19 then reports 3.
        if (((pageCount * AppUtils.DEFAULT_PAGE_SIZE) - 1) == position) {
            pageCount++;

            if (pageListener != null) {
                pageListener.onPageCountChanged(pageCount);
            }
        }
        return convertView;
    }

    /**
     * Filled once per inflated row in getView and kept in the view's tag, so recycled rows skip
     * the view lookups.
     */
    public class NotificationViewHolder {
        public ImageView profileImage, postImage, followButton, commentImage;
        public TextView contentText, coinText, arrivalTimeText;
        public LinearLayout arrivalTimeLayout, postDetailLayout;
        public RelativeLayout followLayout, commentLayout, contentLayout, profileLayout;
    }

    /**
     * Receives the next one-based page number once the last row of the current page has been
     * bound.
     */
    public interface NotificationPageListener {
        void onPageCountChanged(int count);
    }
}
