/*
 * Shows one post in one of two ways: a locked cover image with a pay prompt, or a looping video.
 * It also keeps the post's like and comment counts up to date. initLayout reads the intent extras,
 * binds views and listeners, and picks the first screen state from the coin price and ownership.
 * It then calls loadPostDetail, which plays a free video at once and fetches the post so that
 * purchased or own videos start. Like taps change only local state, and onPause sends the
 * difference to the server. Bus events delivered to the @Subscribe methods carry payment results:
 * one reloads the post so it plays, the other restores the pay prompt.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserActions;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.CloseViewerEvent;
import co.braremex.event.SearchEvent;
import co.braremex.event.SelectEvent;
import co.braremex.data.model.PostDetailModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.StringUtils;
import co.braremex.ui.tools.ImageLoaderInitializer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.squareup.otto.Subscribe;

public class VideoPlayerActivity extends CommonActivity {

	/**
	 * Set each time loadPostDetail runs. refreshCounts measures from it so that it does not fetch
	 * the post again right after a load.
	 */
	private long startTime;
	/**
	 * coin is the normalized price string. "0" marks a free post, and an empty or "0" value hides
	 * the pay button. videoUrl and iconUrl are already expanded through AppUtils.getFullImageUrl.
	 */
	private String postId, coin, description, videoUrl, iconUrl;
	/**
	 * isFree is only ever set from coin being "0". purchased comes from the fetched post, and
	 * together with isMe it decides whether the post detail callback plays the video.
	 */
	private boolean isMe, purchased, isFree;
	/**
	 * When true, initLayout marks the window secure. Non-free posts get the same treatment in
	 * loadPostDetail whatever this flag says.
	 */
	private boolean blockScreenShot;

	private TextView descText, descTextVideo, likeNum, commentNum, likeVideoNum, commentVideoNum;

	private ImageView bridgeImage, watermarkImage, likeImage, likeVideoImage;

	private RelativeLayout moreLayout, imageMainLayout, videoMainLayout, buttonLayout;
	private RelativeLayout descLayout, descLayoutVideo, cameraPlayLayout, loadingLayout, commentLayout, likeLayout,
												 commentVideoLayout, likeVideoLayout;

	private VideoView videoView;
	/**
	 * Built once and shared by every cover image load. The background_empty colour stands in while
	 * loading and when the URI is empty or fails. RGB_565 halves the bytes per pixel compared with
	 * ARGB_8888, but drops alpha.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Local like count, starting from the server's like_cnt. setLikeState moves it by one per
	 * toggle.
	 */
	private int likeCount;
	/**
	 * liked is the state shown on screen and serverLiked the state last loaded. onPause compares
	 * the two. videoStarted tells onResume whether playback had begun, so a video still waiting
	 * for payment is not started.
	 */
	private boolean liked, serverLiked, videoStarted;

	private final String logTag = VideoPlayerActivity.class.toString();

    /**
     * Static flag visible to other classes. It becomes true only at the end of initLayout and is
     * cleared in onPause and onDestroy.
     */
    public static boolean isActive = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(VideoPlayerActivity.class.toString());
		initLayout();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in initLayout, so bus events stop reaching a destroyed screen.
		EventBus.unregister(this);
        isActive = false;
	}

	private Context context;

	@Override protected void onResume() {
		super.onResume();
		AppUtils.logDebug(logTag, "onResume");
		// Also runs on the first resume after onCreate. refreshCounts skips the fetch then if less
		// than a second has passed since loadPostDetail set startTime.
		refreshCounts();
		// Resumes only a video that had been prepared and started before, for example after
		// returning from the comments screen.
		if (videoView != null && !videoView.isPlaying() && videoStarted) {
			videoView.start();
			videoStarted = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.logDebug(logTag, "onPause");
        isActive = false;
		// send the like state to the server only when it differs from the loaded one
		if (liked != serverLiked) {
			if (liked) {
				UserActions.likePost(postId);
			} else {
				UserActions.unlikePost(postId);
			}
		}
		// Playback is paused here and restarted in onResume when videoStarted is set.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

    /**
     * The order matters. Extras are read before views are bound because bindViews writes coin into
     * a label, and views are bound before listeners because the listeners attach to those fields.
     */
    private void initLayout() {
	    setContentView(R.layout.activity_video_play);
	    setActionBarVisible(false);
	    context = this;
		AppUtils.applyStatusBarColor(this, getWindow(), android.R.color.black);
	    displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.background_empty).showImageForEmptyUri(R.color.background_empty).showImageOnFail(R.color.background_empty)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	    ImageLoaderInitializer.initImageLoader(context);

	    readIntentExtras();
	    bindViews();
	    bindListeners();

			// Besides this flag, loadPostDetail also secures the window for any post that is not
			// both free and given a video URL.
			if (blockScreenShot) {
				AppUtils.setSecureWindow(getWindow());
			}
			if ("0".equals(coin)) {
				isFree = true;
			}
	    // Picks the first state. A free post shows the video area at once. A paid post by someone
	    // else shows the cover and pay prompt. A paid post of one's own shows neither until the
	    // fetched post starts playback.
	    if (isFree) {
		    showVideoState();
	    } else if (!isMe) {
		    showImageState();
	    }
	    loadPostDetail();
	    // Registered only after the views exist, because the event handlers touch layouts and call
	    // loadPostDetail.
	    EventBus.register(this);
        isActive = true;
    }

	private void readIntentExtras() {
		Intent intent = getIntent();
		coin = StringUtils.normalize(intent.getStringExtra("coin"));
		description = intent.getStringExtra("desc");
		postId = intent.getStringExtra("id");
		videoUrl = AppUtils.getFullImageUrl(intent.getStringExtra("url"));
		iconUrl = AppUtils.getFullImageUrl(intent.getStringExtra("img_icon"));
		isMe = intent.getBooleanExtra("is_me", false);
		blockScreenShot = intent.getBooleanExtra("block_screen_shot", false);

		AppUtils.logDebug(logTag, "coin: " + coin);
		AppUtils.logDebug(logTag, "desc: " + description);
		AppUtils.logDebug(logTag, "id: " + postId);
		AppUtils.logDebug(logTag, "url: " + videoUrl);
		AppUtils.logDebug(logTag, "urlIcon: " + iconUrl);
		AppUtils.logDebug(logTag, "isMe: " + isMe);
		AppUtils.logDebug(logTag, "blockScreenShot: " + blockScreenShot);
	}

	private void bindViews() {
		imageMainLayout = (RelativeLayout) findViewById(R.id.img_main_layout);
		videoMainLayout = (RelativeLayout) findViewById(R.id.video_main_layout);
		moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		descLayoutVideo = (RelativeLayout) findViewById(R.id.desc_layout_video);
		descLayout = (RelativeLayout) findViewById(R.id.desc_layout);
		cameraPlayLayout = (RelativeLayout) findViewById(R.id.camera_play_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		likeLayout = (RelativeLayout) findViewById(R.id.like_layout);
		likeVideoLayout = (RelativeLayout) findViewById(R.id.like_video_layout);
		commentVideoLayout = (RelativeLayout) findViewById(R.id.comment_video_layout);
		buttonLayout = (RelativeLayout) findViewById(R.id.btn_layout);

		bridgeImage = (ImageView) findViewById(R.id.bridge_img);
		likeVideoImage = (ImageView) findViewById(R.id.like_video_img);
		watermarkImage = (ImageView) findViewById(R.id.watermark_img_video);
		likeImage = (ImageView) findViewById(R.id.like_img);

		descText = (TextView) findViewById(R.id.desc_txt);
		descTextVideo = (TextView) findViewById(R.id.desc_txt_video);
		commentVideoNum = (TextView) findViewById(R.id.comment_video_num);
		likeVideoNum = (TextView) findViewById(R.id.like_video_num);
		likeNum = (TextView) findViewById(R.id.like_num);
		commentNum = (TextView) findViewById(R.id.comment_num);

		// The spinner over the cover image is never shown. Only the video loading layout is used
		// for payment and playback.
		findViewById(R.id.loading_layout_img).setVisibility(View.GONE);

		TextView coinText = (TextView) findViewById(R.id.coin_txt);
		coinText.setText(coin);

		TextView btnCommonText = (TextView) findViewById(R.id.btn_common_txt);
		btnCommonText.setText(getString(R.string.get));

		TextView btnText = (TextView) findViewById(R.id.btn_common_txt);
		btnText.setText(getString(R.string.get));
		btnText.setAllCaps(true);
	}

	/**
	 * Starts both spinners up front. Their visibility is then driven only by their parent layouts.
	 */
	private void bindListeners() {
		ImageView loadingImage = (ImageView) findViewById(R.id.loading_img_video);
		AppUtils.startSpinning(loadingImage);

		loadingImage = (ImageView) findViewById(R.id.loading_img);
		AppUtils.startSpinning(loadingImage);

		// Tapping the play prompt only shows a notice dialog, and its confirm handler does
		// nothing.
		cameraPlayLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				DialogUtils.showConfirmDialog(context, context.getString(R.string.notice), context.getString(R.string.camera_pay_play), new OnClickListener() {
					@Override public void onClick(View v) {

					}
				}, false, true, null);
			}
		});

		findViewById(R.id.close_img).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.close_video_img).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		likeVideoLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				toggleLike();
			}
		});

		commentVideoLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				openComments();
			}
		});

		if (isMe) {
			moreLayout.setVisibility(View.VISIBLE);
			// The extra options button appears only on the viewer's own posts, in both the image
			// and the video layout.
			moreLayout.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					openMoreActivity();
				}
			});
			findViewById(R.id.more_video_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.more_video_img).setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					openMoreActivity();
				}
			});
		}

		// Shows the loading layout and hides the play prompt. The loading layout stays up until
		// onPrepared hides it, or until too few coins bring the prompt back.
		buttonLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				UserActions.loadCoinsAndPost(postId, context, true);
				loadingLayout.setVisibility(View.VISIBLE);
				cameraPlayLayout.setVisibility(View.GONE);
			}
		});

		// Example: coin "25" shows the pay button, while "" or "0" hides it.
		if (StringUtils.isEmpty(coin) || "0".equals(coin)) {
			buttonLayout.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.VISIBLE);
		}

		commentLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				openComments();
			}
		});

		likeLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				toggleLike();
			}
		});
	}

	private void openMoreActivity() {
		// The post id is passed as "id". Zero transition animations make the switch instant.
		startActivity(new Intent(context, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", postId));
		overridePendingTransition(0, 0);
	}

	/**
	 * Locked state: the cover, like and comment buttons and play prompt show, and the loading
	 * layout is hidden. Also starts the cover image load.
	 */
	private void showImageState() {
		imageMainLayout.setVisibility(View.VISIBLE);
		videoMainLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.GONE);
		likeLayout.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.VISIBLE);
		likeLayout.setVisibility(View.VISIBLE);
		cameraPlayLayout.setVisibility(View.VISIBLE);
		loadCoverImage();
	}

	/**
	 * Switches to the video area and hides the image-state like and comment buttons. The video
	 * area's own like and comment buttons are shown by the post detail callback.
	 */
	private void showVideoState() {
		imageMainLayout.setVisibility(View.INVISIBLE);
		videoMainLayout.setVisibility(View.VISIBLE);
		likeLayout.setVisibility(View.INVISIBLE);
		commentLayout.setVisibility(View.INVISIBLE);
		likeLayout.setVisibility(View.INVISIBLE);
		updateDescription();
	}

	private void loadCoverImage() {
		// The cover image view is made visible only once loading completes. On failure it keeps
		// its previous visibility.
		ImageLoader.getInstance().displayImage(iconUrl, bridgeImage, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override public void onLoadingStarted(String imageUri, View view) {}

			@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				bridgeImage.setVisibility(View.VISIBLE);
			}
		}, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
			@Override public void onProgressUpdate(String imageUri, View view, int current, int total) {}
		});
	}

	/**
	 * Each call looks up the VideoView again and builds a new MediaController, then sets the path.
	 * Playback starts only in onPrepared.
	 */
	private void playVideo(String url) {
		cameraPlayLayout.setVisibility(View.GONE);
		final MediaController mediaController = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.video_layout);
		videoView.setVideoPath(url);
		mediaController.setAnchorView(videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mediaPlayer) {
				// Only when the host URL matches the dev host string does a debug panel with the
				// view's width and height appear, one second after preparation.
				if (AppUtils.getHostUrl().equals(getString(R.string.host_url_dev))) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override public void run() {
							findViewById(R.id.img_layout).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.img_width)).setText("Width: " + videoView.getWidth());
							((TextView)findViewById(R.id.img_height)).setText("Height: " + videoView.getHeight());
						}
					}, 1000L);
				}
				watermarkImage.setVisibility(View.VISIBLE);
				videoView.start();
				videoStarted = true;
				showVideoState();
				cameraPlayLayout.setVisibility(View.INVISIBLE);
				// Looping keeps the video playing until the screen pauses. videoStarted lets
				// onResume restart it.
				mediaPlayer.setLooping(true);
				// Hides the controller 100 ms after start so the video opens without controls
				// showing.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						mediaController.hide();
					}
				}, 100L);
				// Ends the loading shown by the pay button's listener.
				loadingLayout.setVisibility(View.GONE);
			}
		});

		videoView.setMediaController(mediaController);
		// Tapping the video toggles the controls. show(0) keeps them up until the next tap hides
		// them.
		videoView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (mediaController != null) {
					if (mediaController.isShowing()) {
						mediaController.hide();
					} else {
						mediaController.show(0);
					}
				}
			}
		});
	}

	/**
	 * Resets startTime, then plays a free post straight away from the intent URL. Every other post
	 * gets a secure window until the fetch decides whether it may play.
	 */
	private void loadPostDetail() {
		startTime = System.currentTimeMillis();
		if (isFree && !StringUtils.isEmpty(videoUrl)) {
			playVideo(videoUrl);
		} else {
			AppUtils.setSecureWindow(getWindow());
		}
		UserApi.getInstance().getPost(postId, new BaseApi.ResponseListener<PostDetailModel>() {
			@Override public void onSuccess(PostDetailModel item) {
				// Responses with any other code, and errors, leave the screen unchanged.
				if (item.code == 20000) {
					String url = AppUtils.getFullImageUrl(item.row.post);
					// Keeps the intent URL when the fetched post has none.
					if (!StringUtils.isEmpty(url)) {
						videoUrl = url;
					}
					description = item.row.description;
					purchased = item.row.purchased;
					// Plays on a purchase or on one's own post. A free post that is not purchased
					// relies on the earlier playVideo call.
					if (purchased || isMe) {
						playVideo(videoUrl);
					}
					updateDescription();
					likeVideoLayout.setVisibility(View.VISIBLE);
					commentVideoLayout.setVisibility(View.VISIBLE);
					likeCount = item.row.like_cnt;
					likeVideoNum.setText("" + likeCount);
					// Passing false stops the count from moving. serverLiked is set to the same
					// value so that onPause sees no change yet.
					setLikeState(item.row.liked, false);
					serverLiked = item.row.liked;
					commentVideoNum.setText("" + item.row.comment_cnt);
					likeVideoNum.setText("" + item.row.like_cnt);
					commentNum.setText("" + item.row.comment_cnt);
					likeNum.setText("" + item.row.like_cnt);
				}
			}

			@Override public void onError(int code, String message) {}
		});
	}

	/**
	 * Updates only the four count labels, not likeCount or the like state. A resume 3000 ms after
	 * the last load fetches the post, and one at 500 ms does not.
	 */
	private void refreshCounts() {
		long diff = System.currentTimeMillis() - startTime;
		AppUtils.logDebug(logTag, "diff: " + diff);
		if (diff > 1000) {
			UserApi.getInstance().getPost(postId, new BaseApi.ResponseListener<PostDetailModel>() {
				@Override public void onSuccess(PostDetailModel item) {
					if (item.code == 20000) {
						commentVideoNum.setText("" + item.row.comment_cnt);
						likeVideoNum.setText("" + item.row.like_cnt);
						commentNum.setText("" + item.row.comment_cnt);
						likeNum.setText("" + item.row.like_cnt);
					}
				}

				@Override public void onError(int code, String message) {}
			});
		}
	}

	private void updateDescription() {
		if (StringUtils.isEmpty(description)) {
			descLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
			descText.setVisibility(View.GONE);

			descLayoutVideo.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
			descTextVideo.setVisibility(View.GONE);
		} else {
			descLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background_shadow));
			descText.setVisibility(View.VISIBLE);
			descText.setText(description);

			descLayoutVideo.setBackgroundColor(ContextCompat.getColor(context, R.color.background_shadow));
			descTextVideo.setVisibility(View.VISIBLE);
			descTextVideo.setText(description);
		}
	}

	/**
	 * Sets both like icons and both count labels together. With update true the count follows the
	 * toggle: likeCount 7 and like becomes 8, and unlike then returns it to 7.
	 */
	private void setLikeState(boolean like, boolean update) {
		if (like) {
			AppUtils.setBackgroundCompat(context, R.drawable.btn_like_p, likeVideoImage, getResources());
			AppUtils.setBackgroundCompat(context, R.drawable.btn_like_p, likeImage, getResources());
			liked = true;
			if (update) likeCount += 1;
			likeVideoNum.setText("" + likeCount);
			likeNum.setText("" + likeCount);
		} else {
			AppUtils.setBackgroundCompat(context, R.drawable.btn_like, likeVideoImage, getResources());
			AppUtils.setBackgroundCompat(context, R.drawable.btn_like, likeImage, getResources());
			liked = false;
			if (update) likeCount -= 1;
			likeVideoNum.setText("" + likeCount);
			likeNum.setText("" + likeCount);
		}
	}

	private void openComments() {
		startActivity(new Intent(context, CommentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("post_id", postId)
				.putExtra("is_me", isMe));
		overridePendingTransition(0, 0);
	}

	/**
	 * Toggles only the local state. The server hears of it in onPause.
	 */
	private void toggleLike() {
		setLikeState(!liked, true);
	}

	/**
	 * Any CloseViewerEvent closes this screen.
	 */
	@Subscribe public void onCloseVideoActivity(CloseViewerEvent event) {
		finish();
	}

	/**
	 * Follows a successful payment. The post is fetched again so that the callback plays it once
	 * it reports purchased.
	 */
	@Subscribe public void onVideoPlayStartEvent(SelectEvent event) {
		showVideoState();
		loadPostDetail();
	}

	/**
	 * Too few coins to pay: the spinner stops and the play prompt comes back.
	 */
	@Subscribe public void onMissingCoinsEvent(SearchEvent event) {
		loadingLayout.setVisibility(View.GONE);
		cameraPlayLayout.setVisibility(View.VISIBLE);
	}
}
