/*
 * Static helpers that start a server call through an API singleton and turn the reply into local
 * effects: values written with PrefsHelper, events posted on EventBus, toasts, dialogs or started
 * activities. The methods keep no state of their own. Several success callbacks check the result
 * code 20000 before storing anything. Some error callbacks are empty, while others post follow
 * state, dismiss a dialog or react to particular error codes. loadCoinsForPost and
 * loadCoinsAndPost share one purchase flow, which either posts refresh events or offers the user a
 * way to get coins.
 */
package co.braremex.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import co.braremex.R;
import co.braremex.bus.EventBus;
import co.braremex.event.UserUpdateErrorEvent;
import co.braremex.event.EnabledEvent;
import co.braremex.event.LogoutEvent;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.event.RefreshProfileNameEvent;
import co.braremex.event.RefreshProfileImgEvent;
import co.braremex.event.SearchEvent;
import co.braremex.event.SelectEvent;
import co.braremex.event.FollowStateEvent;
import co.braremex.event.TextEvent;
import co.braremex.event.UpdateDescEvent;
import co.braremex.event.UpdateAccountTitleEvent;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.SettingsModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.CoinPurchaseActivity;
import co.braremex.ui.activity.FreeCoinActivity;
import co.braremex.ui.activity.ImgPreviewActivity;
import co.braremex.ui.activity.VideoPlayerActivity;

import java.util.Random;

public class UserActions {

    /**
     * Opens an image post in ImgPreviewActivity or a video post in VideoPlayerActivity, passing
     * the same extras to both; any other postType does nothing. The static isVisible and isActive
     * flags stop a second viewer from opening while one is shown. The context must be an Activity,
     * since it is cast to call overridePendingTransition(0, 0), which turns off the transition
     * animation.
     */
    public static void openMedia(Context context, String postId, String coin, String postType, boolean isMe, String postIcon, String mediaUrl, boolean blockScreenShot) {
        if(postType.equals(UserPostsModel.TYPE_IMG)) {
            if(!ImgPreviewActivity.isVisible) {
                context.startActivity(new Intent(context, ImgPreviewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("url", mediaUrl)
                    .putExtra("coin", coin)
                    .putExtra("is_me", isMe)
                    .putExtra("id", postId)
                    .putExtra("img_icon", postIcon)
                    .putExtra("block_screen_shot", blockScreenShot));

                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else if(postType.equals(UserPostsModel.TYPE_VIDEO) && !VideoPlayerActivity.isActive) {
            context.startActivity(new Intent(context, VideoPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("url", mediaUrl)
                .putExtra("coin", coin)
                .putExtra("id", postId)
                .putExtra("is_me", isMe)
                .putExtra("img_icon", postIcon)
                .putExtra("block_screen_shot", blockScreenShot));

            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Saves the token locally under "fcm" only after the server answers with code 20000. A failure
     * leaves the stored token as it was.
     */
    public static void sendFcmToken(final String token) {
        ProfileApi.getInstance().updateFcmToken(token, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
                if(resp.code == 20000) {
                    PrefsHelper.putString("fcm", token);
                }
            }

            @Override
            public void onError(int errorCode, String description) { }
        });
    }
    /**
     * Both callbacks dismiss the dialog and finish the activity, so the screen closes whether or
     * not the update was accepted. Only a reply with code 20000 stores the new values.
     */
    public static void updateProfile(final String firstName, final String account, final String biography, final String gender, final ProgressDialog progressDialog, final Activity activity) {
        ProfileApi.getInstance().updateProfile(firstName, account, biography, gender, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
                // Blank first name, account or gender keeps the stored value. Biography is
                // compared with the stored one instead, so clearing it still counts as a change.
                if(resp.code == 20000) {
                    if (!StringUtils.isEmpty(firstName)) {
                        PrefsHelper.putString("user_first_name", firstName);
                        EventBus.post(new RefreshProfileNameEvent());
                    }

                    if (!StringUtils.isEmpty(account)) {
                        PrefsHelper.putString("account", account);
                        EventBus.post(new UpdateAccountTitleEvent(account));
                    }

                    // UpdateDescEvent fires only when the biography actually differs from what is
                    // stored.
                    if (!StringUtils.isEqual(biography, PrefsHelper.getString("user_desc"))) {
                        PrefsHelper.putString("user_desc", biography);
                        EventBus.post(new UpdateDescEvent());
                    }

                    if (!StringUtils.isEmpty(gender)) {
                        PrefsHelper.putString("user_gender", gender);
                    }
                }

                progressDialog.dismiss();

                activity.finish();
            }

            @Override
            public void onError(int errorCode, String description) {
                // Error 40601 posts UserUpdateErrorEvent; any other error code closes the screen
                // without an event.
                if(errorCode == 40601) {
                    EventBus.post(new UserUpdateErrorEvent());
                }

                progressDialog.dismiss();

                activity.finish();
            }
        });
    }

    /**
     * On failure this posts FollowStateEvent(false), while unfollowUser posts
     * FollowStateEvent(true). On success both show a toast and set is_home_refresh_pending to
     * true.
     */
    public static void followUser(String userId, final Context context) {
        AccountApi.getInstance().followUser(userId, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onError(int errorCode, String description) {
                EventBus.post(new FollowStateEvent(false));
            }

            @Override
            public void onSuccess(CommonBase resp) {
                AppUtils.showToast(context, "You are now following", true);
                PrefsHelper.putBoolean("is_home_refresh_pending", true);
            }
        });
    }
    public static void unfollowUser(String userId, final Context context) {
        AccountApi.getInstance().unfollowUser(userId, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onError(int errorCode, String description) {
                EventBus.post(new FollowStateEvent(true));
            }

            @Override
            public void onSuccess(CommonBase resp) {
                AppUtils.showToast(context, "You are not following anymore.", true);
                PrefsHelper.putBoolean("is_home_refresh_pending", true);
            }
        });
    }

