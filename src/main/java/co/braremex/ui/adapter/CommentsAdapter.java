/*
 * Binds each comment in a shared list to a recycled row that shows the author's avatar, name,
 * comment text and formatted date. getView reuses a CommentHolder stored in the row's tag, then
 * sets tap handlers: a tap on the name or avatar leads to openProfile. When showActions is set, a
 * tap on the text or date leads to confirmDelete. That method asks for confirmation and, once the
 * server reports success, posts a RefreshCommentsListEvent so the owner of the list can reload it.
 * While binding, getView also keeps a page counter and reports the next page number to a
 * CommentsPageListener when the last row of a page is bound.
 */
package co.braremex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.api.PostApi;
import co.braremex.api.BaseApi;
import co.braremex.data.model.CommentsListModel;
import co.braremex.data.model.CommonBase;
import co.braremex.event.RefreshCommentsListEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.holders.CommentHolder;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * The adapter and getView read the same list instance passed to the constructor, so changes made
 * to that list by its owner show on the next notifyDataSetChanged.
 */
public class CommentsAdapter extends ArrayAdapter<CommentsListModel.Comments> {

  private DisplayImageOptions imageOptions;
  private int layoutId;
  private List<CommentsListModel.Comments> items;
  /**
   * While null, page changes are still counted in pageCount but nobody is told.
   */
  private CommentsAdapter.CommentsPageListener pageListener;
  /**
   * One-based page number; it starts at 1, is raised in getView, and falls back to 1 whenever the
   * list holds less than one page.
   */
  private int pageCount;
  private LayoutInflater inflater;
  private boolean showActions;

  /**
   * Application singleton, used for resources to decode the default avatar and for its shared
   * image loader.
   */
  private BridgeApplication app = BridgeApplication.getInstance();

  public CommentsAdapter(Context context, int layoutId, List<CommentsListModel.Comments> items, boolean showActions) {
    super(context, layoutId, items);
    this.layoutId = layoutId;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
    this.showActions = showActions;
    this.pageCount = 1;
    // Loading, empty and failed images all show the background_empty colour, bitmaps are cached in
    // memory and on disk, EXIF orientation is applied, and RGB_565 uses two bytes per pixel
    // instead of four.
    this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.background_empty).showImageForEmptyUri(R.color.background_empty).showImageOnFail(R.color.background_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    // Sets up the global image loader before any row tries to load an image.
    ImageLoaderInitializer.initImageLoader(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Context context = parent.getContext();
    CommentHolder holder;

    // Child views are looked up only when a row view is first inflated; recycled rows get the same
    // holder back from the view's tag.
    if (convertView == null) {
      convertView = inflater.inflate(layoutId, parent, false);
      holder = new CommentHolder();
      assert convertView != null;

      holder.accountText = (TextView) convertView.findViewById(R.id.account);
      holder.commentText = (TextView) convertView.findViewById(R.id.comment_txt);
      holder.dateText = (TextView) convertView.findViewById(R.id.date);
      holder.profileImage = (BridgeImgView) convertView.findViewById(R.id.profile_img);
      holder.profileLayout = (RelativeLayout) convertView.findViewById(R.id.profile_layout);

      convertView.setTag(holder);
    } else {
      holder = (CommentHolder) convertView.getTag();
    }

    // The position indexes items directly, so the list must not shrink between the count the
    // ListView saw and this call.
    final CommentsListModel.Comments comments = this.items.get(position);
    final String image = comments.image;

    // An empty avatar URL shows the bundled ic_profile bitmap. Otherwise the stored path is
    // expanded to a full URL before loading.
    if (ImageUtils.isEmptyUrl(image)) {
      holder.profileImage.setPendingBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_profile), 2);
    } else {
      holder.profileImage.loadWithRadius(AppUtils.getFullImageUrl(image), app.getImageLoader(), 2);
    }

    holder.accountText.setText(comments.account);
    holder.commentText.setText(comments.comment);
    // comments.date must be non-null, because its nested date value is what gets formatted.
    holder.dateText.setText(AppUtils.formatDate(comments.date.date));


    // Profile view.
    holder.profileLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Listeners are replaced on every bind and capture this bind's comment, so a recycled row
        // opens the profile of the comment it now shows.
        openProfile(context, comments.account, comments.user_id);
      }
    });

    holder.accountText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openProfile(context, comments.account, comments.user_id);
      }
    });

    // Check action flag.
    if (showActions) {
      // The text and the date both open the same confirmation for this comment's id.
      holder.commentText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmDelete(context, comments.id);
        }
      });

      holder.dateText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmDelete(context, comments.id);
        }
      });
    }

    // A list shorter than one page restarts paging from 1; a full one keeps its count, so the
    // next page is asked for once.
    if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
      pageCount = 1;
    }

    // For example, with a page size of 10, binding position 9 on page 1 raises pageCount to 2 and
    // reports 2. Binding position 19 later reports 3.
    if (((pageCount * AppUtils.DEFAULT_PAGE_SIZE) - 1) == position) {
      pageCount++;
      if (pageListener != null) {
        pageListener.onPageCountChanged(pageCount);
      }
    }

    return convertView;
  }

  /**
   * Requires context to be an Activity, since the transition override casts it. If the stored
   * account matches userName, MainActivity opens on the tab given by go_tab_extra. Otherwise
   * ProfileDetailActivity opens with the account and user_id extras. With no network, only the
   * no-internet dialog is shown.
   */
  private void openProfile(Context context, String userName, String userId) {
    if (AppUtils.isNetworkAvailable()) {
      // open own profile.
      if (PrefsHelper.getString("account").equals(userName)) {
        // NEW_TASK together with CLEAR_TASK drops the current back stack, so MainActivity becomes
        // the only activity in the new task.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("go_tab_extra", 2));
        ((Activity) context).overridePendingTransition(0, 0);
      } else {
        context.startActivity(new Intent(context, ProfileDetailActivity.class).putExtra("account", userName).putExtra("user_id", userId));
        ((Activity) context).overridePendingTransition(0, 0);
      }
    } else {
      DialogUtils.showNoInternetDialog(context);
    }
  }

  /**
   * Confirm delete dialog for delete functionality.
   */
  private void confirmDelete(final Context context, final String commentId) {
    // Connectivity is checked before the dialog is shown, and the delete request is sent only from
    // the positive button. The cancel listener does nothing, so dismissing the dialog leaves the
    // list as it is.
    if (AppUtils.isNetworkAvailable()) {
      DialogUtils.showConfirmDialog(
          context,
          context.getString(R.string.notice),
          context.getString(R.string.comments_erase),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // On success only a RefreshCommentsListEvent is posted. The row stays in items
              // here, and errors are dropped without notice.
              PostApi.getInstance().deleteComment(commentId, new BaseApi.ErrorListener<CommonBase>() {
                @Override
                public void onError(int errorCode, String error) {
                }

                @Override
                public void onSuccess(CommonBase result) {
                  EventBus.post(new RefreshCommentsListEvent());
                }
              });
            }
          },
          true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
          }
      );
    } else {
      DialogUtils.showNoInternetDialog(context);
    }
  }

  /**
   * Receives the new one-based page number to fetch once the last row of the current page has been
   * bound.
   */
  public interface CommentsPageListener {
    void onPageCountChanged(int count);
  }
}