    /**
     * Posts UploadCompleteEvent on any successful reply without checking the result code; errors
     * are ignored.
     */
    public static void deletePost(String postId) {
        PostApi.getInstance().deletePost(postId, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
                EventBus.post(new UploadCompleteEvent());
            }

            @Override
            public void onError(int errorCode, String description) { }
        });
    }

    /**
     * The dialog is dismissed on error and on a successful reply with code 20000. A successful
     * reply with any other code leaves it showing.
     */
    public static void deleteProfileImage(final ProgressDialog progressDialog) {
        AccountApi.getInstance().deleteProfileImage(new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
                if(resp.code == 20000) {
                    progressDialog.dismiss();
                    EventBus.post(new RefreshProfileImgEvent());
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Runs the purchase flow with closePopup false, so success posts SearchEvent and TextEvent
     * instead of SelectEvent.
     */
    public static void loadCoinsForPost(String postId, final Context context) {
        loadCoinsAndPost(postId, context, false);
    }
    /**
     * Asks the server for the purchase of postId. Success with code 20000 stores the coin count as
     * a string under "user_coin" and posts LogoutEvent and EnabledEvent(true) before the
     * closePopup branch. Errors 40410 and 40620 load the invite_sms_percent setting and show a
     * notice dialog; other error codes are ignored.
     */
    public static void loadCoinsAndPost(final String postId, final Context context, final boolean closePopup) {
        ProfileApi.getInstance().getPurchase(postId, new BaseApi.ErrorListener<CoinModel>() {
            @Override
            public void onError(int errorCode, String description) {
                if(errorCode == 40410 || errorCode == 40620) {
                    UserApi.getInstance().getSettings("invite_sms_percent", new BaseApi.ResponseListener<SettingsModel>() {
                        @Override
                        public void onSuccess(SettingsModel resp) {
                            int invitePercent = resp.row.invite_sms_percent;
                            // nextInt(10) returns 0 to 9, so chance runs from 1 to 10. With
                            // invitePercent 4, a chance of 1 to 3 opens FreeCoinActivity (3 draws
                            // in 10) and 4 to 10 opens CoinPurchaseActivity. A value above 10
                            // always picks free coins, and a value of 1 or less never does.
                            int chance = new Random().nextInt(10) + 1;

                            // SearchEvent is posted before the dialog appears, as on the success
                            // path when closePopup is false.
                            EventBus.post(new SearchEvent());
                            // Sends the user to free coins or to the purchase screen by the configured percentage
                            DialogUtils.showConfirmDialog(context, context.getString(R.string.notice), context.getString(R.string.settings_missing_coing), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // chance is drawn once when the settings arrive, so every
                                    // click on this dialog opens the same screen.
                                    if (chance < invitePercent) {
                                        context.startActivity(new Intent(context, FreeCoinActivity .class));
                                    } else {
                                        context.startActivity(new Intent(context, CoinPurchaseActivity.class));
                                    }
                                }
                            }, false, true, null);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(CoinModel resp) {
                if (resp.code == 20000) {
                    PrefsHelper.putString("user_coin", "" + resp.row.coin);
                    EventBus.post(new LogoutEvent());
                    EventBus.post(new EnabledEvent(true));

                    if(closePopup) {
                        EventBus.post(new SelectEvent());
                    } else {
                        EventBus.post(new SearchEvent());
                        EventBus.post(new TextEvent(postId, true));
                    }
                }
            }
        });
    }

    /**
     * Sends the visitor registration; the success callback takes no action, and no error callback
     * is given.
     */
    public static void registerVisitor() {
        AccountApi.getInstance().registerVisitor(new BaseApi.ResponseListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
                if(resp.code == 20000) { }
            }
        });
    }

    /**
     * Likes go through AccountApi, while unlikePost uses PostApi. Both ignore the reply, so
     * callers get no event or stored state from either.
     */
    public static void likePost(String postId) {
        AccountApi.getInstance().likePost(postId, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) { }

            @Override
            public void onError(int errorCode, String description) { }
        });
    }

    public static void unlikePost(String postId) {
        PostApi.getInstance().unlikePost(postId, new BaseApi.ErrorListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase resp) {
            }

            @Override
            public void onError(int errorCode, String description) {

            }
        });
    }
}
